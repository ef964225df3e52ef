// Stand-in for the Iconics Weather Icons typeface library: the icons WeatherCodes names, without the font file.
package com.mikepenz.weather_icons_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;

public class WeatherIcons implements ITypeface {

    private static final String MAPPING_PREFIX = "wic";

    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return MAPPING_PREFIX;
    }

    @Override
    public String getFontName() {
        return "Weather Icons";
    }

    @Override
    public String getVersion() {
        return "stub";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        return getCharacters().keySet();
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Stand-in for the Weather Icons typeface";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    // no font file ships with the stand-in
    @Override
    public Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public enum Icon implements IIcon {
        wic_day_sunny('\ue000'),
        wic_night_clear('\ue001'),
        wic_day_cloudy('\ue002'),
        wic_night_alt_cloudy('\ue003'),
        wic_day_cloudy_high('\ue004'),
        wic_night_alt_cloudy_high('\ue005'),
        wic_night_alt_partly_cloudy('\ue006'),
        wic_day_showers('\ue007'),
        wic_night_showers('\ue008'),
        wic_day_rain('\ue009'),
        wic_night_rain('\ue00a'),
        wic_day_thunderstorm('\ue00b'),
        wic_night_thunderstorm('\ue00c'),
        wic_day_snow('\ue00d'),
        wic_night_snow('\ue00e'),
        wic_fog('\ue00f'),
        wic_night_fog('\ue010'),
        wic_na('\ue011');

        private static ITypeface typeface;

        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                typeface = new WeatherIcons();
            }
            return typeface;
        }
    }
}

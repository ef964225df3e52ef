/*
 * Turns codes from the weather service into things the UI can show. An icon code string becomes a
 * Weather Icons glyph, and a numeric condition id becomes a string resource id for either a
 * detailed or a broad description. All three lookups are stateless static switches. Each one falls
 * back to a not-available value for any input it does not list, so an unknown code yields a
 * placeholder rather than an exception. The string constants also serve as the allowed values of
 * the WeatherIconCode annotation, which ties getIcon's parameter to this fixed set.
 */
package gr.mivilin.openweather.connection;

import androidx.annotation.StringDef;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.weather_icons_typeface_library.WeatherIcons;

import gr.mivilin.siebenextrasutilities.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holds only constants and static lookups and keeps no state between calls, so callers use it
 * without creating an instance.
 */
public class WeatherCodes {

    /**
     * Icon codes come in pairs that share their two leading digits. The d suffix marks the day
     * variant and the n suffix the night one, and getIcon mostly maps them to day-prefixed and
     * night-prefixed glyphs.
     */
    public static final String CLEAR_SKY_D = "01d";
    public static final String CLEAR_SKY_N = "01n";
    public static final String FEW_CLOUDS_D = "02d";
    public static final String FEW_CLOUDS_N = "02n";
    public static final String SCATTERED_CLOUDS_D = "03d";
    public static final String SCATTERED_CLOUDS_N = "03n";
    /**
     * Broken clouds by day has its own code here but shares a glyph with few clouds by day in
     * getIcon.
     */
    public static final String BROKEN_CLOUDS_D = "04d";
    public static final String BROKEN_CLOUDS_N = "04n";
    public static final String SHOWER_RAIN_D = "09d";
    public static final String SHOWER_RAIN_N = "09n";
    public static final String RAIN_D = "10d";
    public static final String RAIN_N = "10n";
    public static final String THUNDERSTORM_D = "11d";
    public static final String THUNDERSTORM_N = "11n";
    public static final String SNOW_D = "13d";
    public static final String SNOW_N = "13n";
    /**
     * Both mist codes exist as separate constants, but only the night one gets a night-specific
     * glyph in getIcon.
     */
    public static final String MIST_D = "50d";
    public static final String MIST_N = "50n";

    /**
     * Returns the Weather Icons glyph for an icon code by exact string match. Matching is
     * case-sensitive, so "01D" does not match CLEAR_SKY_D and falls to the default. A code outside
     * the eighteen listed values returns wic_na. A null argument throws NullPointerException,
     * because a switch on a String calls hashCode on the value before any case is tried.
     */
    public static IIcon getIcon(@WeatherIconCode String iconCode) {
        switch (iconCode) {
            case CLEAR_SKY_D:
                return WeatherIcons.Icon.wic_day_sunny;
            case CLEAR_SKY_N:
                return WeatherIcons.Icon.wic_night_clear;
            case FEW_CLOUDS_D:
                return WeatherIcons.Icon.wic_day_cloudy;
            case FEW_CLOUDS_N:
                return WeatherIcons.Icon.wic_night_alt_cloudy;
            case SCATTERED_CLOUDS_D:
                return WeatherIcons.Icon.wic_day_cloudy_high;
            case SCATTERED_CLOUDS_N:
                return WeatherIcons.Icon.wic_night_alt_cloudy_high;
            // Day broken clouds returns the same wic_day_cloudy glyph as day few clouds, so the
            // day icon alone cannot tell these two codes apart. At night the two codes map to
            // different glyphs.
            case BROKEN_CLOUDS_D:
                return WeatherIcons.Icon.wic_day_cloudy;
            case BROKEN_CLOUDS_N:
                return WeatherIcons.Icon.wic_night_alt_partly_cloudy;
            case SHOWER_RAIN_D:
                return WeatherIcons.Icon.wic_day_showers;
            case SHOWER_RAIN_N:
                return WeatherIcons.Icon.wic_night_showers;
            case RAIN_D:
                return WeatherIcons.Icon.wic_day_rain;
            case RAIN_N:
                return WeatherIcons.Icon.wic_night_rain;
            case THUNDERSTORM_D:
                return WeatherIcons.Icon.wic_day_thunderstorm;
            case THUNDERSTORM_N:
                return WeatherIcons.Icon.wic_night_thunderstorm;
            case SNOW_D:
                return WeatherIcons.Icon.wic_day_snow;
            case SNOW_N:
                return WeatherIcons.Icon.wic_night_snow;
            // Day mist uses the generic wic_fog glyph, while night mist uses wic_night_fog.
            case MIST_D:
                return WeatherIcons.Icon.wic_fog;
            case MIST_N:
                return WeatherIcons.Icon.wic_night_fog;
            // Any unlisted code lands here and gets the not-available glyph instead of an
            // exception.
            default:
                return WeatherIcons.Icon.wic_na;
        }
    }

    /**
     * Maps a numeric condition id to the R.string id of its detailed description. The result is a
     * resource id, not text, so callers must resolve it, for example
     * context.getString(getDescription(500)). In the cases, ids fall into groups by hundreds: 2xx
     * are thunderstorm variants, 3xx drizzle, 5xx rain, 6xx snow and sleet, and 7xx atmospheric
     * conditions. 800 is clear sky, and 801 to 804 are cloud levels.
     */
    public static int getDescription(int conditionId) {
        // Every case returns directly, so no case falls through to the next one even without break
        // statements.
        switch (conditionId) {
            case 200:
                return R.string.open_weather_thunderstorm_with_light_rain;
            case 201:
                return R.string.open_weather_thunderstorm_with_rain;
            case 202:
                return R.string.open_weather_thunderstorm_with_heavy_rain;
            case 210:
                return R.string.open_weather_light_thunderstorm;
            case 211:
                return R.string.open_weather_thunderstorm;
            case 212:
                return R.string.open_weather_heavy_thunderstorm;
            case 221:
                return R.string.open_weather_ragged_thunderstorm;
            case 230:
                return R.string.open_weather_thunderstorm_with_light_drizzle;
            case 231:
                return R.string.open_weather_thunderstorm_with_drizzle;
            case 232:
                return R.string.open_weather_thunderstorm_with_heavy_drizzle;
            // 300 and 310 return the same light drizzle string, so a caller cannot recover which
            // of the two ids it started from.
            case 300:
                return R.string.open_weather_light_intensity_drizzle;
            case 301:
                return R.string.open_weather_drizzle;
            case 302:
                return R.string.open_weather_heavy_intensity_drizzle;
            case 310:
                return R.string.open_weather_light_intensity_drizzle;
            case 311:
                return R.string.open_weather_drizzle_rain;
            // 312 shares its string with 302 in the same way that 310 shares with 300.
            case 312:
                return R.string.open_weather_heavy_intensity_drizzle;
            case 313:
                return R.string.open_weather_shower_rain_and_drizzle;
            case 314:
                return R.string.open_weather_heavy_shower_rain_and_drizzle;
            case 321:
                return R.string.open_weather_shower_drizzle;
            case 500:
                return R.string.open_weather_light_rain;
            case 501:
                return R.string.open_weather_moderate_rain;
            case 502:
                return R.string.open_weather_heavy_intensity_rain;
            case 503:
                return R.string.open_weather_very_heavy_rain;
            case 504:
                return R.string.open_weather_extreme_rain;
            case 511:
                return R.string.open_weather_freezing_rain;
            // The shower rain ids 520 to 531 have their own strings, separate from 500 to 511,
            // even where the words overlap, as with 521 and plain shower rain.
            case 520:
                return R.string.open_weather_light_intensity_shower_rain;
            case 521:
                return R.string.open_weather_shower_rain;
            case 522:
                return R.string.open_weather_heavy_intensity_shower_rain;
            case 531:
                return R.string.open_weather_ragged_shower_rain;
            case 600:
                return R.string.open_weather_light_snow;
            case 601:
                return R.string.open_weather_snow;
            case 602:
                return R.string.open_weather_heavy_snow;
            case 611:
                return R.string.open_weather_sleet;
            case 612:
                return R.string.open_weather_light_shower_sleet;
            case 613:
                return R.string.open_weather_shower_sleet;
            case 615:
                return R.string.open_weather_light_rain_and_snow;
            case 616:
                return R.string.open_weather_rain_and_snow;
            case 620:
                return R.string.open_weather_light_shower_snow;
            case 621:
                return R.string.open_weather_shower_snow;
            case 622:
                return R.string.open_weather_heavy_shower_snow;
            case 701:
                return R.string.open_weather_mist;
            case 711:
                return R.string.open_weather_smoke;
            case 721:
                return R.string.open_weather_haze;
            case 731:
                // 731 gets a combined sand and dust string, while 751 and 761 get separate sand
                // and dust strings.
                return R.string.open_weather_sand_dust;
            case 741:
                return R.string.open_weather_fog;
            case 751:
                return R.string.open_weather_sand;
            case 761:
                return R.string.open_weather_dust;
            case 762:
                return R.string.open_weather_volcanic_ash;
            case 771:
                return R.string.open_weather_squalls;
            case 781:
                return R.string.open_weather_tornado;
            case 800:
                return R.string.open_weather_clear_sky;
            case 801:
                return R.string.open_weather_few_clouds;
            case 802:
                return R.string.open_weather_scattered_clouds;
            case 803:
                return R.string.open_weather_broken_clouds;
            case 804:
                return R.string.open_weather_overcast_clouds;
            // Any id that is not listed returns the not-available string. This includes gaps
            // between listed ids such as 203 or 805, and negative numbers.
            default:
                return R.string.open_weather_not_available;
        }
    }

    /**
     * Returns the resource id of a broad category string. It lists exactly the same case values as
     * getDescription, so an id has a main description exactly when it has a detailed one. Both
     * methods fall back to the same not-available string. For example, 502 gives heavy intensity
     * rain from getDescription but plain rain here.
     */
    public static int getMainDescription(int conditionId) {
        // Like getDescription, each case returns at once, and repeated returns stand in for
        // grouped case labels.
        switch (conditionId) {
            case 200:
                return R.string.open_weather_main_thunderstorm;
            case 201:
                return R.string.open_weather_main_thunderstorm;
            case 202:
                return R.string.open_weather_main_thunderstorm;
            case 210:
                return R.string.open_weather_main_thunderstorm;
            case 211:
                return R.string.open_weather_main_thunderstorm;
            case 212:
                return R.string.open_weather_main_thunderstorm;
            case 221:
                return R.string.open_weather_main_thunderstorm;
            case 230:
                return R.string.open_weather_main_thunderstorm;
            case 231:
                return R.string.open_weather_main_thunderstorm;
            case 232:
                return R.string.open_weather_main_thunderstorm;
            // Every 3xx id collapses to the single drizzle category, including the mixed shower
            // rain and drizzle ids 313 and 314.
            case 300:
                return R.string.open_weather_main_drizzle;
            case 301:
                return R.string.open_weather_main_drizzle;
            case 302:
                return R.string.open_weather_main_drizzle;
            case 310:
                return R.string.open_weather_main_drizzle;
            case 311:
                return R.string.open_weather_main_drizzle;
            case 312:
                return R.string.open_weather_main_drizzle;
            case 313:
                return R.string.open_weather_main_drizzle;
            case 314:
                return R.string.open_weather_main_drizzle;
            case 321:
                return R.string.open_weather_main_drizzle;
            case 500:
                return R.string.open_weather_main_rain;
            case 501:
                return R.string.open_weather_main_rain;
            case 502:
                return R.string.open_weather_main_rain;
            case 503:
                return R.string.open_weather_main_rain;
            case 504:
                return R.string.open_weather_main_rain;
            case 511:
                return R.string.open_weather_main_rain;
            case 520:
                return R.string.open_weather_main_rain;
            case 521:
                return R.string.open_weather_main_rain;
            case 522:
                return R.string.open_weather_main_rain;
            case 531:
                return R.string.open_weather_main_rain;
            // The 6xx group, including the sleet ids 611 to 613 and the mixed rain and snow ids
            // 615 and 616, all map to snow.
            case 600:
                return R.string.open_weather_main_snow;
            case 601:
                return R.string.open_weather_main_snow;
            case 602:
                return R.string.open_weather_main_snow;
            case 611:
                return R.string.open_weather_main_snow;
            case 612:
                return R.string.open_weather_main_snow;
            case 613:
                return R.string.open_weather_main_snow;
            case 615:
                return R.string.open_weather_main_snow;
            case 616:
                return R.string.open_weather_main_snow;
            case 620:
                return R.string.open_weather_main_snow;
            case 621:
                return R.string.open_weather_main_snow;
            case 622:
                return R.string.open_weather_main_snow;
            // The 7xx group is not mapped to one category. 701, 711, 721, 741 and 771 become fog;
            // 731 and 761 become dust; 751 and 762 become sand; and 781 becomes tornado.
            case 701:
                return R.string.open_weather_main_fog;
            case 711:
                return R.string.open_weather_main_fog;
            case 721:
                return R.string.open_weather_main_fog;
            case 731:
                return R.string.open_weather_main_dust;
            case 741:
                return R.string.open_weather_main_fog;
            case 751:
                return R.string.open_weather_main_sand;
            case 761:
                return R.string.open_weather_main_dust;
            case 762:
                return R.string.open_weather_main_sand;
            case 771:
                return R.string.open_weather_main_fog;
            case 781:
                return R.string.open_weather_main_tornado;
            // 800 alone maps to clear sky, and 801 through 804 all collapse into the single clouds
            // category.
            case 800:
                return R.string.open_weather_main_clear_sky;
            case 801:
                return R.string.open_weather_main_clouds;
            case 802:
                return R.string.open_weather_main_clouds;
            case 803:
                return R.string.open_weather_main_clouds;
            case 804:
                return R.string.open_weather_main_clouds;
            // Unlisted ids share the not-available string with getDescription, so both text views
            // show the same fallback.
            default:
                return R.string.open_weather_not_available;
        }
    }


    /**
     * Source-retained StringDef that lists all eighteen icon constants. Putting it on getIcon's
     * parameter lets Android lint flag a value outside this set. Because it is dropped before run
     * time, nothing checks the value then, and getIcon still needs its default case.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({CLEAR_SKY_D,
            CLEAR_SKY_N,
            FEW_CLOUDS_D,
            FEW_CLOUDS_N,
            SCATTERED_CLOUDS_D,
            SCATTERED_CLOUDS_N,
            BROKEN_CLOUDS_D,
            BROKEN_CLOUDS_N,
            SHOWER_RAIN_D,
            SHOWER_RAIN_N,
            RAIN_D,
            RAIN_N,
            THUNDERSTORM_D,
            THUNDERSTORM_N,
            SNOW_D,
            SNOW_N,
            MIST_D,
            MIST_N})
    public @interface WeatherIconCode {
    }
}

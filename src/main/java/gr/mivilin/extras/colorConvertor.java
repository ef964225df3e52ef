/*
 * Converts a hex color string to its hue in degrees, from 0 up to but not including 360, or
 * returns -1 when the string is not valid hex. rgbToHue validates the input, strips any # and
 * alpha pair, and passes the six- or three-digit rest on. The conversion then picks a formula by
 * which channel is largest and which smallest.
 */
package gr.mivilin.extras;

import java.util.regex.Pattern;

public class colorConvertor {
    /**
     * Allows any number of leading # characters, an optional two-digit alpha pair, then six or
     * three color digits, so the accepted digit counts are 3, 5, 6 and 8.
     */
    private final static String hexPattern = "^(#*)([0-9]{0}|[A-Fa-f0-9]{2})([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";

    public static float rgbToHue(final String hex) {
        if (!isValidHex(hex)) return -1;
        return performRgbToHueConversion(removeOpacity(hex.replace("#", "")));
    }

    public static boolean isValidHex(final String hex) {
        return Pattern.matches(hexPattern, hex);
    }

    public static String removeOpacity(final String hex) {
        int length = hex.length();
        // Five or eight digits carry a leading alpha pair: "80FF0000" becomes "FF0000".
        if(length == 5 || length == 8) return hex.substring(2, length);
        return hex;
    }

    private static float performRgbToHueConversion(final String hex) {
        float h = -1;

        int length = hex.length();

        float red, green, blue;
        if (length == 6) {
            red = Integer.parseInt(hex.substring(0, 2), 16) / 255f;
            green = Integer.parseInt(hex.substring(2, 4), 16) / 255f;
            blue = Integer.parseInt(hex.substring(4, 6), 16) / 255f;
        } else if (hex.length() == 3) {
            // Single digits give channels from 0 to 15/255, but hue depends only on channel
            // ratios, so "F00" gives the same 0 as "FF0000".
            red = Integer.parseInt(hex.substring(0, 1), 16) / 255f;
            green = Integer.parseInt(hex.substring(1, 2), 16) / 255f;
            blue = Integer.parseInt(hex.substring(2, 3), 16) / 255f;
        } else {
            return h;
        }

        float c;

        // Each branch fixes the largest and smallest channel, with c as their difference. Only
        // this branch admits three equal channels, so the others never divide by zero. For
        // "00FF00" the second branch gives c = 1 and h = 60 * (2 - 0) = 120.
        if (red >= green && green >= blue) {
            c = red - blue;
            // a gray (all three equal) has no chroma, and its hue is 0
            h = c == 0 ? 0 : (60 * ((green - blue) / c));
        } else if (green > red && red >= blue) {
            c = green - blue;
            h = (60 * (2 - ((red - blue) / c)));
        } else if (green >= blue && blue > red) {
            c = green - red;
            h = (60 * (2 + ((blue - red) / c)));
        } else if (blue > green && green > red) {
            c = blue - red;
            h = (60 * (4 - ((green - red) / c)));
        } else if (blue > red && red >= green) {
            c = blue - green;
            h = (60 * (4 + ((red - green) / c)));
        } else if (red >= blue && blue > green) {
            c = red - green;
            h = (60 * (6 - ((blue - green) / c)));
        }

        return h;
    }
}

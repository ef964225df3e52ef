/*
 * Static helpers that convert between pixels and dp, either from the display's physical horizontal
 * dpi (exact), from its logical density (not exact), or from a dpi the caller gives. Also reads
 * the status bar height from the platform dimension resource and logs the display metrics.
 */
package gr.mivilin.extras;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenSizeUtils {


    /**
     * Converts pixels to dp using the display's horizontal dpi.
     */
    public static int pxToDpExact(int px , Context context){
        return Math.round(px  / ( context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT ));
    }

    /**
     * The factor is xdpi over the 160 dpi baseline: with xdpi 320 it is 2, so 10 dp becomes 20 px,
     * rounded to the nearest integer.
     */
    public static int dpToPxExact(int dp ,  Context context){
        return Math.round(dp * ( context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT ));
    }

    /**
     * Converts pixels to dp using the display's logical density.
     */
    public static int pxToDpNotExact(int px , Context context){
        return Math.round(px  / context.getResources().getDisplayMetrics().density );
    }

    public static int dpToPxNotExact(int dp ,  Context context){
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }




    public static int pxToDpToCustomDpi(int px , int screenDpi){
        // The float cast keeps the ratio fractional: with screenDpi 240 it is 1.5, so 90 px gives
        // 60 dp, where integer division would give a ratio of 1 and 90.
        return Math.round(px  / (screenDpi / (float)DisplayMetrics.DENSITY_DEFAULT) );
    }


    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");

        // getIdentifier returns 0 when the resource is absent, so the height then stays 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Writes each metric to the info log and returns nothing.
     */
    public static void printScreenInfo(Context context){

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density              = metrics.density;
        int densityDpi             = metrics.densityDpi;
        int widthPix               = metrics.widthPixels;
        int heightPix              = metrics.heightPixels;
        float xDpi                 = metrics.xdpi;
        float yDpi                 = metrics.ydpi;
        float scaledDensity = metrics.scaledDensity;

        Log.i("PB Screen Size Utils", "density :" + density);
        Log.i("PB Screen Size Utils", "D density :" + densityDpi);
        Log.i("PB Screen Size Utils", "width pix :" + widthPix );
        Log.i("PB Screen Size Utils", "height pix :" + heightPix );

        Log.i("PB Screen Size Utils", "xdpi :" + xDpi );
        Log.i("PB Screen Size Utils", "ydpi :" + yDpi );
        Log.i("PB Screen Size Utils", "scaled Density :" + scaledDensity );
    }
}

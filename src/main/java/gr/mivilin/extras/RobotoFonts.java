/*
 * Loads typefaces from the fonts asset folder and caches each by file name behind soft references,
 * so the garbage collector may reclaim one and it is then reloaded on demand.
 */
package gr.mivilin.extras;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class RobotoFonts {
	
	public static final String REGULAR 		= "Roboto-Regular.ttf";
	public static final String LIGHT 		= "Roboto-Light.ttf";

	
	private static final Hashtable<String, SoftReference<Typeface>> fontCache = 
	    new Hashtable<String, SoftReference<Typeface>>();

	public static Typeface getFont(Context context, String name) {
	    synchronized (fontCache) {
	        if (fontCache.get(name) != null) {
	            SoftReference<Typeface> ref = fontCache.get(name);
	            // The referent may already be cleared; a null here falls through to reload and
	            // re-cache the font.
	            if (ref.get() != null) {
	                return ref.get();
	            }
	        }

	        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
	        fontCache.put(name, new SoftReference<Typeface>(typeface));

	        return typeface;
	    }
	}
	
}

/*
 * Installs SiebenCustomViewFactory on an activity's inflater, with EXCLUDED_PKG_PREFIXES as its
 * extra prefixes. init chooses the wiring by activity type.
 */
package gr.mivilin.customviews;

import android.app.Activity;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

public class SiebenLayoutInflater {

    /**
     * Names that start with these strings are matched by SiebenCustomViewFactory and created by
     * reflection, the same way as "gr.mivilin." names.
     */
    public static final String[] EXCLUDED_PKG_PREFIXES = new String[] {
            "android.support", //$NON-NLS-1$
            "com.android.datetimepicker.", //$NON-NLS-1$
            "com.devspark.robototextview", //$NON-NLS-1$
            "com.jess.ui", //$NON-NLS-1$
            "com.nhaarman.listviewanimations.", //$NON-NLS-1$
            "com.sothree.slidinguppanel", //$NON-NLS-1$
            "com.mikepenz.iconics" }; //$NON-NLS-1$

    public static void initNotForSupportLib(Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The activity's current factory is chained as the base, so names that match no prefix
        // still reach it.
        inflater.setFactory(new SiebenCustomViewFactory(activity.getLayoutInflater().getFactory(),
                EXCLUDED_PKG_PREFIXES));
    }

    public static void initForSupportLib(FragmentActivity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // FragmentActivity implements LayoutInflater.Factory, so the activity itself is the base
        // factory for names that match no prefix.
        inflater.setFactory(new SiebenCustomViewFactory(activity, EXCLUDED_PKG_PREFIXES));
    }

    public static void init(Activity activity) {
        // Any FragmentActivity subclass takes the support-library path.
        if (activity instanceof FragmentActivity) {
            initForSupportLib((FragmentActivity) activity);
        } else {
            initNotForSupportLib(activity);
        }

    }
}

/*
 * Lets a LayoutInflater build views by reflection. onCreateView first checks the built-in
 * "gr.mivilin." prefix, then each extra prefix. If neither matches, it hands the name to the
 * wrapped factory, if there is one. A null result at any step means the inflater creates the view
 * by its normal route.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * Inflater factory that builds views by reflection when their class name starts with "gr.mivilin."
 * or one of the extra prefixes, and otherwise defers to the wrapped factory.
 */
public class SiebenCustomViewFactory implements LayoutInflater.Factory {

    private static final String SIEBEN_PACKAGE_PREFIX = "gr.mivilin."; //$NON-NLS-1$

    /**
     * A matched class must have a public (Context, AttributeSet) constructor, as XML inflation
     * expects; otherwise createCustomView returns null.
     */
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class[] {
            Context.class, AttributeSet.class  };

    private final String[] mAdditionalPkgPrefixes;
    private final LayoutInflater.Factory mBaseFactory;

    public SiebenCustomViewFactory() {
        mBaseFactory = null;
        mAdditionalPkgPrefixes = null;
    }

    public SiebenCustomViewFactory(LayoutInflater.Factory baseFactory) {
        mBaseFactory = baseFactory;
        mAdditionalPkgPrefixes = null;
    }

    public SiebenCustomViewFactory(String[] additionalPkgPrefixes) {
        mBaseFactory = null;
        mAdditionalPkgPrefixes = additionalPkgPrefixes;
    }

    public SiebenCustomViewFactory(LayoutInflater.Factory baseFactory, String[] additionalPkgPrefixes) {
        mBaseFactory = baseFactory;
        mAdditionalPkgPrefixes = additionalPkgPrefixes;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // This check runs before the extra prefixes and the base factory, so a "gr.mivilin." name
        // never reaches the base factory.
        if (name.startsWith(SIEBEN_PACKAGE_PREFIX)) {
            return createCustomView(name, context, attrs);
        }

        if (mAdditionalPkgPrefixes != null) {
            for (String additionalPkgPrefix : mAdditionalPkgPrefixes) {
                // Null entries in the array are skipped, and the first prefix that matches
                // decides.
                if (additionalPkgPrefix != null && name.startsWith(additionalPkgPrefix)) {
                    return createCustomView(name, context, attrs);
                }
            }
        }

        if (mBaseFactory != null) {
            return mBaseFactory.onCreateView(name, context, attrs);
        }

        // No prefix matched and there is no base factory.
        return null;
    }

    private View createCustomView(String name, Context context, AttributeSet attrs) {
        try {
            // The class is loaded through the context's class loader. asSubclass throws
            // ClassCastException for a class that is not a View, and the catch below absorbs it.
            Class<? extends View> clazz = context.getClassLoader().loadClass(name)
                    .asSubclass(View.class);
            Constructor<? extends View> c = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
            // Any Exception here ends in a null return: an unknown class, a missing constructor,
            // or an exception thrown inside the view's constructor.
            return c.newInstance(context, attrs);
        } catch (Exception e) {
            // fall back to the default inflation
        }
        return null;
    }

}

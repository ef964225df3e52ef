package gr.mivilin.actionbarlibrary.core;

import android.app.ListFragment;

/**
 * Base of the module's list fragments.
 */
public abstract class AbstractListFragment extends ListFragment {
}

/*
 * Wraps an AdapterView.OnItemClickListener in a plain object; the listener is set once in the
 * constructor and returned unchanged, null included.
 */
package gr.mivilin.dialogfragments.classes;

import android.widget.AdapterView;

/**
 * Holds the item click listener that a list dialog fragment hands to its list.
 */
public class DialogFragmentOnItemClickListener {
	private AdapterView.OnItemClickListener onItemClickListener;

	public DialogFragmentOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}
}

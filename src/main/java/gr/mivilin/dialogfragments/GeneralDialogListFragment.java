package gr.mivilin.dialogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gr.mivilin.dialogfragments.classes.DialogFragmentOnItemClickListener;
import gr.mivilin.surveys.R;

/**
 * General-purpose dialog fragment that shows a list.
 */
public class GeneralDialogListFragment extends GeneralDialogFragment {
	protected BaseAdapter adapter;
	protected DialogFragmentOnItemClickListener listener;
	protected ListView listView;
	
	/**
	 * The wrapped listener is held only in a field, kept while the fragment is retained; the
	 * arguments carry just the id and the items.
	 */
	public static GeneralDialogListFragment newInstance(int id, String[] items, DialogFragmentOnItemClickListener onItemClickListener) {
		GeneralDialogListFragment generalDialogListFragment = new GeneralDialogListFragment();
		generalDialogListFragment.setOnItemClick(onItemClickListener);
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putStringArray("items", items);
		generalDialogListFragment.setArguments(args);
		return generalDialogListFragment;
	}
	
	/**
	 * Retained, so the listener that is held only in a field survives the activity's recreation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.general_dialog_listfragment_dialog_fragment_layout, container, false);
	}

	@Override
	public void onDestroyView() {
		// Keeps the retained dialog from being dismissed when its view is destroyed
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		String[] items = args.getStringArray("items");
		TextView title = (TextView) view.findViewById(R.id.general_dialog_listfragment_dialog_title_textview);
		listView = (ListView) view.findViewById(R.id.listview);
		// The adapter starts empty and items are added afterwards, so a null array leaves an empty
		// list.
		adapter = new ArrayAdapter<String>(getActivity(), R.layout.general_dialog_listfragment_item, R.id.general_dialog_listfragment_item_textview_id);
		listView.setAdapter(adapter);
		if (items != null) {
			((ArrayAdapter<String>) adapter).addAll(items);
			adapter.notifyDataSetChanged();
		}
		if (listener != null) {
			listView.setOnItemClickListener(listener.getOnItemClickListener());
		}
		// The title is hidden only for dialog id 64.
		if (args.getInt("id") == 64) {
			title.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null listener leaves any earlier one in place; otherwise the given listener is wrapped so
	 * every click dismisses first.
	 */
	public void setOnItemClick(DialogFragmentOnItemClickListener listener) {
		if (listener != null) {
			this.listener = new DialogFragmentOnItemClickListener(new onItemClickListener(listener.getOnItemClickListener()));
		}
	}
	
	/**
	 * Wrapper for item click listeners. Dismisses the containing {@link GeneralDialogFragment} if dismissable and
	 * then passes the event on to the original listener.
	 */
	private class onItemClickListener implements OnItemClickListener {
		private OnItemClickListener listener;
		private boolean dismissable;
		
		public onItemClickListener(OnItemClickListener listener, boolean dismissable) {
			this.listener = listener;
			this.dismissable = dismissable;
		}
		
		public onItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
			dismissable = true;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// dismiss() is requested before the wrapped listener runs, so that listener sees a
			// dialog already being closed.
			if (dismissable) {
				dismiss();
			}
			listener.onItemClick(parent, view, position, id);
		}
		
	}

}

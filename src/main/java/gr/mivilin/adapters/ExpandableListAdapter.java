/*
 * Both collections are read on every call, so groups and children follow the caller's changes once
 * notifyDataSetChanged is called. Group rows show the header text. Child rows show the child text
 * and, for the group whose header equals SurveyIntroFragment.forEditStr, a visible delete button
 * whose tap passes the row's group and child positions to the listener. Row views are inflated
 * once and then reused, so every bind sets all of a row's state again.
 */
package gr.mivilin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import gr.mivilin.fragments.SurveyIntroFragment;
import gr.mivilin.surveys.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows the intro's groups (header strings) and their children (listDataChild.get(header)). It
 * keeps the caller's list and map, so the caller changes them and calls notifyDataSetChanged.
 * Rows of the "For Edit" group (saved surveys) carry a delete button.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public interface OnDeleteButtonClickListener {
        void onDeleteButtonClicked(int groupPosition, int childPosition);
    }

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    private OnDeleteButtonClickListener listener;

    public ExpandableListAdapter(Context context, List<String> listDataHeader,
                                 HashMap<String, List<String>> listDataChild,
                                 OnDeleteButtonClickListener listener) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map counts as zero children.
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child position alone, so the first child of every group has id 0,
        // and ids change when items move, as hasStableIds reports.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent for its layout params but not attached, since the list adds
            // the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_group, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.lblListHeader);
        header.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_item, parent, false);
        }
        TextView item = (TextView) convertView.findViewById(R.id.lblListItem);
        item.setText((String) getChild(groupPosition, childPosition));
        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.lblListItemDeleteButton);
        // Only saved surveys can be deleted, templates cannot.
        if (SurveyIntroFragment.forEditStr.equals(getGroup(groupPosition))) {
            deleteButton.setVisibility(View.VISIBLE);
            // A new listener is set on each bind because it captures this bind's positions. A
            // reused row would otherwise report the positions of the item it showed before.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteButtonClicked(groupPosition, childPosition);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            // Cleared so a row reused from the editable group keeps no delete action when it shows
            // a template.
            deleteButton.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True lets a tap on any child reach the list's child click listener.
        return true;
    }
}

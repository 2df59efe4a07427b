/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * strings. Group and child rows are inflated from their layouts, with fonts and text set on each
 * row.
 */
package jaltaren.com.shopping.indian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import jaltaren.com.shopping.indian.includes.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Groups are the titles; the children of a group are the list the map holds under its title. Both
 * are read from the caller's own list and map each time, so later changes to them show up. Group
 * and child ids are their positions, which callers use as list indexes.
 */
class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> expandableListTitle;
    /**
     * Keyed by the titles; every title in the list needs an entry here, since a missing one makes
     * the map lookup return null and the child calls fail.
     */
    private HashMap<String, List<String>> expandableListDetail;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, List<String>> expandableListDetail) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts children through the title at this position; an empty list for a title gives a
        // group that expands to nothing.
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only the child position is returned, so ids repeat across groups; for example, child 0
        // of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the lists change, so they are not declared stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; the font and text are set on every call
        // because a recycled view may still hold another group's text.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.expandable_group, null);
        }
        TextView txtgroup = (TextView) convertView.findViewById(R.id.txtgroup);
        txtgroup.setTypeface(Utils.getBoldTypeface(context));
        txtgroup.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Same recycling as the group view, using the child layout.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.expandable_child, null);
        }
        TextView txtchild = (TextView) convertView.findViewById(R.id.txtchild);
        txtchild.setTypeface(Utils.getRegularTypeface(context));
        txtchild.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive click events.
        return true;
    }
}

/*
 * Shows groups of preferences in an ExpandableListView. initView inflates the list, installs the
 * inner adapter and expands every group; the constructors inflate nothing, so it must be called
 * first. The adapter reads the list passed to initView at call time: each PreferenceMenuInfo is a
 * group and its items are the children. Each child builds its own view through its
 * PreferenceItemInfo.
 */
package talteza.android.library.view.preferencelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talteza.android.library.R;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class PreferenceView extends RelativeLayout {

    private List<PreferenceMenuInfo> preferenceInfos = new ArrayList<>();
    private PreferenceViewExpandableListAdapter adapter;
    private ExpandableListView elv;
    /**
     * Read only in initView; when false, ViewUtil makes the group headers unclickable.
     */
    private boolean isGroupClickable = false;
    /**
     * Returned for every child by the adapter.
     */
    private boolean isChildSelectable = true;

    public PreferenceView(Context context) {
        super(context);
    }

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initView(List<PreferenceMenuInfo> list) {
        // Held by reference, so later changes to this list are what the adapter reads.
        this.preferenceInfos = list;
        LayoutInflater.from(getContext()).inflate(R.layout.preference_expandablelistview, this);
        elv = (ExpandableListView) findViewById(R.id.elv);
        if (!isGroupClickable) {
            ViewUtil.setExpandableListViewGroupCantClickable(elv);
        }
        adapter = new PreferenceViewExpandableListAdapter();
        elv.setAdapter(adapter);
        // 展开所有group
        for (int i = 0; i < this.preferenceInfos.size(); i++) {
            elv.expandGroup(i);
        }
    }

    public class PreferenceViewExpandableListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {

            return preferenceInfos.size();
        }

        /**
         * A null menu or a null or empty item list counts as zero children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            PreferenceMenuInfo preferenceMenuInfo = preferenceInfos.get(groupPosition);
            if (preferenceMenuInfo == null || preferenceMenuInfo.preferenceInfos == null
                    || preferenceMenuInfo.preferenceInfos.isEmpty()) {
                return 0;
            }
            return preferenceMenuInfo.preferenceInfos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return preferenceInfos.get(groupPosition);
        }

        /**
         * The same null or empty cases yield null instead of an item.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            PreferenceMenuInfo preferenceMenuInfo = preferenceInfos.get(groupPosition);
            if (preferenceMenuInfo == null || preferenceMenuInfo.preferenceInfos == null
                    || preferenceMenuInfo.preferenceInfos.isEmpty()) {
                return null;
            }
            return preferenceMenuInfo.preferenceInfos.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * All child IDs are 0; hasStableIds returns false, so they are not relied on.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Group headers reuse convertView and inflate only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.preference_list_view_gourp_item, null);
            }
            TextView tvContent = ViewHolder.get(convertView, R.id.content);
            tvContent.setText(preferenceInfos.get(groupPosition).menuName);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // Only called for counted children, so the nested lists exist here; the item is passed
            // as both receiver and info, and convertView may be null.
            PreferenceItemInfo preferenceItemInfo = preferenceInfos.get(groupPosition).preferenceInfos.get(childPosition);
            return preferenceItemInfo.getPreferenceView(getContext(), convertView, groupPosition, childPosition, preferenceItemInfo);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return isChildSelectable;
        }
    }
}

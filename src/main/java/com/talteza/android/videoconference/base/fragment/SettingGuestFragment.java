/*
 * Builds a short guest settings menu as an expandable list: one meeting-settings group of five
 * rows and one unnamed group holding the exit row. initView attaches the inner adapter, which
 * reads a single fixed row table by position, then sets a click listener that switches on the same
 * positions and expands both groups. Rows open network or audio-video settings, the about screen
 * or a help page, add a home-screen shortcut, or exit the application. Unlike the signed-in menu,
 * there is no badge and nothing refreshes the list after it is built.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AboutActivity;
import com.talteza.android.videoconference.base.activity.ConferenceJoinActivity;
import com.talteza.android.videoconference.base.activity.SettingAudioVideoActivity;
import com.talteza.android.videoconference.base.activity.SettingNetWorkActivity;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.global.AppManager;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class SettingGuestFragment extends BaseVidyoFragment {

    private ExpandableListView elv;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * The -1 entry is the header of the exit group and has no string resource.
     */
    private final int groupString[] = new int[]{R.string.tx_setting_meeting_setting, -1};
    /**
     * Rows pair with click cases 0 to 4 in group 0 and case 0 in group 1, so reordering one means
     * reordering the other.
     */
    private final int childString1[][] = new int[][]{{R.string.tx_setting_network, R.string.tx_setting_sound_video, R.string.tx_setting_about, R.string.tx_setting_faq, R.string.tx_setting_create_icon_on_desktop}, {R.string.tx_exit}};
    /**
     * Only one table exists here, so there is no setup step that chooses it.
     */
    private int childString[][] = childString1;

    @Override
    public void initView(View view) {
        elv = (ExpandableListView) view.findViewById(R.id.elv);
        // The adapter is not kept, since nothing later asks it to redraw.
        elv.setAdapter(new MyELVAdapter());
        ViewUtil.setExpandableListViewGroupCantClickable(elv);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                if (groupPosition == 0) {

                    switch (childPosition) {

                        case 0:
                            startActivity(new Intent(getActivity(), SettingNetWorkActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(getActivity(), SettingAudioVideoActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(), AboutActivity.class));
                            break;
                        // The help page is a fixed address with no language parameter, unlike the
                        // signed-in menu, which builds it from the company address.
                        case 3:
                            //						faqinfo
                            TaltezaUtil.startWebWindowActivity(getActivity(),
                                    "http://meeting.vendor.example/faqinfo.htm");
                            break;
                        case 4:// 创建桌面快捷方式
                            // Adds a home-screen shortcut that launches ConferenceJoinActivity
                            // under a fixed label.
                            IntentUtil.addShortcut(getActivity(),
                                    ConferenceJoinActivity.class, "加入会议");
                            break;
                    }

                } else if (groupPosition == 1) {
                    switch (childPosition) {

                        case 0:

                            // Exits the whole application rather than returning to a login screen.
                            AppManager.getAppManager().AppExit(getActivity());
                            break;
                    }
                }

                // Returns false for every row, so the click is reported as not consumed.
                return false;
            }

        });

        // Expands both groups at start so that every row shows without the user tapping a header.
        for (int i = 0; i < groupString.length; i++)
            elv.expandGroup(i);

    }

    class MyELVAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupString.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return childString[groupPosition].length;
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groupString[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            return childString[groupPosition][childPosition];
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // Every child id is 0; hasStableIds returns false.
            return 0;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting_group, null);
            }

            TextView tv = ViewHolder.get(convertView, R.id.content);

            int id = groupString[groupPosition];

            // The -1 header shows a single space instead of calling getString.
            tv.setText(id != -1 ? getString(id) : " ");

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting_child, null);
            }

            TextView tv = ViewHolder.get(convertView, R.id.content);

            tv.setText(getString(childString[groupPosition][childPosition]));
            // Both branches reset background, gravity, text color and the blank view so that
            // recycled views do not keep the exit row's red style; the arrow and badge views are
            // never touched here.
            if (childString[groupPosition][childPosition] == R.string.tx_exit) {
                tv.setBackgroundColor(getActivity().getResources().getColor(R.color.talteza_red));
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                convertView.findViewById(R.id.item_setting_child).setBackgroundColor(
                        getActivity().getResources().getColor(R.color.white));

                ViewUtil.visiable(convertView, R.id.v_blank);
            } else {
                tv.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setTextColor(getActivity().getResources().getColor(R.color.tx_black));

                convertView.findViewById(R.id.item_setting_child).setBackgroundResource(
                        R.drawable.selector_list_item_bg_blue);

                ViewUtil.gone(convertView, R.id.v_blank);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            // Every row is selectable, so the child click listener is reached for all of them.
            return true;
        }

    }

}

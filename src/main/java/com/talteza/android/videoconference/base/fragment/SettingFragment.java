/*
 * Builds a settings menu as an expandable list of five groups of string-resource rows, expands
 * every group at start and sends each row tap to a screen, a web page or a logout sequence.
 * initView first lets initItems choose the child table, then attaches the inner adapter, which
 * reads the group table and the chosen child table by position. The click listener switches on
 * those same positions, so the tables and the switch cases must keep the same order. onResume
 * refreshes a flag that the adapter reads to show a badge on the recent-chat row, then asks the
 * list to redraw.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AboutActivity;
import com.talteza.android.videoconference.base.activity.ChatLatelyActivity;
import com.talteza.android.videoconference.base.activity.ConferenceMyActivity;
import com.talteza.android.videoconference.base.activity.InvitNewUsersActivity;
import com.talteza.android.videoconference.base.activity.ListContactsActivity;
import com.talteza.android.videoconference.base.activity.LoginActivity;
import com.talteza.android.videoconference.base.activity.SettingActivity;
import com.talteza.android.videoconference.base.activity.SettingAudioVideoActivity;
import com.talteza.android.videoconference.base.activity.SettingNetWorkActivity;
import com.talteza.android.videoconference.base.activity.SettingOptionsActivity;
import com.talteza.android.videoconference.base.activity.UserInfoActivity;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.global.AlarmService;
import talteza.android.library.global.AppManager;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class SettingFragment extends BaseVidyoFragment {

    private ExpandableListView elv;
    /**
     * Set only in onResume from the new-message count and read by getChildView; it stays false
     * until the first onResume.
     */
    boolean isShowNewMsgBadge = false;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_setting;
    }

    /**
     * Group header resource ids in display order; index i pairs with row i of the child table. The
     * last entry, -1, is a header with no resource that sits above the logout group. The array
     * length, five, drives getGroupCount and the expand loop.
     */
    private final int groupString[] = new int[]{R.string.tx_setting_user_setting, R.string.tx_setting_myconference, R.string.tx_setting_meeting_setting, R.string.tx_setting_technology_and_service, -1};
    /**
     * Rows used when the management address is empty: four user rows, three conference rows, three
     * meeting-setting rows, four service rows and the logout row.
     */
    private final int childString1[][] = new int[][]{
            {R.string.tx_setting_user_info, R.string.tx_contacts_title, R.string.tx_mainmenu_lately_chat, R.string.tx_invit_new_users},
            {R.string.tx_my_conference_nm_subscribe_conference, R.string.tx_my_conference_nm_conference_history, R.string.tx_my_conference_nm_conference_video},
            {R.string.tx_setting_preference, R.string.tx_setting_network, R.string.tx_setting_sound_video},
            {R.string.tx_setting_faq, R.string.tx_setting_complain, R.string.tx_setting_use_agreement, R.string.tx_setting_about},
            {R.string.tx_setting_logout}};
    /**
     * Same as childString1 except that the service group gains a fifth row, the management
     * platform entry, which the click listener handles as group 3, case 4.
     */
    private final int childString2[][] = new int[][]{
            {R.string.tx_setting_user_info, R.string.tx_contacts_title, R.string.tx_mainmenu_lately_chat, R.string.tx_invit_new_users},
            {R.string.tx_my_conference_nm_subscribe_conference, R.string.tx_my_conference_nm_conference_history, R.string.tx_my_conference_nm_conference_video},
            {R.string.tx_setting_preference, R.string.tx_setting_network, R.string.tx_setting_sound_video},
            {R.string.tx_setting_faq, R.string.tx_setting_complain, R.string.tx_setting_use_agreement, R.string.tx_setting_about, R.string.tx_setting_to_manage_plat},
            {R.string.tx_setting_logout}};

    /**
     * The table in use, assigned by initItems; it is null until then, so the adapter would throw
     * on getChildrenCount if it ran first.
     */
    private int childString[][];

    MyELVAdapter adapter;

    @Override
    public void initView(View view) {

        // Must run before setAdapter, since the adapter reads childString as soon as the list asks
        // for rows.
        initItems();
        elv = (ExpandableListView) view.findViewById(R.id.elv);
        // The reference is kept so that onResume can call notifyDataSetChanged; onResume therefore
        // relies on initView having run first.
        elv.setAdapter(adapter = new MyELVAdapter());
        ViewUtil.setExpandableListViewGroupCantClickable(elv);
        elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (groupPosition == 0) {
                    switch (childPosition) {
                        case 0:
                            // Some rows start through the fragment and others through the host
                            // activity; both build the intent with the host activity as context.
                            startActivity(new Intent(getActivity(), UserInfoActivity.class));
                            break;

                        case 1:
                            getActivity().startActivity(new Intent(getActivity(), ListContactsActivity.class));
                            break;

                        case 2:
                            getActivity().startActivity(new Intent(getActivity(), ChatLatelyActivity.class));
                            break;

                        case 3:
                            getActivity().startActivity(new Intent(getActivity(), InvitNewUsersActivity.class));
                            break;

                    }
                } else if (groupPosition == 1) {
                    // One intent serves all three conference rows and only the "name" extra
                    // differs; a position past 2 builds the intent but starts nothing.
                    Intent intent = new Intent(getActivity(), ConferenceMyActivity.class);
                    switch (childPosition) {
                        case 0:
                            intent.putExtra("name", "appointmentmeeting");
                            getActivity().startActivity(intent);
                            break;
                        case 1:
                            intent.putExtra("name", "meetinghistory");
                            getActivity().startActivity(intent);
                            break;
                        case 2:
                            intent.putExtra("name", "meetingvedio");
                            getActivity().startActivity(intent);
                            break;

                    }
                } else if (groupPosition == 2) {
                    switch (childPosition) {

                        case 0:
                            startActivity(new Intent(getActivity(), SettingOptionsActivity.class));
                            break;
                        case 1:
                            startActivity(new Intent(getActivity(), SettingNetWorkActivity.class));
                            break;
                        case 2:
                            startActivity(new Intent(getActivity(), SettingAudioVideoActivity.class));
                            break;

                    }
                } else if (groupPosition == 3) {
                    switch (childPosition) {
                        case 0://帮助中心

                            // The address is the company base address plus the page name plus the
                            // phone language as langType.
                            String url = MyApplication.getCompanyUrl() + "faqinfo.htm?langType=" + PhoneUtil.getPhoneLanguage();
                            TaltezaUtil.startWebWindowActivity(getActivity(), url);

                            break;
                        case 1://意见反馈
                            // Feedback needs a session code; when it is null or empty the listener
                            // returns early and nothing opens.
                            String jSessionId = MyApplication.getSessionCode();
                            if (TextUtils.isEmpty(jSessionId)) {
                                return false;
                            }

                            // NO_WRAP keeps line breaks out of the encoded value placed in the
                            // query; for example "abc" encodes to "YWJj", so the address ends with
                            // "&cd=YWJj".
                            byte[] bb = Base64.encode(jSessionId.getBytes(), Base64.NO_WRAP);

                            jSessionId = new String(bb);
                            String opinionfeedbackurl = MyApplication.getCompanyUrl() + "feedbackidx.htm?langType=" + PhoneUtil.getPhoneLanguage()+"&cd="+jSessionId;

                            // Unlike the other web rows, this one hands the address to an external
                            // browser instead of the in-app web window.
                            IntentUtil.redirectWithBrowser(getActivity(), opinionfeedbackurl);

                            break;
                        case 2://使用协议
                            String agreementurl = MyApplication.getCompanyUrl() + "pgtidx.htm?bd=user_agreement&langType=" + PhoneUtil.getPhoneLanguage();

                            TaltezaUtil.startWebWindowActivity(getActivity(), agreementurl);
                            break;
                        case 3://关于

                            startActivity(new Intent(getActivity(), AboutActivity.class));
                            break;
                        // This row exists only in childString2, which initItems picks when the
                        // management address is non-empty.
                        case 4:// 管理后台
                            final String mUrl = MyApplication.getManageUrl();

                            String openUrl = "";
                            // An address that already has a query gets "&langType=", otherwise
                            // "?langType=" starts one; for example "host/admin?x=1" becomes
                            // "host/admin?x=1&langType=…" and "host/admin" becomes
                            // "host/admin?langType=…".
                            if (mUrl.indexOf("?") > 0) {
                                openUrl = mUrl + "&langType=" + PhoneUtil.getPhoneLanguage();
                            } else {
                                openUrl = mUrl + "?langType=" + PhoneUtil.getPhoneLanguage();
                            }

                            TaltezaUtil.startWebWindowActivity(getActivity(), openUrl);
                            break;

                    }
                } else if (groupPosition == 4) {
                    switch (childPosition) {
                        // Logout runs in a fixed order: stop the alarm service, stop the video
                        // login, send the logout event, reset application state, close the other
                        // activities, open the login screen, then finish the host. The cast
                        // requires the host activity to be a SettingActivity; any other host
                        // throws ClassCastException.
                        case 0://退出登录
                            //停止service
                            ConnectionUtil.stopService(AlarmService.class);
                            ((SettingActivity) getActivity()).assistService.stopVideoLogin();//vidyo登出
                            // A system-group logout event built from the server message type and
                            // code, sent before resetApp runs.
                            MessageParam param = new MessageParam();
                            param.msgType = MyApplication.serverInfo().msgType_event;//"event";点对点消息类型，事件
                            param.msgCode = MyApplication.serverInfo().msgCode_system_logout;//"e_system_logout";登出事件名称
                            param.toGroupType = "system";
                            TaltezaUtil.sendMessage(getActivity(), param);
                            MyApplication.getInstance().resetApp();
                            // Every activity except those of the host's class is closed here; the
                            // host itself is finished only after LoginActivity has been started.
                            AppManager.getAppManager().finishAllActivityBarringWhichOne(SettingFragment.this.getActivity().getClass());
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // Passes isAutoLogin as false to the login screen opened after logout.
                            intent.putExtra("isAutoLogin", false);
                            startActivity(intent);
                            getActivity().finish();
                            break;

                    }
                }
                // Every row returns false, so the click is reported as not consumed.
                return false;
            }
        });

        // Opens each group at start so that every row shows without the user tapping a header.
        for (int i = 0; i < groupString.length; i++)
            elv.expandGroup(i);

    }

    /**
     * Group and child objects are the raw resource ids; every child id is 0 and ids are declared
     * unstable.
     */
    class MyELVAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupString.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Reads the table chosen by initItems, so a group of childString2 can hold one more
            // row than the same group of childString1.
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

            return 0;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a new row only when there is no view to recycle; recycled views are
                // restyled by the code below.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting_group, null);
            }

            TextView tv = ViewHolder.get(convertView, R.id.content);

            int id = groupString[groupPosition];

            // -1 has no string resource, so a single space is shown instead of calling getString.
            tv.setText(id != -1 ? getString(id) : " ");

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_setting_child, null);
            }


            View v_badge = ViewHolder.get(convertView, R.id.v_badge);

            // The badge shows only on the recent-chat row and only while the flag is set; every
            // other row hides it, which also clears a badge left on a recycled view.
            boolean isShow = (childString[groupPosition][childPosition] == R.string.tx_mainmenu_lately_chat && isShowNewMsgBadge);
            v_badge.setVisibility(isShow ? View.VISIBLE : View.GONE);

            TextView tv = ViewHolder.get(convertView, R.id.content);
            ImageView settingright = ViewHolder.get(convertView, R.id.settingright);
            tv.setText(getString(childString[groupPosition][childPosition]));
            // Both branches set background, gravity, text color, arrow and blank view, so a
            // recycled view that last held the logout row does not keep its red, centered style.
            if (childString[groupPosition][childPosition] == R.string.tx_setting_logout) {
                tv.setBackgroundColor(getActivity().getResources().getColor(R.color.talteza_red));
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                settingright.setVisibility(View.GONE);
                convertView.findViewById(R.id.item_setting_child).setBackgroundColor(
                        getActivity().getResources().getColor(R.color.white));

                // The blank view is shown only under the logout row and hidden for every other
                // row.
                ViewUtil.visiable(convertView, R.id.v_blank);
            } else {
                tv.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                tv.setTextColor(getActivity().getResources().getColor(R.color.tx_black));
                settingright.setVisibility(View.VISIBLE);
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

    /**
     * A non-empty management address selects childString2, which adds the management row; a null
     * or empty one selects childString1.
     */
    private void initItems() {
        String url = MyApplication.getManageUrl();

        if (!TextUtils.isEmpty(url)) {
            childString = childString2;
        } else {
            childString = childString1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a positive count turns the badge on; zero or a negative count turns it off.
        if (NewMessageCounter.getInstance().getNewMsgCount() > 0) {
            isShowNewMsgBadge = true;
        } else {
            isShowNewMsgBadge = false;
        }
        // Redraws the rows so that getChildView reads the updated flag.
        adapter.notifyDataSetChanged();
    }
}

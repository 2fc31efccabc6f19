/*
 * Hosts three list fragments in one container under a three-tab bar and switches between them by
 * showing one and hiding the other two. initView builds the tabs, removes any lists left over from
 * an earlier view, adds fresh instances under fixed tags and shows the first;
 * mOnTabChangedListener then swaps visibility on each tab change and asks the third list to
 * refresh every time its tab is picked. Both steps go through the activity's fragment manager, so
 * the tags must stay unique within that activity.
 */
package com.talteza.android.videoconference.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;

import talteza.android.library.view.navigatebar.NavigateMenu;
import talteza.android.library.view.navigatebar.NavigateMenuOptions;

public class ConferenceMyFragment extends BaseVidyoFragment {

    private NavigateMenu mNavigateMenu;

    private Fragment listReserveMeetingFragment, listMeetingHistoryFragment, listMeetingRecordFragment;
    private FragmentManager mFragmentManager;

    /**
     * These tags let initView find and remove the lists added for a previous view of this
     * fragment.
     */
    private static final String TAG_RESERVE = "tab_reserve";
    private static final String TAG_HISTORY = "tab_history";
    private static final String TAG_RECORD = "tab_record";

    @Override
    public int setLayoutId() {
        return R.layout.fragment_my_conference;
    }

    @Override
    public void initView(View contentView) {
        mNavigateMenu = (NavigateMenu) contentView.findViewById(R.id.navigate_menu_view);

        NavigateMenuOptions mNavigateMenuOptions = new NavigateMenuOptions();
        mNavigateMenuOptions.isDisplaySplitDivider = false;
        // The three tab positions 0, 1 and 2 correspond to the switch cases in
        // mOnTabChangedListener.
        mNavigateMenu.initNavigateTabs(3, mNavigateMenuOptions);

        mNavigateMenu.setTab(0,new NavigateMenu.TabConfig(getString(R.string.tx_my_conference_nm_subscribe_conference)));
        mNavigateMenu.setTab(1,new NavigateMenu.TabConfig(getString(R.string.tx_my_conference_nm_conference_history)));
        mNavigateMenu.setTab(2,new NavigateMenu.TabConfig(getString(R.string.tx_my_conference_nm_conference_video)));
        mNavigateMenu.setOnTabChangedListener(mOnTabChangedListener);

        // Uses the activity's fragment manager, so the lists are added to the container inside
        // this fragment's layout through the activity. Lists added for an earlier view of this
        // fragment are removed first, so they don't pile up when the view is recreated.
        mFragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        for (String tag : new String[]{TAG_RESERVE, TAG_HISTORY, TAG_RECORD}) {
            Fragment old = mFragmentManager.findFragmentByTag(tag);
            if (old != null) {
                mFragmentTransaction.remove(old);
            }
        }
        listReserveMeetingFragment = new ListReserveMeetingFragment();
        listMeetingHistoryFragment = new ListMeetingHistoryFragment();
        listMeetingRecordFragment = new ListMeetingRecordFragment();

        mFragmentTransaction.add(R.id.my_conference_fragment_container,
                listReserveMeetingFragment, TAG_RESERVE);
        mFragmentTransaction.add(R.id.my_conference_fragment_container,
                listMeetingHistoryFragment, TAG_HISTORY);
        mFragmentTransaction.add(R.id.my_conference_fragment_container,
                listMeetingRecordFragment, TAG_RECORD);
        // Only the first list is visible at start, matching the initial tab 0.
        mFragmentTransaction.show(listReserveMeetingFragment)
                .hide(listMeetingRecordFragment)
                .hide(listMeetingHistoryFragment)
                .commit();
    }

    private NavigateMenu.onTabChangedListener mOnTabChangedListener = new NavigateMenu.onTabChangedListener() {

        @Override
        public void onTabChanged(RadioGroup group, int position, int preTab) {
            // Reselecting the current tab does nothing, so the third list is not refreshed again.
            if(position == preTab){
                return;
            }
            FragmentTransaction fragmentTransaction = mFragmentManager
                    .beginTransaction();
            // Each case shows one list and hides the other two; any other position commits an
            // empty transaction.
            switch (position) {
                case 0:
                    fragmentTransaction.show(listReserveMeetingFragment)
                            .hide(listMeetingRecordFragment)
                            .hide(listMeetingHistoryFragment);
                    break;
                case 1:
                    fragmentTransaction.show(listMeetingHistoryFragment)
                            .hide(listMeetingRecordFragment)
                            .hide(listReserveMeetingFragment);
                    break;
                case 2:
                    fragmentTransaction.show(listMeetingRecordFragment)
                            .hide(listReserveMeetingFragment)
                            .hide(listMeetingHistoryFragment);
                    ((ListMeetingRecordFragment)listMeetingRecordFragment).onRefresh();
                    break;
                default:
                    break;
            }
            fragmentTransaction.commit();
        }
    };

}

/*
 * Lets the user pick meeting participants from the hosted fragment and narrow the list by name. A
 * search bar in the title extension is shown by the search button and hidden by its back button.
 * Both the typed text and the search button go through queryData. For an empty keyword, queryData
 * restores the fragment's full list. Otherwise it applies KeywordDataFilter and passes the
 * filtered result back to the fragment. The filter's keyword is shared state that is set just
 * before each filter pass.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.fragment.AppointmentMeetingChooseParticipantsFragment;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.thread.IDataFilter;
import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 类说明 ：选择视频会议参会人员，支持按名称搜索
 */
public class AppointmentMeetingChooseParticipantsActivity extends
        BaseFragmentStructureActivity {

    AppointmentMeetingChooseParticipantsFragment fragment;
    private ViewGroup searchLayout;
    private EditText et;

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard and the bar, then clears the text. Clearing fires the watcher
            // with an empty string, which restores the full list.
            if (v.getId() == R.id.fl_back) {
                InputMethodUtil.dismissInputMethod(AppointmentMeetingChooseParticipantsActivity.this);
                searchLayout.setVisibility(View.GONE);
                //退出搜索之后回到未搜索之前的位置
                et.setText("");
            } else if (v.getId() == R.id.btn_search) {
                String s = et.getText().toString();
                queryData(s);
            }
        }
    };

    private SimpleTextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Null and empty text both reach queryData as null, which restores the unfiltered
            // data.
            String key = s == null ? null : s.toString();
            if (TextUtils.isEmpty(key)) {
                queryData(null);
            } else {
                queryData(key);
            }
        }
    };

    @Override
    protected Fragment setInitialFragment() {
        return new AppointmentMeetingChooseParticipantsFragment();
    }

    @Override
    public void process() {
        fragment = (AppointmentMeetingChooseParticipantsFragment) initialFragment;
        // Adds the search title layout to the title extension area and hides the rapid-appointment
        // entry; the search bar starts hidden.
        setExtendTitleLayout(R.layout.layout_title_rapid_convoke_contacts_search);
        ViewUtil.gone(this, R.id.tv_rapid_appointment);
        searchLayout = (ViewGroup) findViewById(R.id.layout_search);
        searchLayout.setVisibility(View.GONE);
        ViewUtil.setOnClickListener(searchLayout, R.id.fl_back, onClick);
        ViewUtil.setOnClickListener(searchLayout, R.id.btn_search, onClick);

        //添加文字改变监听,模糊搜索
        et = (EditText) findViewById(R.id.et);
        et.addTextChangedListener(watcher);

        ViewUtil.setOnClickListener(this, R.id.tv_search_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bar only while it is hidden; pressing again while it is visible does
                // nothing.
                if (searchLayout.getVisibility() == View.GONE) {
                    searchLayout.setVisibility(View.VISIBLE);

                    //显示键盘
                    et.requestFocus();
                    InputMethodUtil.showInputMethod(AppointmentMeetingChooseParticipantsActivity.this);
                }

            }
        });
    }

    KeywordDataFilter dataFilter = new KeywordDataFilter();

    /**
     * 模糊查询数据:1.还原数据;2.过滤数据并显示
     *
     * @param keyword 查询关键字
     */
    private void queryData(String keyword) {
        // Example: typing "a" keeps contacts whose name contains "a" or "A"; deleting back to ""
        // restores the full list.
        if (TextUtils.isEmpty(keyword)) {
            //还原数据
            fragment.recoveryFullData();
        } else {
            //过滤数据
            dataFilter.setKeyword(keyword);
            // When nothing matches, a toast is shown, but the empty result is still handed to
            // recoveryFilterData.
            if (fragment.filter(dataFilter).isEmpty()) {
                TaltezaUtil.showToast("无结果");
            }
            fragment.recoveryFilterData(fragment.filter(dataFilter));
        }
    }

    @Override
    protected void refreshActivityData() {
    }

    @Override
    protected int setTitle() {
        return R.string.tx_choose_participants_title;
    }

    /**
     * Matches contacts by name against the keyword. setKeyword must be called before filter,
     * because filter calls methods on the keyword.
     */
    class KeywordDataFilter implements IDataFilter<ContactsInfo> {

        String keyword;

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public boolean filter(ContactsInfo data) {
            // Null or empty names never match. The keyword is tried as typed, all lowercase and
            // all uppercase, so for "Li" the name "LI" matches but "lI" does not.
            return !TextUtils.isEmpty(data.dataName)
                    && (data.dataName.contains(keyword)
                    || data.dataName.contains(keyword.toLowerCase())
                    || data.dataName.contains(keyword.toUpperCase()));
        }
    }
}

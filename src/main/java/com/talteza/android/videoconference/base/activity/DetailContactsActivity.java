/*
 * Contact detail screen hosting a DetailContactsFragment under a search-style title bar. The bar
 * keeps only the favourite checkbox, which the fragment side can reach through getStarBtn.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.DetailContactsFragment;

import talteza.android.library.utils.ViewUtil;

/**
 * 载入联系人的详细信息
 */
public class DetailContactsActivity extends BaseFragmentStructureActivity {

    @Override
    protected int setTitle() {
        return R.string.tx_detail_contacts_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new DetailContactsFragment();
    }

    @Override
    protected void refreshActivityData() {

    }

    @Override
    public void process() {
        // Reuses the search title layout, then hides its search and extra buttons and shows the
        // favourite checkbox, so the bar carries only the star.
        setExtendTitleLayout(R.layout.layout_title_search);
        ViewUtil.gone(this,R.id.tv_search_btn);
        ViewUtil.gone(this, R.id.iv_ext_btn);
        ((CheckBox)findViewById(R.id.cb_fav)).setVisibility(View.VISIBLE);
    }

    /**
     * 获得收藏按钮
     */
    public CheckBox getStarBtn() {
        return ((CheckBox) findViewById(R.id.cb_fav));
    }

    @Override
    public void onBackPressed() {
        DetailContactsFragment f = (DetailContactsFragment) initialFragment;
        // Back is honoured only when the fragment and its invitation helper exist and no
        // invitation is running. If either is null, back does nothing.
        if (f != null && f.invitHelper != null && !f.invitHelper.inInvitation) {
            super.onBackPressed();
        }
    }
}

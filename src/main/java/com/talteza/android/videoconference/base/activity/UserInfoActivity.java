/*
 * Hosts UserInfoFragment and relabels the title's search button as a white, transparent-backed
 * "编辑" button. That button is handed to the fragment. The title gains a developer-mode suffix each
 * time the screen resumes.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.UserInfoFragment;

/**
 * 个人信息Activity(容器)
 * 
 * 
 */
public class UserInfoActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new UserInfoFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so a developer-mode change made elsewhere shows up when the
		// user returns.
		setTitleText(MyApplication.getInstance().isDevMode() ? getString(R.string.tx_user_info_title)
				+ "(开发者模式)"
				: getString(R.string.tx_user_info_title));
	}

	@Override
	public void process() {
		setExtendTitleLayout(R.layout.layout_title_search);
		TextView tv = (TextView) findViewById(R.id.tv_search_btn);
		tv.setBackgroundColor(getResources().getColor(R.color.transparent));
		tv.setCompoundDrawables(null, null, null, null);
		tv.setCompoundDrawablePadding(0);
		tv.setText("编辑");
		tv.setTextColor(getResources().getColor(R.color.white));
		((UserInfoFragment) initialFragment).initEditMode(tv);
		ImageView iv = (ImageView) findViewById(R.id.iv_ext_btn);
		iv.setVisibility(View.GONE);
		iv.setImageResource(R.drawable.ic_title_three_dot_vert);
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_user_info_title;
	}
}

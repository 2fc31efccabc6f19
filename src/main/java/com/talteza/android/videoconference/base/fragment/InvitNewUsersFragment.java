/*
 * Offers four ways to invite a new user: email, SMS, copying a sign-up link, or a ShareSDK share
 * sheet. initView builds the link from the company URL and the user's UC code. It builds the
 * message by formatting a string resource with the product name, the user's name and the link. The
 * click handler reads both fields, so initView must run before any tap.
 */
package com.talteza.android.videoconference.base.fragment;

import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ViewUtil;

public class InvitNewUsersFragment extends BaseVidyoFragment {

	/**
	 * Sign-up link, copied as-is by the copy action.
	 */
	String url;
	/**
	 * Invitation text used by the email, SMS and share-sheet actions; empty until initView runs.
	 */
	String invitMsg = "";

	private View.OnClickListener btnOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_invit_mail) {
				IntentUtil.sendEmail(getActivity(), getString(R.string.tx_invit_new_user_title), invitMsg);
			} else if (v.getId() == R.id.tv_invit_message) {
				IntentUtil.sendMessage(getActivity(), "", invitMsg);
			} else if (v.getId() == R.id.tv_invit_copy) {
				PhoneUtil.copyText(getActivity(), url, getString(R.string.tx_copy_success));
			} else if (v.getId() == R.id.tv_invit_more) {
				// The SDK is initialised on every tap, just before a new share sheet is built and
				// shown.
				ShareSDK.initSDK(getActivity());
				OnekeyShare oks = new OnekeyShare();
				// 关闭sso授权
				oks.disableSSOWhenAuthorize();
				// 分享标题
				oks.setTitle(getString(R.string.tx_invit_new_user_title));
				// 分享内容
				oks.setText(invitMsg);

				// 分享此内容的网站名称
				oks.setSite(TaltezaUtil.getAppName(getActivity()));

				oks.show(getActivity());
			}
		}
	};

	@Override
	public void initView(View view) {
		// For a UC code "A1", the link ends in "personapply.htm?cd=A1". The format resource takes
		// three arguments in order: product name, user name, link.
		url = MyApplication.getCompanyUrl() + "personapply.htm?cd=" + MyApplication.getUCCode();
		invitMsg = String.format(getString(R.string.tx_invit_new_user_content), MyApplication.getProductName(),
				MyApplication.getUserDetailInfo().userName, url);

		ViewUtil.setOnClickListener(view, R.id.tv_invit_mail, btnOnClick);
		ViewUtil.setOnClickListener(view, R.id.tv_invit_message, btnOnClick);
		ViewUtil.setOnClickListener(view, R.id.tv_invit_copy, btnOnClick);
		ViewUtil.setOnClickListener(view, R.id.tv_invit_more, btnOnClick);
	}

	@Override
	public int setLayoutId() {
		return R.layout.fragment_invit_new_users;
	}

}

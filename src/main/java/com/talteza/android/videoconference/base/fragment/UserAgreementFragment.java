/*
 * Shows the text of the asset about.txt in tv_user_agreement_content. initView opens the asset,
 * reads into a buffer sized by available(), decodes it with the platform default charset and sets
 * the text. An IOException leaves the view as the layout defines it, and the stream is closed in
 * finally.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.res.AssetManager;
import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;

import java.io.IOException;
import java.io.InputStream;

import talteza.android.library.utils.ViewUtil;

public class UserAgreementFragment extends BaseVidyoFragment {

	@Override
	public int setLayoutId() {
		return R.layout.fragment_user_agreement;
	}

	@Override
	public void initView(View rootView) {
		AssetManager aa = getResources().getAssets();
		InputStream is = null;
		try {
			is = aa.open("about.txt");
			int lenght = is.available();
			byte[] buffer = new byte[lenght];
			is.read(buffer);
			String res = new String(buffer);
			ViewUtil.setText(rootView, R.id.tv_user_agreement_content, res);
		} catch (IOException e) {
		} finally {
			// is stays null when open throws, so closing is attempted only for a stream that was
			// opened.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

}

/*
 * Runs the about screen: it wires the update-check, app-details and user-agreement buttons, shows
 * a version label built from the integer version code, and loads a language-specific text asset
 * into the about text view. The update button hands a callback to the shared AppVersionControler
 * singleton, and only its onNoNewVersion case is overridden here.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.res.AssetManager;
import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.AppVersionControler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.io.IOException;
import java.io.InputStream;

import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ViewUtil;

public class AboutFragment extends BaseVidyoFragment {

	@Override
	public void initView(View view) {
		ViewUtil.setOnClickListener(view, R.id.btn_update, onClick);
		ViewUtil.setOnClickListener(view, R.id.btn_app_detail, btn_app_detail);
		ViewUtil.setOnClickListener(view, R.id.tv_user_agreement, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement page address is the company base URL plus the phone language as
				// lg, opened in the in-app web window.
				String url = MyApplication.getCompanyUrl() + "pgtidx.htm?bd=user_agreement&lg=" + PhoneUtil.getPhoneLanguage();
				TaltezaUtil.startWebWindowActivity(getActivity(), url);
			}
		});
		int versionCoder = AppUtil.getCurrentVersion(getActivity());
		// The version code is split into decimal fields with no zero padding: 102003 gives
		// 102003/100000 = 1, (102003/1000)%100 = 2 and 102003%1000 = 3, so the label is V1.2.3.
		ViewUtil.setText(view, R.id.tv_version_name, "V" + versionCoder / 100000 + "." + (versionCoder / 1000) % 100 + "." + versionCoder % 1000);
		AssetManager assets = getResources().getAssets();
		InputStream stream = null;
		try {
			// Chinese systems get about.txt and all others get about_en.txt; the stream is read
			// into one buffer sized by available() and decoded with the platform default charset,
			// and on IOException the about view keeps its layout text.
			stream = assets.open(PhoneUtil.isSystemInChinese() ? "about.txt" : "about_en.txt");
			int lenght = stream.available();
			byte[] buffer = new byte[lenght];
			stream.read(buffer);
			String result = new String(buffer);
			ViewUtil.setText(view, R.id.tv_about, result);
		} catch (IOException e) {
		} finally {
			// Closing runs in finally so the asset stream is released even when reading fails;
			// stream is still null if open itself threw, hence the check.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// The singleton's skipUpdate flag is cleared before every manual check from this
			// button.
			AppVersionControler.getInstance().skipUpdate = false;
			AppVersionControler.getInstance().check(getActivity(), new AppVersionControler.VersionCheckCallback() {

				@Override
				public void onNoNewVersion() {
					// The button is relabelled with the up-to-date message; the toast is shown
					// only while the inherited attach flag is set, because getActivity() and
					// getString need a host.
					ViewUtil.setText(rootView, R.id.btn_update, v.getResources().getString(R.string.tx_about_you_are_newest_version));
					if (attach) {
						TaltezaUtil.showToast(getActivity(), getString(R.string.tx_about_you_are_newest_version));
					}
				}
			});
		}
	};

	private View.OnClickListener btn_app_detail = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IntentUtil.startInstalledAppDetails(getActivity());
		}
	};

	@Override
	public int setLayoutId() {
		return R.layout.fragment_about;
	}
}

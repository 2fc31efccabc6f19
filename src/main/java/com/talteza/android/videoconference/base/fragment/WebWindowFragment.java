/*
 * Loads the URL from the host activity's "url" intent extra into a WebView with JavaScript
 * enabled, keeps followed links inside that WebView and drives ClipLoadingView as a progress bar.
 * With a missing or empty URL it shows tv_hint and hides both views instead.
 */
package com.talteza.android.videoconference.base.fragment;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.view.ClipLoadingView;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

public class WebWindowFragment extends BaseVidyoFragment {

	public WebView wv;
	public ClipLoadingView clv;

	@Override
	public int setLayoutId() {
		return R.layout.fragment_web_window;
	}

	@Override
	public void initView(View rootView) {
		wv = (WebView) rootView.findViewById(R.id.wv);
		clv = (ClipLoadingView) rootView.findViewById(R.id.clv);
		String url = getActivity().getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(url)){
			ViewUtil.visiable(rootView, R.id.tv_hint);
			wv.setVisibility(View.GONE);
			clv.setVisibility(View.GONE);
		} else {
			wv.setWebViewClient(new WebViewClient(){
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of letting the system pick another app.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {     
					LogUtil.d("url->" + url);
				    view.loadUrl(url);   
				    return true;
				}
			});
			wv.setWebChromeClient(new WebChromeClient() {
				// 载入进度改变而触发
				public void onProgressChanged(WebView view, int progress) {
					// At 100 the bar is reset and hidden; any lower value shows it again, so every
					// new page load brings the bar back.
					if (progress == 100) {
						clv.setPercent(0);
						clv.setVisibility(View.GONE);
					} else {
						if (View.GONE == clv.getVisibility()) {
							clv.setVisibility(View.VISIBLE);
						}
						clv.setPercent(progress);
					}
				}
			});
			wv.getSettings().setJavaScriptEnabled(true);
			wv.loadUrl(url);
		}
	}

}

/*
 * Fills an update prompt with a title, the new file name and buttons. The version info comes from
 * the intent, or else from the controller's newest info, and the activity finishes at once if
 * neither exists. The update button stores the shown info on the controller and starts the
 * download; cancel, or back when the update is not forced, records a skip. Every exit path closes
 * with the dismiss animation.
 */
package com.talteza.android.videoconference.base.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ClientVersionInfo;
import com.talteza.android.videoconference.base.utils.AppVersionControler;

import talteza.android.library.base.activity.BaseActivity;
import talteza.android.library.utils.ViewUtil;

/**
 * 新版本提示窗口。版本信息取自extra "entity"，没有时取AppVersionControler的最新版本信息。
 * 强制更新时不提供“下次再说”，返回键也不能关闭。
 */
public class AppUpdateWindow extends BaseActivity implements View.OnClickListener {

	/**
	 * Singleton controller; this screen both reads and writes its newestVersionInfo.
	 */
	private AppVersionControler controler = AppVersionControler.getInstance();
	private ClientVersionInfo info;

	@Override
	public void initView() {
		setContentView(R.layout.window_app_update);
		info = getEntityFromIntent();
		if (info == null) {
			info = controler.newestVersionInfo;
		}
		// Without info there is nothing to show, and every later step dereferences info.
		if (info == null) {
			finish();
			return;
		}
		// 详情布局放进窗口根布局并以动画显示
		ViewGroup root = (ViewGroup) getRootView();
		View detail = LayoutInflater.from(this).inflate(R.layout.pop_app_update_detail, root, false);
		root.addView(detail);
		detail.startAnimation(AnimationUtils.loadAnimation(this, R.anim.app_update_detail_display));

		ViewUtil.setText(this, R.id.tv_title, R.string.tx_dialog_app_update);
		ViewUtil.setText(this, R.id.tv_content, getString(R.string.tx_new_version) + " " + info.fileName);
		ViewUtil.setText(this, R.id.btn_update, R.string.tx_dialog_realtime_update);
		ViewUtil.setOnClickListener(this, R.id.btn_update, this);
		if (isForce()) {
			ViewUtil.gone(this, R.id.btn_cancel);
		} else {
			ViewUtil.setText(this, R.id.btn_cancel, R.string.tx_dialog_next_update);
			ViewUtil.setOnClickListener(this, R.id.btn_cancel, this);
		}
	}

	private boolean isForce() {
		// The constant-first equals keeps a null forceFlag from throwing, and null counts as not
		// forced.
		return "1".equals(info.forceFlag);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_update) {
			// Writes back the info actually shown, because it may have come from the intent rather
			// than from the controller.
			controler.newestVersionInfo = info;
			controler.startDownload();
		} else {
			controler.skipUpdate();
		}
		close();
	}

	@Override
	public void onBackPressed() {
		// Going back records a skip, the same as the cancel button.
		if (!isForce()) {
			controler.skipUpdate();
			close();
		}
	}

	private void close() {
		finish();
		// Runs after finish so the dismiss animation replaces the default exit transition; enter
		// resource 0 means the screen underneath gets no animation.
		overridePendingTransition(0, R.anim.app_update_detail_dismiss);
	}
}

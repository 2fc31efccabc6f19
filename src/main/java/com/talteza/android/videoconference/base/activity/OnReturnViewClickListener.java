/*
 * Click listener whose only action is calling AppManager's no-argument finishActivity.
 */
package com.talteza.android.videoconference.base.activity;

import android.view.View;

import talteza.android.library.global.AppManager;

public class OnReturnViewClickListener implements View.OnClickListener {

	public void onClick(View v) {
		AppManager.getAppManager().finishActivity();
	}

}

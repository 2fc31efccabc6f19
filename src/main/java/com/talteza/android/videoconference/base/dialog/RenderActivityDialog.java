/*
 * Adapts a non-cancelable AlertDialog to ILoadingMessageDialog. It starts with a fixed
 * initializing message, offers one exit button whose clicks go to the listener passed in, and maps
 * the start, stop and message calls straight onto the dialog.
 */
package com.talteza.android.videoconference.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.global.ILoadingMessageDialog;

public class RenderActivityDialog implements ILoadingMessageDialog {

	private AlertDialog dialog;
	private DialogInterface.OnClickListener onclick;

	public RenderActivityDialog(final Context context, DialogInterface.OnClickListener onclick) {
		this.onclick = onclick;
		dialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.tx_hint))
				.setMessage("视频初始化中...")
				.setPositiveButton(context.getString(R.string.tx_exit),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Looks the listener up through the outer instance at click time
								// and passes the dialog and button index on unchanged.
								RenderActivityDialog.this.onclick.onClick(dialog, which);
							}
						}).create();
		// Back presses do not close it, so it closes only through the exit button or
		// stopLoadingDialog.
		dialog.setCancelable(false);
	}

	@Override
	public void startLoadingDialog() {
		dialog.show();
	}

	@Override
	public void stopLoadingDialog() {
		dialog.dismiss();
	}

	@Override
	public void setLoadingMessage(String message) {
		dialog.setMessage(message);
	}
}

/*
 * Shows a loading overlay in a PopupWindow with a frame animation, inflated once in the
 * constructor and reused. startLoadingDialog shows it centred and starts the animation, and
 * stopLoadingDialog stops the animation and dismisses it.
 */
package com.talteza.android.videoconference.base.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.global.ILoadingDialog;

public class MyDiaog implements ILoadingDialog {
    private Activity mctx;
    private PopupWindow mPop;
    private View rootView;
    private AnimationDrawable ad;

    public MyDiaog(Activity ctx) {
        this.mctx = ctx;
        rootView = LayoutInflater.from(mctx).inflate(
                R.layout.layout_dialog_talteza_default_loading, null);
        // The animation is the background of the loading image view, so the layout must give that
        // view an AnimationDrawable background or the cast fails.
        ad = (AnimationDrawable) rootView
                .findViewById(R.id.loading_dialog_image_view).getBackground();
        mPop = new PopupWindow(rootView, -1, -1);
        mPop.setOutsideTouchable(false);
    }

    @Override
    public void startLoadingDialog() {
        mPop.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        ad.start();
    }

    @Override
    public void stopLoadingDialog() {
        ad.stop();
        mPop.dismiss();
    }
}

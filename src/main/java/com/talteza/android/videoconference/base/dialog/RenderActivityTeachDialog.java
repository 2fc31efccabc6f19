/*
 * Runs a full-screen tutorial over RenderActivity, moved forward by taps anywhere on the root
 * layout. Showing it sets inTeachMode and stores a shared-preferences flag that marks the tutorial
 * as shown. Each tap raises step: the second screen opens the activity's control panel, the third
 * hides the image and closes the panel, and the tap after that dismisses the dialog and clears
 * inTeachMode.
 */
package com.talteza.android.videoconference.base.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.RenderActivity;

import talteza.android.library.dialog.BaseGlobalPopDialog;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.utils.ViewUtil;

public class RenderActivityTeachDialog extends BaseGlobalPopDialog {

    private RenderActivity activity;
    private ImageView iv;
    private TextView hint;

    public boolean inTeachMode = false;
    /**
     * Counts tutorial screens from 1; nextStep raises it before checking, so the first tap moves
     * to 2.
     */
    private int step = 1;

    public RenderActivityTeachDialog(RenderActivity activity) {
        super(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
    }

    @Override
    public void initView(View rootView) {
        iv = (ImageView) rootView.findViewById(R.id.iv_double_tap);
        hint = (TextView) rootView.findViewById(R.id.tv_hint);
        ViewUtil.setOnClickListener(rootView, R.id.layout_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
    }

    @Override
    public void showAtScreenCenter() {
        super.showAtScreenCenter();
        inTeachMode = true;
        AppSharedPreferences.getInstance().setFlag("isRenderActivityTeachDialogShowed", true);
    }

    /**
     * step is never reset, so once the fourth tap has dismissed the dialog, later taps (5, 6, ...)
     * match no branch and do nothing.
     */
    private void nextStep() {
        step++;
        if (step == 2) {
            hint.setText(R.string.tx_render_double_tap_teaching_2);
            activity.showControlPanel();
        } else if (step == 3) {
            iv.setVisibility(View.GONE);
            hint.setText(R.string.tx_render_double_tap_teaching_3);
            activity.dismissControlPanel();
        } else if (step == 4) {
            dismiss();
            inTeachMode = false;
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.dialog_render_activity_teach;
    }
}

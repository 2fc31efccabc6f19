/*
 * Base for screens that show one fragment under a shared title bar with a return button. initView
 * sets the common layout, wires the return button and fills in the title from setTitle. It then
 * adds the fragment from setInitialFragment and registers the screen as a connectivity listener.
 * Subclasses supply the title, the fragment and refreshActivityData, which runs on reconnect or on
 * a re-login-success broadcast. Three receivers are registered in onResume and unregistered in
 * onPause; two of them show hint-bar messages anchored to the title layout.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragmentActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import talteza.android.library.function.TaltezaException;
import talteza.android.library.global.AppManager;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.ConnectionChangeReceiver;
import talteza.android.library.receiver.IConnectionChangeListener;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.HintTextPopBar;

/**
 * 类说明：默认以Fragment为载体的Activity扩展类。
 * 以Fragment为载体的所有Activity均直接使用默认的标题/返回键，只做一些简单的处理。
 */
public abstract class BaseFragmentStructureActivity extends BaseVidyoFragmentActivity implements IConnectionChangeListener {

    /**
     * 标题栏对象
     */
    protected View titleLayout;
    /**
     * When true, both the return button and the back key play the close/open finish transition
     * instead of the default one.
     */
    protected boolean finishByAnim = false;
    protected HintTextPopBar hintTextPopBar;
    /**
     * The fragment returned by setInitialFragment, kept so subclasses can cast it to their own
     * type.
     */
    protected Fragment initialFragment;

    @Override
    public void initView() {
        setContentView(R.layout.activity_base);

        ViewUtil.setOnClickListener(BaseFragmentStructureActivity.this, R.id.return_view,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // overridePendingTransition is called right after finish, the order
                        // Android needs for the transition to apply to this closing screen.
                        finish();
                        if (finishByAnim) {
                            overridePendingTransition(R.anim.activity_finish_close, R.anim.activity_finish_open);
                        }
                    }
                });
        int titleRes = setTitle();
        // A setTitle result of 0 falls back to the app name.
        ViewUtil.setText(BaseFragmentStructureActivity.this, R.id.title_tv, titleRes == 0 ? R.string.app_name : titleRes);

        initialFragment = setInitialFragment();
        // A null fragment is rejected with a TaltezaException, so every subclass must return a
        // fragment instance.
        if (initialFragment == null) {
            throw new TaltezaException("必须设置初始的Fragment对象");
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.add(R.id.fragment_container, initialFragment);
        t.show(initialFragment).commit();

        titleLayout = findViewById(R.id.layout_title);
        hintTextPopBar = new HintTextPopBar(this);
        // Re-arms the one-shot flag so the next refresh-stop broadcast can show the
        // loading-completed hint.
        flag = true;

        // Creates the listener container keyed by the activity name, then adds this screen to it,
        // so onConnectionChanged is called on network changes.
        ConnectionChangeReceiver.registerListenerContainer(getActivityName());
        ConnectionChangeReceiver.addListener(getActivityName(), this);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Only a reconnect triggers a refresh; losing the connection does nothing.
        if (isConnected) {
            refreshActivityData();
        }
    }

    /**
     * 设置Title
     *
     * @return Title的资源ID
     */
    protected abstract int setTitle();

    /**
     * 通过重载此方法设置第一次加载的Fragment对象
     *
     * @return 运行在此Activity中的的Fragment对象, 必须返回此对象，而非null引用
     */
    protected abstract Fragment setInitialFragment();

    /**
     * 用于Activity刷新数据
     */
    protected abstract void refreshActivityData();

    /**
     * 设置Title的显示内容
     *
     * @param resId 字符串资源ID
     */
    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    /**
     * 设置Title的显示内容
     *
     * @param text 可以传入具体内容
     */
    public void setTitleText(String text) {
        ViewUtil.setText(this, R.id.title_tv, text);
    }

    /**
     * 设置返回按钮图标
     */
    public void setReturnImage(int resId) {
        ((ImageView) findViewById(R.id.return_btn)).setImageResource(resId);
    }

    /**
     * 为标题扩展新的自定义区域
     *
     * @param layoutId 传入子View的资源ID
     */
    protected void setExtendTitleLayout(int layoutId) {
        ViewGroup extendLayout = (ViewGroup) findViewById(R.id.layout_title_ext_container);
        // The inflated view fills the extension container, and the container is then made visible.
        extendLayout.addView(LayoutInflater.from(this).inflate(layoutId, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        extendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置扩展Title的可见性
     *
     * @param visibility {@link View#setVisibility(int)} see also
     */
    protected void setExtendTitleLayoutVisibility(int visibility) {
        View v = findViewById(R.id.layout_title_ext_container);
        v.setVisibility(visibility);
    }

    /**
     * 隐藏Title标题栏
     */
    protected void setTitleLayoutGone() {
        ViewUtil.gone(this, R.id.layout_title);
    }

    /**
     * 设置背景透明以透出下层Activity内容
     */
    protected void setActivityBackgroundTransparent() {
        findViewById(R.id.layout_activity_base_root).setBackgroundColor(getResources().getColor(R.color.transparent));
    }


    /**
     * One-shot guard for the loading-completed hint. It is cleared after the first handled
     * refresh-stop broadcast and set again in initView and onDestroy.
     */
    private boolean flag = true;

    private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String clzStr = intent.getStringExtra("refreshClz");
            // A broadcast whose refreshClz names this exact class is ignored. Any other broadcast,
            // including one without refreshClz, may show the hint.
            if (!TextUtils.isEmpty(clzStr) && clzStr.equals(BaseFragmentStructureActivity.this.getClass().getCanonicalName())) {

            } else {
                try {
                    // The hint shows only when the application enables hint bars and the flag is
                    // still set; the flag is cleared after this check, and exceptions are
                    // swallowed.
                    if (MyApplication.getInstance().isShowHintTextBar) {
                        if (flag) {
                            hintTextPopBar.displayWithAnimation(titleLayout, getString(R.string.tx_loading_completed));
                        }
                    }
                    flag = false;
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected String setActionString() {
            return "action.swipe.refresh.stop";
        }
    };

    private BaseBroadcastReceiver httpRequestFailed = new BaseBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.talteza.http.request.failed".equals(action)) {
                int errorCode = intent.getIntExtra("error_code", -1);
                try {
                    // Each failed-request broadcast shows the network hint when hint bars are
                    // enabled; unlike the loading-completed hint, it has no one-shot guard.
                    if (MyApplication.getInstance().isShowHintTextBar) {
                        hintTextPopBar.displayWithAnimation(titleLayout, getString(R.string.tx_loading_failed_please_check_network));
                    }
                } catch (Exception ex) {
                }
            }
        }

        @Override
        protected String setActionString() {
            return "action.talteza.http.request.failed";
        }
    };

    private BaseBroadcastReceiver reloginSuccessReceiver = new BaseBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshActivityData();
        }

        @Override
        protected String setActionString() {
            return "action.talteza.system.relogin.success";
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregistering in onPause, so these receivers do not receive broadcasts while
        // the screen is paused.
        ReceiverUtil.registReceiver(receiver);
        ReceiverUtil.registReceiver(httpRequestFailed);
        ReceiverUtil.registReceiver(reloginSuccessReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReceiverUtil.unRegistReceiver(receiver);
        ReceiverUtil.unRegistReceiver(httpRequestFailed);
        ReceiverUtil.unRegistReceiver(reloginSuccessReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the hint bar and cancels its scheduled dismissal as the screen is destroyed.
        hintTextPopBar.dismissWithAnimation();
        hintTextPopBar.cancelDismiss();
        flag = true;

        ConnectionChangeReceiver.unregisterListenerContainer(this.getClass().getCanonicalName());
    }

    @Override
    public void onBackPressed() {
        // With finishByAnim set, back finishes through AppManager instead of the default handling,
        // then applies the close/open transition.
        if (finishByAnim) {
            AppManager.getAppManager().finishActivity();
            overridePendingTransition(R.anim.activity_finish_close, R.anim.activity_finish_open);
        } else {
            super.onBackPressed();
        }
    }
}

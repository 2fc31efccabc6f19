/*
 * Base activity that reads an optional wake-lock flag from the subclass during onCreate, registers
 * itself through BaseActivityProxy as a normal or important activity, and then calls initView
 * followed by process. The wake lock is acquired in onResume and released in onPause only when the
 * flag is not -1. finish and onDestroy give the activity back to the proxy before the framework
 * call. Helpers pass one Serializable entity between activities under the "entity" intent extra.
 */
package talteza.android.library.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import talteza.android.library.global.BaseApplication;
import talteza.android.library.utils.LogUtil;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity implements IBaseActivity {

	/** 通用屏幕唤醒锁 */
	protected PowerManager.WakeLock mWakeLock;

	/** 唤醒锁标志，-1表示不使用 */
	protected int screenWakeLock = -1;

	/** 全局Application */
	protected BaseApplication mBaseApplication;

	protected TextView titleTv;

	protected TextView leftBtn;

	protected TextView rightBtn;

	/**
	 * activity能否唤醒屏幕（不休眠状态）
	 */
	public void setScreenWakeLock(int flags) {
		// Builds the lock right away and stores the flag so onResume and onPause act on it, but
		// onCreate overwrites screenWakeLock with the no-argument hook's result.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(flags, "MyTag");
		screenWakeLock = flags;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hook's value replaces any earlier flag; the default -1 means no lock is created and
		// the resume/pause lock calls are skipped.
		screenWakeLock = setScreenWakeLock();
		if (screenWakeLock != -1) {
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(screenWakeLock, "MyTag");
		}
		// Runs before initView and process, so the proxy's theme and AppManager registration are
		// in place before the subclass builds its views.
		BaseActivityProxy.getInstance().onCreate(this, savedInstanceState, setActivityIsImportant());
		initView();
		process();
	}

	/**
	 * Subclasses return a PowerManager wake-lock flag to hold a lock while the activity is
	 * resumed; -1 disables it.
	 */
	protected int setScreenWakeLock() {
		return -1;
	}

	/*
	 * 设置当前Actvity是否是重要Activity<p> 如MainActivity是最底层Activity。
	 */
	protected boolean setActivityIsImportant() {
		// Returning true makes the proxy record the activity with addImportantActivity instead of
		// addActivity.
		return false;
	}

	@Override
	public void initView() {
	}

	@Override
	public void process() {
	}

	@Override
	public void finish() {
		// Removes the activity from AppManager before the framework finishes it; onDestroy removes
		// it again through the proxy.
		BaseActivityProxy.getInstance().finish(this);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same -1 test as onCreate, so mWakeLock is non-null whenever it is used here and
		// in onPause.
		if (screenWakeLock != -1)
			mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (screenWakeLock != -1)
			mWakeLock.release();
	}

	@Override
	protected void onDestroy() {
		BaseActivityProxy.getInstance().onDestroy(this);
		super.onDestroy();
	}

	/**
	 * 
	 * <p>
	 * Title: getBaseApplication
	 * </p>
	 * <p>
	 * Description: 返回自定义的Application
	 * </p>
	 */
	public BaseApplication getBaseApplication() {
		try {
			// If the Application is not a BaseApplication, this logs and returns null, so callers
			// must check for null.
			return (BaseApplication) super.getApplication();
		} catch (ClassCastException e) {
			LogUtil.d("项目中声明的Application需继承自[com.anhry.android.app.BaseApplication]");
			return null;
		}
	}

	/**
	 * 获取根布局
	 */
	protected View getRootView() {
		// First child of the android.R.id.content frame, which is the view given to
		// setContentView.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * 
	 * putEntity: 传进可序列化的实体类 return void
	 */
	protected void putEntity(Intent intent, Serializable entity) {
		intent.putExtra("entity", entity);
	}

	/**
	 * 
	 * getEntityFromIntent: 取出可序列化的实体类 return T
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Serializable> T getEntityFromIntent() {
		// Returns null when no "entity" extra exists; a wrong T fails with ClassCastException at
		// the caller's assignment.
		return (T) getIntent().getSerializableExtra("entity");
	}
}

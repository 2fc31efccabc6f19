/*
 * Same as the base activity but built on the support FragmentActivity, without wake-lock handling.
 * It always registers through the proxy as a non-important activity, then calls initView and then
 * process. finish and onDestroy hand the activity back to the proxy before the framework call, and
 * the entity helpers use the "entity" intent extra.
 */
package talteza.android.library.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;

import talteza.android.library.global.BaseApplication;
import talteza.android.library.utils.LogUtil;

/**
 * FragmentActivity基类
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements IBaseActivity {

	/** 全局Application */
	protected BaseApplication mBaseApplication;

	protected TextView titleTv;

	protected TextView leftBtn;

	protected TextView rightBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The two-argument proxy call means this activity is always added with addActivity; there
		// is no setActivityIsImportant hook here.
		BaseActivityProxy.getInstance().onCreate(this, savedInstanceState);
		initView();
		process();
	}

	@Override
	public void initView() {
	}

	@Override
	public void process() {
	}

	@Override
	public void finish() {
		// Removes the activity from AppManager before the framework finish; onDestroy repeats the
		// removal.
		BaseActivityProxy.getInstance().finish(this);
		super.finish();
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
			// Logs and returns null when the Application is not a BaseApplication, so callers must
			// check for null.
			return (BaseApplication) super.getApplication();
		} catch (ClassCastException e) {
			LogUtil.d("建议项目中声明的Application继承自[com.anhry.android.app.BaseApplication]");
			return null;
		}
	}

	/**
	 * 获取根布局
	 */
	protected View getRootView() {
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
		// Returns null if the "entity" extra is absent; a mismatched T surfaces as
		// ClassCastException at the caller.
		return (T) getIntent().getSerializableExtra("entity");
	}

	/**
	 * 获取当前Activity的名字
	 */
	protected String getActivityName(){
		// The same canonical-name string the proxy uses as the ConnectionChangeReceiver key; it is
		// null for anonymous or local classes.
		return this.getClass().getCanonicalName();
	}
}

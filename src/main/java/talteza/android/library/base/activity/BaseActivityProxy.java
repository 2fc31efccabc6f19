/*
 * Eagerly created singleton shared by the base activities. Its onCreate applies a translucent
 * no-title theme, registers a listener container with ConnectionChangeReceiver under the
 * activity's canonical class name, and adds the activity to AppManager's normal or important list.
 * finish removes the activity from AppManager, and onDestroy unregisters the container and removes
 * the activity again.
 */
package talteza.android.library.base.activity;

import android.app.Activity;
import android.os.Bundle;

import talteza.android.library.global.AppManager;
import talteza.android.library.receiver.ConnectionChangeReceiver;

/**
 * Activity代理（用于实现类的代理）
 */
public class BaseActivityProxy {

	public static BaseActivityProxy getInstance() {
		return mBaseActivityProxy;
	}

	private static BaseActivityProxy mBaseActivityProxy = new BaseActivityProxy();

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		// The two-argument form always registers the activity as not important.
		onCreate(activity, savedInstanceState, false);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState,
			boolean isImportant) {
		activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		// The key is the class name, so onDestroy unregisters with the same string.
		ConnectionChangeReceiver.registerListenerContainer(activity.getClass()
				.getCanonicalName());
		if (!isImportant) {
			AppManager.getAppManager().addActivity(activity);
		} else {
			AppManager.getAppManager().addImportantActivity(activity);
		}
	}

	public void finish(Activity activity) {
		AppManager.getAppManager().removeActivity(activity);
	}

	protected void onDestroy(Activity activity) {
		ConnectionChangeReceiver.unregisterListenerContainer(activity.getClass()
				.getCanonicalName());
		AppManager.getAppManager().removeActivity(activity);
	}
}

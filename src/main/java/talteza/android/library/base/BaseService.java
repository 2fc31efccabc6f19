/*
 * Base bound service: each bind calls the subclass hook onBindService and hands the client a new
 * ServiceBinder. The binder's getServiceInstance returns the service object so the client can call
 * it directly. The getCanBackApplicationPendingIntent overloads build a PendingIntent through
 * IntentUtil, and by default they target NotificationReturnActivity.
 */
package talteza.android.library.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import talteza.android.library.base.activity.NotificationReturnActivity;
import talteza.android.library.utils.IntentUtil;

public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		onBindService(intent);
		// A fresh binder is created for each bind, and each one exposes the same service instance.
		return new ServiceBinder();
	}
	
	public class ServiceBinder extends Binder {
		
		public BaseService getServiceInstance() {
			return BaseService.this;
		}
	}
	
	protected PendingIntent getCanBackApplicationPendingIntent() {
		return getCanBackApplicationPendingIntent(NotificationReturnActivity.class);
	}
	
	protected PendingIntent getCanBackApplicationPendingIntent(Class<? extends Activity> activity) {
		return getCanBackApplicationPendingIntent(activity, null);
	}
	
	protected PendingIntent getCanBackApplicationPendingIntent(Intent intent) {
		return getCanBackApplicationPendingIntent(null, intent);
	}
	
	protected PendingIntent getCanBackApplicationPendingIntent(Class<? extends Activity> activity, Intent intent) {
		// A supplied intent is used as it is and the activity class is ignored. Otherwise an
		// intent for the given activity is built.
		if (intent == null) {
			intent = new Intent(this, activity);
		}
		return IntentUtil.getCanBackApplicationPendingIntent(this, intent);
	}
	
	/**
	 * bindService(Intent service, ServiceConnection conn, int flags) 使用时回调执行的方法
	 * @param intent
	 */
	public abstract void onBindService(Intent intent);
}

package talteza.android.library.base;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import talteza.android.library.base.activity.NotificationReturnActivity;

public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		onBindService(intent);
		// Each bind returns a new binder. getServiceInstance hands back this object directly,
		// which only works for clients in the same process.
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
		if (intent == null) {
			intent = new Intent(this, activity);
		}
		// NEW_TASK is needed to start an activity from a service context. SINGLE_TOP reuses the
		// activity if it is already on top. The passed intent is modified in place.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT: intents that are filter-equal share one
		// PendingIntent, and the newest extras replace older ones.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	/**
	 * bindService(Intent service, ServiceConnection conn, int flags) 使用时回调执行的方法
	 * @param intent
	 */
	public abstract void onBindService(Intent intent);
}

/*
 * Started service that returns START_STICKY from every onStartCommand and runs the subclass hook
 * onStartStickyService only on the first start of this instance.
 */
package talteza.android.library.base;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseStickyService extends BaseService {
	
	private AtomicBoolean onStarted = new AtomicBoolean(false);
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//原子地切换启动状态，保证onStartStickyService只执行一次
		if (!onStarted.compareAndSet(false, true)) {
			// Later start requests end here and still return START_STICKY.
			return START_STICKY;
		} else {
			onStartStickyService(intent, flags, startId);
		}
		return START_STICKY;
	}
	
	/**
	 * 以startService方式启动时，首次回调onStartCommand(Intent intent, int flags, int startId)时执行的方法
	 * @param intent
	 * @param flags
	 * @param startId
	 */
	protected abstract void onStartStickyService(Intent intent, int flags, int startId);
}

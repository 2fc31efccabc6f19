/*
 * Keeps a static registry of listener lists keyed by container name and, on each connectivity
 * broadcast, stores the network state in BaseApplication.netAvailable and calls every listener in
 * every container. A container must be registered before listeners can be added to it.
 */
package talteza.android.library.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import talteza.android.library.global.BaseApplication;
import talteza.android.library.utils.NetStatusUtil;

/**
 * 网络状况变化广播接收器
 */
public class ConnectionChangeReceiver extends BaseBroadcastReceiver {

	/**
	 * Static, so shared by all receiver instances; a plain HashMap with no synchronization.
	 */
	private static HashMap<String, List<IConnectionChangeListener>> netListeners = new HashMap<String, List<IConnectionChangeListener>>();

	public static void registerListenerContainer(String containName) {
		List<IConnectionChangeListener> listenerList = netListeners.get(containName);
		if (listenerList == null) {
			netListeners.put(containName, new ArrayList<IConnectionChangeListener>());
		}
	}

	/**
	 * Only empties the list and keeps the key, so later addListener calls with that name still
	 * succeed without registering again.
	 */
	public static void unregisterListenerContainer(String containName) {
		List<IConnectionChangeListener> listenerList = netListeners.get(containName);
		if (listenerList != null) {
			listenerList.clear();
		}
	}

	/**
	 * Keys by the activity's canonical class name, so it only works if registerListenerContainer
	 * was called with that same name.
	 */
	public static void addListener(Activity listenContainer, IConnectionChangeListener listener) {
		addListener(listenContainer.getClass().getCanonicalName(), listener);
	}

	public static void addListener(String formName, IConnectionChangeListener listener) {
		List<IConnectionChangeListener> listenerList = netListeners.get(formName);
		if (listenerList != null) {
			listenerList.add(listener);
		} else {
			LogUtils.e("添加网络监听失败");
		}
	}

	private static void notifyListeners(boolean isAvailable) {
		Iterator<List<IConnectionChangeListener>> iteratorList = netListeners.values().iterator();

		// Containers are visited in HashMap order, not in registration order.
		while (iteratorList.hasNext()) {
			List<IConnectionChangeListener> listenerList = iteratorList.next();
			Iterator<IConnectionChangeListener> iteratorListener = listenerList.iterator();
			while (iteratorListener.hasNext()) {
				iteratorListener.next().onConnectionChanged(isAvailable);
			}

		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state is stored before notifying, so listeners reading BaseApplication.netAvailable
		// see the new value.
		BaseApplication.netAvailable = NetStatusUtil.NetState(context);
		notifyListeners(BaseApplication.netAvailable);
	}

	@Override
	protected String setActionString() {
		return ConnectivityManager.CONNECTIVITY_ACTION;
	}
}

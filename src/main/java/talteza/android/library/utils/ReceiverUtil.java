/*
 * Registers broadcast receivers for a single action and records each one with the Context it was
 * registered on. Unregistering, singly or all at once, goes through that record. The record keeps
 * a receiver from being registered twice and lets unregistering find the right Context. All
 * changes to the shared static map happen in synchronized methods.
 */
package talteza.android.library.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.receiver.BaseBroadcastReceiver;

/**
 * 动态注册/注销广播接收器，并记录已注册的接收器，退出时可全部注销
 */
public final class ReceiverUtil {

	/** 接收器 -> 注册它的Context */
	private static final Map<BroadcastReceiver, Context> registered = new HashMap<BroadcastReceiver, Context>();

	private ReceiverUtil() {
	}

	/** 在全局Application上注册，action取自接收器的getAction() */
	public static void registReceiver(BaseBroadcastReceiver r) {
		// The overloads without a Context register on the application instance, so the
		// registration is not tied to any Activity.
		regist(BasicApplication.getInstance(), r.getAction(), r);
	}

	/** 在给定的Context（如Activity）上注册 */
	public static void registReceiver(Context c, BaseBroadcastReceiver r) {
		regist(c, r.getAction(), r);
	}

	public static void registReceiver(String action, BroadcastReceiver r) {
		regist(BasicApplication.getInstance(), action, r);
	}

	private static synchronized void regist(Context c, String action, BroadcastReceiver r) {
		// A receiver already in the map is ignored, so repeated calls register it once.
		if (r == null || registered.containsKey(r)) return;
		c.registerReceiver(r, new IntentFilter(action));
		registered.put(r, c);
	}

	/** 注销接收器，未注册时什么也不做 */
	public static synchronized void unRegistReceiver(BroadcastReceiver r) {
		// Removing from the map first returns the Context recorded at registration, and null means
		// nothing is registered.
		Context c = registered.remove(r);
		if (c != null) {
			unregist(c, r);
		}
	}

	public static void unRegistReceiver(Context c, BaseBroadcastReceiver r) {
		// The receiver is unregistered from the Context recorded at registration; the Context
		// argument is not used.
		unRegistReceiver(r);
	}

	public static synchronized void unRegistAllReceivers() {
		for (Map.Entry<BroadcastReceiver, Context> e : registered.entrySet()) {
			unregist(e.getValue(), e.getKey());
		}
		// Clearing after the loop, not inside it, avoids changing the map while iterating over it.
		registered.clear();
	}

	private static void unregist(Context c, BroadcastReceiver r) {
		try {
			// An IllegalArgumentException, thrown when the Context no longer holds the receiver,
			// is logged and swallowed.
			c.unregisterReceiver(r);
		} catch (IllegalArgumentException e) {
			LogUtil.d("注销广播接收器失败：" + r, e);
		}
	}
}

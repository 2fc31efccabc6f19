/*
 * Base receiver whose subclasses supply one action string; getAction simply forwards to that
 * subclass method.
 */
package talteza.android.library.receiver;

import android.content.BroadcastReceiver;

/**
 * 广播接收者基类：子类给出要接收的action，注册时用作IntentFilter
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	protected abstract String setActionString();

	public String getAction() {
		return setActionString();
	}
}

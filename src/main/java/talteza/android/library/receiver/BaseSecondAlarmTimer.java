/*
 * Abstract receiver that counts alarm broadcasts and calls onHeartbeat on every interval-th one,
 * taking the interval from the subclass's setInterval in the constructor. start registers it
 * through ReceiverUtil only when not already running, and cancel unregisters it.
 */
package talteza.android.library.receiver;

import android.content.Context;
import android.content.Intent;

import talteza.android.library.utils.ReceiverUtil;

public abstract class BaseSecondAlarmTimer extends BaseBroadcastReceiver {
	/**
	 * 计数器
	 */
	protected int count;
	/**
	 * 间隔
	 */
	protected int interval;
	/**
	 * 是否已启动
	 */
	protected boolean running = false;

	public BaseSecondAlarmTimer() {
		super();
		this.interval = setInterval();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("action.system.application.alarm".equals(intent.getAction())) {
			// An interval of 0 fires on every broadcast and skips the modulo by zero. With
			// interval 3 the heartbeat runs at counts 0, 3 and 6, so on the first, fourth and
			// seventh alarm. count is not reset by cancel.
			if (interval == 0 || (count % interval == 0)) {
				onHeartbeat(intent);
				++count;
			} else {
				++count;
			}
		}
	}

	public synchronized void start() {
		if (running) {
			return;
		}

		ReceiverUtil.registReceiver(this);

		running = true;
	}

	public synchronized void cancel() {

		ReceiverUtil.unRegistReceiver(this);

		running = false;
	}

	@Override
	protected String setActionString() {
		return "action.system.application.alarm";
	}

	/**
	 * 心跳动作
	 */
	public abstract void onHeartbeat(Intent intent);

	/**
	 * 间隔
	 */
	protected abstract int setInterval();
}

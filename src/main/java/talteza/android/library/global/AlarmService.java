/*
 * Runs a once-per-second broadcast timer for as long as the service is alive. Each start command
 * starts a java.util.Timer that broadcasts the "action.system.application.alarm" intent, stamped
 * with the current time under "beginTime". Destroying the service stops the timer. startAlarm and
 * stopAlarm are synchronized and share the alarmBegin flag, so repeated starts add no second timer
 * and a stop without a start only logs.
 */
package talteza.android.library.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;
import java.util.TimerTask;

import talteza.android.library.base.BaseService;
import talteza.android.library.utils.LogUtil;

/**
 * <p>文件名称：AlarmService.java</p>
 * <p>文件描述：标准化的定时服务使用类</p>
 */
public class AlarmService extends BaseService {

	/**
	 * 是否已经开始
	 */
	private boolean alarmBegin = false;

	/**
	 * 定时器对象
	 */
	private Timer alarmTimer;

	/**
	 * 定时器任务对象
	 */
	private TimerTask alarmTimerTask;

	@Override
	public void onBindService(Intent intent) {

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startAlarm(); //启动定时器
		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * 启动定时器
	 */
	public void startAlarm() {
		startAlarm(1 * 1000); //1s
	}

	/**
	 * 启动定时器
	 *
	 * @param delayTime
	 *            未使用，定时间隔固定为1秒
	 */
	public synchronized void startAlarm(int delayTime) {
		// onStartCommand calls this on every start, so this guard is what keeps a second start
		// from creating a second timer and doubling the broadcasts.
		if (alarmBegin) { //判定时器是否已经开启,true_已开启,false_没有开启
			return;
		}

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent RTC_BROADCAST = new Intent("action.system.application.alarm");
		// For cancel to match, the PendingIntent is built with the same action and request code 0;
		// intent matching ignores extras, so "beginTime" plays no part.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, RTC_BROADCAST, 0);

		//取消AlarmManager中可能残留的广播任务，定时功能改由Timer实现
		am.cancel(pi);

		alarmTimer = new Timer();
		alarmTimerTask = new TimerTask() {
			@Override
			public void run() {
				Intent RTC_BROADCAST = new Intent(
						"action.system.application.alarm");
				RTC_BROADCAST.putExtra("beginTime", System.currentTimeMillis());
				AlarmService.this.sendBroadcast(RTC_BROADCAST);
			}
		};
		// A delay of 0 fires the first broadcast at once, then every 1000 ms on the Timer's own
		// background thread, not the main thread.
		alarmTimer.schedule(alarmTimerTask, 0, 1000L);
		alarmBegin = true; //改变全局定时器状态

		LogUtil.d("\u5e94\u7528\u5168\u5c40\u5b9a\u65f6\u5668\u5f00\u542f...");
	}

	/**
	 * 关闭定时器
	 */
	public synchronized void stopAlarm() {
		if (alarmBegin) { //判定时器是否已经开启

			//timer执行取消
			if (alarmTimer != null) {
				//purge函数的作用是从队列中移除所有已经取消的任务
				alarmTimer.cancel();
				alarmTimer.purge();
				alarmTimer = null;
				alarmTimerTask = null;
			}
			//改变全局定时器状态
			alarmBegin = false;

			LogUtil.d("\u5e94\u7528\u5168\u5c40\u5b9a\u65f6\u5668\u5173\u95ed...");
		} else {
			LogUtil.d("\u5b9a\u65f6\u5668\u6ca1\u6709\u5f00\u59cb\uff0c\u5374\u8c03\u7528\u4e86\u505c\u6b62");
		}
	}

	@Override
	public void onDestroy() {
		// Stopping first keeps the timer thread from outliving the service and broadcasting after
		// destruction.
		stopAlarm(); //定时器使用完成之后，必须先关闭
		super.onDestroy();
	}
}

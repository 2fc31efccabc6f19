/*
 * Floating debug view that shows the current download speed, refreshed by a second-based alarm
 * timer. show displays the DraggableSuspendLayout and starts the timer; dismiss hides it and
 * cancels the timer. Each heartbeat rebuilds the text from NetStatusUtil's speed plus any appended
 * string. A tap can open a chosen activity.
 */
package talteza.android.library.function.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteza.android.library.R;

import talteza.android.library.receiver.BaseSecondAlarmTimer;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.NetStatusUtil;
import talteza.android.library.view.draggableview.DraggableSuspendLayout;

/**
 * 本类用于显示一个简单的输出内容的悬浮图标
 * 以下第一行为流量真实数据，第二行为追加的内容
 * <pre>
 * 下行流量：2 KB/s 今日流量：75.6M
 * <span style="color:#C01414;">E0</span>：<span style="color:#C01414;">用户登录!!!</span>
 * </pre>
 */
public class RealTimeTrafficView {
	Context ctx;
	String appendStr;
	DraggableSuspendLayout dsl;
	private TextView tv;
	Class<? extends Activity> onClickStartActivity;
	/**
	 * Every heartbeat calls refreshDisplay, and the timer only runs between show and dismiss.
	 */
	BaseSecondAlarmTimer secondTimer = new BaseSecondAlarmTimer() {
		@Override
		public void onHeartbeat(Intent intent) {
			refreshDisplay();
		}

		@Override
		protected int setInterval() {
			return 0;
		}
	};

	public RealTimeTrafficView(Context ctx) {
		this.ctx = ctx;
		dsl = new DraggableSuspendLayout(ctx);
		View v = LayoutInflater.from(ctx).inflate(R.layout.layout_debug_view, null);
		dsl.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv = (TextView) dsl.findViewById(R.id.tv);
	}

	public void show() {
		dsl.show();
		secondTimer.start();
	}

	public void dismiss() {
		dsl.dismiss();
		secondTimer.cancel();
	}

	public boolean isShowing() {
		return dsl.isShow();
	}

	private void refreshDisplay() {
		// The text is rebuilt from scratch on each tick: with speed 2 and no appended string it
		// reads the label, then 2 KB/s.
		long speed = NetStatusUtil.getCurrentSpeedKB(ctx);
		StringBuilder sb = new StringBuilder();
		sb.append("下行流量：");
		sb.append(speed);
		sb.append(" KB/s");
		// Null and empty strings are both skipped. A set string is concatenated directly after the
		// unit, with no separator.
		if (!TextUtils.isEmpty(appendStr)) {
			sb.append(appendStr);
		}
		tv.setText(sb.toString());
	}

	/** 标记追加的字符串 */
	public void setAppend(String appendString) {
		// Read on the next heartbeat, not shown immediately.
		appendStr = appendString;
	}

	/** 清空追加的字符串 */
	public void clearAppend() {
		appendStr = null;
	}

	/** 设置点击悬浮窗事件 */
	public void setOnClickStartActivity(Class<? extends Activity> onClickStartActivity) {
		this.onClickStartActivity = onClickStartActivity;
		dsl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtil.isAction(v.getContext())) {
					Intent intent = new Intent(v.getContext(), RealTimeTrafficView.this.onClickStartActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
				}
			}
		});
	}
}

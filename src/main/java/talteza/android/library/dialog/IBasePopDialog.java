package talteza.android.library.dialog;

import android.view.View;

import talteza.android.library.utils.timer.CountDownTimer;

/**
 * 设置弹窗类的基类参数
 */
public interface IBasePopDialog {
	/**
	 * 设置弹窗的布局id
	 * 
	 * @return
	 */
	int setContentLayout();

	/**
	 * 初始化View设置Listener
	 * 
	 * @param layout
	 */
	void initView(View layout);

	/**
	 * dismiss窗口
	 */
	void dismiss();

	/**
	 * 居中显示
	 */
	void showAtScreenCenter();
	
	/**
	 * 居中显示 指定时长倒数
	 * @param time 		倒计数，单位：s
	 * @param callback	具体操作
	 */
	void showAtScreenCenterWithTimer(int time, CountDownTimer.CountDownCallback callback);
}

package talteza.android.library.view.slideitemview;

import android.view.View;

/**
 * ListView Item滑动状态监听
 */
public interface OnSlideListener {
	
	/** 监听滑动的常量：关 */
	public static final int SLIDE_STATUS_OFF = 0;
	/** 监听滑动的常量：开始滑动 */
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	/** 监听滑动的常量：开 */
	public static final int SLIDE_STATUS_ON = 2;
	
	/** 
	 * @param view current SlideView 
	 * @param status SLIDE_STATUS_ON, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_OFF 
	 */
	public void onSlide(View view, int status);
	
}

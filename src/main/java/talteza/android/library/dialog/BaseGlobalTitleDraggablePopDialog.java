/*
 * Wraps subclass content in a titled container: dragging the title strip moves the window, and the
 * close button dismisses it. The container size is either the pixel values passed in or a default
 * that follows screen orientation.
 */
package talteza.android.library.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talteza.android.library.R;

/**
 * 带标题栏的悬浮窗：按住标题栏拖动，右上角按钮关闭；内容填满容器，容器大小随屏幕方向变化
 */
public abstract class BaseGlobalTitleDraggablePopDialog extends BaseGlobalPopDialog {
	private View container;

	public BaseGlobalTitleDraggablePopDialog(Context context) {
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * @param width  容器宽度（像素），MATCH_PARENT 时使用默认大小
	 * @param height 容器高度（像素），MATCH_PARENT 时使用默认大小
	 */
	public BaseGlobalTitleDraggablePopDialog(Context context, int width, int height) {
		// The outer window wraps its content, so the container's size decides the window size.
		super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Turns off whole-window dragging; touches on the drag strip are forwarded to dragWith
		// instead.
		dsl.setCanDrag(false);
		// Both values must be positive. MATCH_PARENT (-1) or WRAP_CONTENT (-2) in either one falls
		// back to the default size.
		if (width > 0 && height > 0) {
			setContainerSize(width, height);
		} else {
			setContainerWidthHeight(context.getResources().getConfiguration().orientation);
		}
	}

	@Override
	View createContentView(View content) {
		// Runs from the superclass constructor, so container is assigned before this class's
		// constructor body uses it, and the field has no initializer that would reset it
		// afterwards.
		container = LayoutInflater.from(mContext).inflate(R.layout.layout_title_draggable_float_container, dsl, false);
		((ViewGroup) container.findViewById(R.id.layout_container)).addView(content,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.findViewById(R.id.layout_drag_place).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dsl.dragWith(event);
				// Returning true consumes the whole gesture, so the move events keep arriving.
				return true;
			}
		});
		container.findViewById(R.id.btn_x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return container;
	}

	/**
	 * 按屏幕方向设置容器大小：横屏 drag_window_width x drag_window_height，竖屏宽高互换
	 */
	public void setContainerWidthHeight(int orientation) {
		int w = mContext.getResources().getDimensionPixelSize(R.dimen.drag_window_width);
		int h = mContext.getResources().getDimensionPixelSize(R.dimen.drag_window_height);
		// Example: width 400 and height 300 give 300x400 in portrait and 400x300 otherwise.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContainerSize(h, w);
		} else {
			setContainerSize(w, h);
		}
	}

	private void setContainerSize(int width, int height) {
		// Inflating with dsl as the parent gave container layout params, so lp is not null here.
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		lp.width = width;
		lp.height = height;
		container.setLayoutParams(lp);
	}
}

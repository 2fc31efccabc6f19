/*
 * Builds a floating popup inside a DraggableSuspendLayout. The constructor sets the window flags
 * and size, inflates the subclass layout, lets createContentView wrap it, adds the result and
 * calls initView. Showing and dismissing go through dsl. A countdown from
 * showAtScreenCenterWithTimer is stopped on dismiss or when a new one starts, and it uses
 * BasePopDialog's shared timer helper.
 */
package talteza.android.library.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import talteza.android.library.utils.timer.CountDownTimer;
import talteza.android.library.view.draggableview.DraggableSuspendLayout;
import talteza.android.library.view.draggableview.OnDragLayoutDismissListener;

/**
 * 悬浮在所有界面之上的弹窗基类（可在Service中使用），内容放在可拖动的dsl中
 */
public abstract class BaseGlobalPopDialog implements IBasePopDialog {
	protected Context mContext;
	protected View rootView;
	protected DraggableSuspendLayout dsl;
	private CountDownTimer timer;

	public BaseGlobalPopDialog(Context context, int width, int height) {
		mContext = context;
		dsl = new DraggableSuspendLayout(context);
		// 弹窗需要输入和返回键，可获得焦点
		dsl.setFlag(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dsl.setWindowSize(width, height);
		// createContentView and initView are overridable and run during this constructor, before
		// any subclass field initializers run.
		rootView = createContentView(LayoutInflater.from(context).inflate(setContentLayout(), dsl, false));
		dsl.addView(rootView, width, height);
		initView(rootView);
	}

	/**
	 * 子类可为内容加外框，返回加入dsl的View
	 */
	View createContentView(View content) {
		return content;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public void showAtScreenCenter() {
		// The guard stops a second call from showing the layout twice.
		if (!dsl.isShow()) {
			dsl.showAtCenter();
		}
	}

	@Override
	public void showAtScreenCenterWithTimer(int time, CountDownTimer.CountDownCallback callback) {
		showAtScreenCenter();
		// Stops any running countdown so that two timers never both dismiss this dialog.
		if (timer != null) {
			timer.stop();
		}
		timer = BasePopDialog.startTimer(this, time, callback);
	}

	@Override
	public void dismiss() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		dsl.dismiss();
	}

	public boolean isShow() {
		return dsl.isShow();
	}

	public void setOnDismissListener(OnDragLayoutDismissListener l) {
		dsl.setOnDismissListener(l);
	}
}

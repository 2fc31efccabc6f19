/*
 * Callback interface with one no-argument method, onDismiss, which fires when the floating layout
 * is closed.
 */
package talteza.android.library.view.draggableview;

/**
 * 悬浮布局关闭时的回调
 */
public interface OnDragLayoutDismissListener {
	void onDismiss();
}

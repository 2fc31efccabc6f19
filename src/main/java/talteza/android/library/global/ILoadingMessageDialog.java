/*
 * Loading indicator that can also show a text message while it is visible.
 */
package talteza.android.library.global;

/**
 * 可显示提示文字的加载框
 */
public interface ILoadingMessageDialog extends ILoadingDialog {
	void setLoadingMessage(String message);
}

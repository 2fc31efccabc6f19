/*
 * Contract for a loading indicator that request helpers show before a request starts and hide when
 * it ends.
 */
package talteza.android.library.global;

/**
 * 加载框：请求开始时显示，结束时关闭
 */
public interface ILoadingDialog {
	void startLoadingDialog();

	void stopLoadingDialog();
}

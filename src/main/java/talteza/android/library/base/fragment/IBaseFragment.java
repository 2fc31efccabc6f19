/*
 * Three hooks for a fragment base: a layout resource id, view setup on the inflated root, and then
 * data handling.
 */
package talteza.android.library.base.fragment;

import android.view.View;

/**
 * Fragment的初始化步骤：布局id、初始化View、处理数据
 */
public interface IBaseFragment {
	int setLayoutId();

	void initView(View rootView);

	void process();
}

/*
 * Two no-argument hooks that an Activity base class can call in sequence.
 */
package talteza.android.library.base.activity;

/**
 * Activity的初始化步骤：onCreate中先initView再process
 */
public interface IBaseActivity {
	void initView();

	void process();
}

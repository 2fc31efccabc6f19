/*
 * Base fragment that reaches the Vidyo native interface through its host activity's Application,
 * which must be a BaseVidyoApplication.
 */
package com.talteza.android.framework.vidyo.core;

import talteza.android.library.base.fragment.BaseFragment;

public abstract class BaseVidyoFragment extends BaseFragment{

	public BaseVidyoApplication getVidyoApplication() {
		return (BaseVidyoApplication) getActivity().getApplication();
	}

	public ICoreInterface<Long> getVidyoInterface() {
		return getVidyoApplication().getNativeInterface();
	}
}

/*
 * Fragment base that inflates the layout returned by setLayoutId, hands the root to initView, and
 * then runs process on every onStart. attach records whether the fragment sits between onAttach
 * and onDetach. The entity helpers read from the host activity's intent under the "entity" and
 * "listEntity" keys.
 */
package talteza.android.library.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

/**
 * Fragment基类
 * 
 */
public abstract class BaseFragment extends Fragment implements IBaseFragment {

	protected View rootView;
	
	protected boolean attach = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(setLayoutId(), container, false);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every onStart, after the view exists, so process repeats each time the fragment
		// starts again.
		process();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays true until onDetach, letting subclasses check it before relying on getActivity.
		attach = true;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		attach = false;
	}

	/**
	 * 
	* putEntity: 传进可序列化的实体类
	* return void
	 */
	protected void putEntity(Intent intent,Serializable entity) {
		intent.putExtra("entity", entity);
	}
	/**
	 * 
	* getEntityFromIntent: 取出可序列化的实体类
	* return T
	 */
	protected <T> T getEntityFromIntent() {
		// Reads the host activity's intent, not the fragment arguments; getActivity is null while
		// detached.
		return (T) getActivity().getIntent().getSerializableExtra("entity");
	}
	protected void putListEntity(Intent intent,Serializable entity) {
		// Uses a separate "listEntity" key, so it does not clash with putEntity; pass a
		// Serializable List such as ArrayList so getListEntityFromIntent's cast holds.
		intent.putExtra("listEntity", entity);
	}
	/**
	 * 
	* getListEntityFromIntent: 取List<T>集合的实体类
	* return List<T>
	 */
	protected <T> List<T> getListEntityFromIntent() {
		return (List<T>) getActivity().getIntent().getSerializableExtra("listEntity");
	}

	@Override
	public void process() {
	}
}

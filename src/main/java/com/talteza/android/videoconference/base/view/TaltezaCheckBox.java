/*
 * Multi-state toggle built on a TextView: it holds parallel arrays of state values and drawable
 * resources plus a current index. Each click advances the index cyclically, redraws and notifies
 * the listeners. The DrawableSite given to initButtons decides where the current drawable appears:
 * as the background with centered text, or as a compound drawable on one side. initButtons must
 * run before any other state method, because drawing and clicking read the arrays and the site it
 * stores.
 */
package com.talteza.android.videoconference.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import talteza.android.library.function.TaltezaException;

public class TaltezaCheckBox extends TextView {
	
	public interface OnCheckedChangeListener{
		void onCheckedChanged(View v, boolean isChecked);
	}
	
	public interface OnStateChangeListener{
		void onStateChanged(View v,int state);
	}
	
	/**
	 * Each constant calls back into the view to place drawables[curIndex]; the side variants pass
	 * 0 for the other three sides, which clears them.
	 */
	public enum DrawableSite{
		Default{
			@Override
			public void setDrawable(TaltezaCheckBox instance) {
				instance.setGravity(Gravity.CENTER);
				instance.setDrawable();
			}
		},
		Left{
			@Override
			public void setDrawable(TaltezaCheckBox instance) {
				instance.setCompoundDrawablesLeft();
			}
		},
		Top{
			@Override
			public void setDrawable(TaltezaCheckBox instance) {
				instance.setCompoundDrawablesTop();
			}
		},
		Right{
			@Override
			public void setDrawable(TaltezaCheckBox instance) {
				instance.setCompoundDrawablesRight();
			}
		},
		Bottom{
			@Override
			public void setDrawable(TaltezaCheckBox instance) {
				instance.setCompoundDrawablesBottom();
			}
		};
		
		public abstract void setDrawable(TaltezaCheckBox instance);
	}
	
	private int[] drawables;
	private int[] states;
	private int curIndex = 0;
	private DrawableSite mDrawableSite;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private OnStateChangeListener mOnStateChangeListener;
	
	public TaltezaCheckBox(Context context) {
		super(context);
	}
	
	public TaltezaCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TaltezaCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initButtons(int[] states,int[] drawables){
		initButtons(states, drawables, DrawableSite.Default);
	}
	
	public void initButtons(int[] states,int[] drawables,DrawableSite site){
		// The two arrays are matched by position, so state i is drawn with drawables[i].
		if( states.length != drawables.length ){
			throw new TaltezaException("状态图与状态标示的数量必须一致");
		}
		
		this.drawables = drawables;
		this.states = states;
		this.mDrawableSite = site;
		mDrawableSite.setDrawable(this);
		setOnClickListener(onClick);
	}
	
	/** 设置当前状态的索引并刷新图片 */
	public void setStateDrawableWithIndex(int index){
		// Does not notify listeners; index must lie within the bounds of the arrays.
		this.curIndex = index;
		mDrawableSite.setDrawable(this);
	}
	
	public void setStateDrawable(int state){
		int index = 0;
		// Finds the first position holding the value; an unknown state falls back to index 0.
		for( int i = 0 ; i < states.length ; i ++ ){
			if( states[i] == state){
				index = i;
				break;
			}
		}
		setStateDrawableWithIndex(index);
	}
	
	public void setDrawable(){
		setBackgroundResource(drawables[curIndex]);
	}
	
	public void setCompoundDrawablesLeft(){
		setCompoundDrawablesWithIntrinsicBounds(drawables[curIndex], 0, 0, 0);
	}
	
	public void setCompoundDrawablesTop(){
		setCompoundDrawablesWithIntrinsicBounds(0, drawables[curIndex], 0, 0);
	}
	
	public void setCompoundDrawablesRight(){
		setCompoundDrawablesWithIntrinsicBounds(0, 0,  drawables[curIndex], 0);
	}
	
	public void setCompoundDrawablesBottom(){
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawables[curIndex]);
	}
	
	private OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Wraps to the start, e.g. with three states index 2 becomes 0.
			curIndex = (curIndex + 1) % states.length;
			mDrawableSite.setDrawable(TaltezaCheckBox.this);
			//选中状态下返回true
			if( mOnCheckedChangeListener != null ){
				// Index 0 counts as checked, so the first entry of both arrays is the checked
				// state.
				mOnCheckedChangeListener.onCheckedChanged(v, curIndex == 0);
			}
			if( mOnStateChangeListener != null ){
				// Receives the state value at the new index, not the index itself.
				mOnStateChangeListener.onStateChanged(v, states[curIndex]);
			}
		}
	};
	
	public void setOnCheckChangeListener(
			OnCheckedChangeListener mOnCheckedChangeListener) {
		this.mOnCheckedChangeListener = mOnCheckedChangeListener;
	}
	
	public void setOnStateChangeListener(
			OnStateChangeListener mOnStateChangeListener) {
		this.mOnStateChangeListener = mOnStateChangeListener;
	}
}

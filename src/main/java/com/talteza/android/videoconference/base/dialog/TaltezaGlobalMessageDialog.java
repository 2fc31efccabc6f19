/*
 * Builds a global pop-up message dialog through chained setters on one layout. initView looks up
 * the views and hides the title, the bottom bar and the right button; setTitle, setContentText,
 * setContentView and the button setters then show only what they fill, and each returns this for
 * chaining. The right button depends on the left one: setRightBtn does nothing unless setLeftBtn
 * ran first, and setBottomBtn and showCancelBtn both respect that order. The setters use the views
 * found in initView or rootView, so they need initView to have run.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.dialog.BaseGlobalPopDialog;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

public class TaltezaGlobalMessageDialog extends BaseGlobalPopDialog {

	private TextView tvTitle;
	private ViewGroup viewContainer;
	private Button btnLeft;
	private Button btnRight;
	private View verticalDivider;
	private ViewGroup layoutBottom;

	/**
	 * Set when setLeftBtn runs and never cleared; setRightBtn checks it to keep the
	 * left-before-right order.
	 */
	private boolean isSetLeftBtn = false;

	public TaltezaGlobalMessageDialog(Context context) {
		super(context, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public TaltezaGlobalMessageDialog(Context context, int width, int height) {
		super(context, width, height);
	}

	@Override
	public int setContentLayout() {
		return R.layout.layout_dialog_message;
	}

	@Override
	public void initView(View rootView) {
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		// The tag counts title taps. Every tenth tap (10, 20, ...) dismisses the dialog. The title
		// starts hidden until setTitle shows it.
		tvTitle.setTag(0);
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int times = (int) view.getTag();
				times++;
				if (times % 10 == 0) {
					dismiss();
				}
				view.setTag(times);
			}
		});
		viewContainer = (ViewGroup) rootView
				.findViewById(R.id.layout_dialog_message_layout_container);
		layoutBottom = (ViewGroup) rootView.findViewById(R.id.layout_bottom);
		btnLeft = (Button) rootView.findViewById(R.id.btn_left);
		btnRight = (Button) rootView.findViewById(R.id.btn_right);
		verticalDivider = rootView
				.findViewById(R.id.view_bottom_vertical_divider);

		// 设置默认
		tvTitle.setVisibility(View.GONE);
		// setLeftBtn later shows the bottom bar again, and setRightBtn shows the right button and
		// the divider.
		layoutBottom.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
	}

	/**
	 * 设置对话框标题
	 * 
	 * @param title
	 */
	public TaltezaGlobalMessageDialog setTitle(String title) {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
		return this;
	}

	/**
	 * 添加视图
	 * 
	 * @param contentView
	 */
	public TaltezaGlobalMessageDialog setContentView(View contentView) {
		// 添加到container中
		viewContainer.addView(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Each call adds another child filling the container; earlier views stay in place, and
		// nothing is replaced.
		return this;
	}

	/**
	 * 设置内容文本
	 * 
	 * @param contentMsg
	 */
	public TaltezaGlobalMessageDialog setContentText(CharSequence contentMsg) {
		rootView.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
		ViewUtil.setText(rootView, R.id.tv_content, contentMsg);
		return this;
	}

	/**
	 * 设置文字，会有一定的最大高度限制，提示框允许该内容超出高度限制部分可滑动，同时禁止该提示框拖动
	 * @param contentMsg
	 * @return
	 */
	public TaltezaGlobalMessageDialog setContentTextLimitHeight(CharSequence contentMsg) {
		rootView.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
		ViewUtil.setText(rootView, R.id.tv_content, contentMsg);
		((TextView) rootView.findViewById(R.id.tv_content)).setMovementMethod(ScrollingMovementMethod.getInstance());
		dsl.setCanDrag(false);
		return this;
	}

	/**
	 * 设置按钮 默认先设置左侧按钮，再设置右侧按钮
	 * 
	 * @param leftBtnTxt
	 * @param onClickListener
	 */
	public TaltezaGlobalMessageDialog setLeftBtn(String leftBtnTxt,
			View.OnClickListener onClickListener) {
		layoutBottom.setVisibility(View.VISIBLE);
		btnLeft.setText(leftBtnTxt);
		btnLeft.setOnClickListener(onClickListener);
		// Lets a later setRightBtn through; calling setLeftBtn again replaces the text and the
		// listener.
		isSetLeftBtn = true;
		return this;
	}

	/**
	 * 设置按钮 默认先设置左侧按钮，再设置右侧按钮
	 * 
	 * @param rightBtnTxt
	 * @param onClickListener
	 */
	public TaltezaGlobalMessageDialog setRightBtn(String rightBtnTxt,
			View.OnClickListener onClickListener) {
		// Without a left button the call is only logged and returns this unchanged, so a chain
		// keeps working but the right button stays hidden.
		if (!isSetLeftBtn) {
			LogUtil.d("如果是想设置一个按钮请调用setLeftBtn，"
					+ "如果想同时设置两个按钮，请先设置左侧按钮，再设置右侧按钮，"
					+ "或者直接调用setBottomBtn设置两个按钮");
			return this;
		}
		layoutBottom.setVisibility(View.VISIBLE);
		// The divider is shown only here, when a second button joins the left one.
		verticalDivider.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(rightBtnTxt);
		btnRight.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * 显示取消按钮
	 * 
	 * @param cancelBtnTxt
	 * @return
	 */
	public TaltezaGlobalMessageDialog showCancelBtn(String cancelBtnTxt) {
		// The cancel button takes the left slot, so a following setRightBtn is accepted; its click
		// only dismisses the dialog.
		setLeftBtn(cancelBtnTxt, new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		return this;
	}

	/**
	 * 直接设置两个按钮
	 * 
	 * @param leftBtnTxt
	 * @param leftListener
	 * @param rightBtnTxt
	 * @param rightListener
	 * @return
	 */
	public TaltezaGlobalMessageDialog setBottomBtn(String leftBtnTxt,
			View.OnClickListener leftListener, String rightBtnTxt,
			View.OnClickListener rightListener) {
		// The left button is set first, so the isSetLeftBtn check in setRightBtn passes.
		setLeftBtn(leftBtnTxt, leftListener);
		setRightBtn(rightBtnTxt, rightListener);
		return this;
	}

	public void setBottomBtnGone() {
		// Only hides the bar; button texts, listeners and isSetLeftBtn stay, so
		// setBottomBtnVisible brings back the same buttons.
		layoutBottom.setVisibility(View.GONE);
	}

	public void setBottomBtnVisible() {
		layoutBottom.setVisibility(View.VISIBLE);
	}

}

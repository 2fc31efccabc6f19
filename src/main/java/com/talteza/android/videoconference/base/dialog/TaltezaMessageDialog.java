/*
 * A message popup built on BasePopDialog. setContentLayout supplies the layout, and initView binds
 * the views and hides the title, the bottom bar and the right button. The chainable setters then
 * reveal only the parts a caller fills in. setRightBtn does nothing until setLeftBtn has set
 * isSetLeftBtn. Each setBottomBtn overload calls setLeftBtn and then setRightBtn, and gives any
 * listener the caller leaves out one that dismisses the dialog. The setters use the views bound in
 * initView, so initView must have run first.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.dialog.BasePopDialog;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 通用的对话框
 */
public class TaltezaMessageDialog extends BasePopDialog {
	private ViewGroup layoutBottom;
	private TextView tvTitle;
	private ViewGroup viewContainer;
	/**
	 * Only setEditContentView assigns this field, and it stays null until then, so
	 * getEditContentText needs that call first.
	 */
	public EditText etContent;
	/**
	 * 左边的按钮
	 */
	private Button btnLeft; // 这个按钮可能是确定也可以是取消
	/** 右边的按钮 */
	private Button btnRight;
	/** 两个按钮中间的竖线分隔符(只可能存在两个按钮之间) */
	private View verticalDivider;
	/**
	 * setLeftBtn sets this to true and nothing in this class clears it; setRightBtn shows the
	 * second button only when it is true.
	 */
	private boolean isSetLeftBtn = false;

	public TaltezaMessageDialog(Context context) {
		super(context);
	}

	@Override
	public void initView(View rootView) {
		tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		viewContainer = (ViewGroup) rootView.findViewById(R.id.layout_dialog_message_layout_container);
		layoutBottom = (ViewGroup) rootView.findViewById(R.id.layout_bottom);
		btnLeft = (Button) rootView.findViewById(R.id.btn_left);
		btnRight = (Button) rootView.findViewById(R.id.btn_right);
		verticalDivider = rootView.findViewById(R.id.view_bottom_vertical_divider);

		// Hiding the optional parts first means a dialog given only content text shows neither an
		// empty title nor an empty button bar.
		tvTitle.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
	}

	public TaltezaMessageDialog setTitle(String title) {
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
		return this;
	}

	public TaltezaMessageDialog setTitle(int strRes) {
		return setTitle(getContext().getString(strRes));
	}

	/**
	 * Puts the drawable at the start of the title at its intrinsic size; it does not make the
	 * title visible, so setTitle is still needed.
	 */
	public TaltezaMessageDialog setTitleIcon(int icoRes){
		tvTitle.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(icoRes),null,null,null);
		return this;
	}

	/**
	 * Each call adds another child that fills the container, and earlier children are not removed,
	 * so repeated calls stack views.
	 */
	public TaltezaMessageDialog setContentView(View contentView) {
		viewContainer.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return this;
	}

	public TaltezaMessageDialog setContentText(CharSequence cs) {
		rootView.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
		ViewUtil.setText(rootView, R.id.tv_content, cs);
		return this;
	}

	/**
	 * Adds to the text tv_content already holds instead of replacing it, and makes the view
	 * visible in case setContentText was never called.
	 */
	public TaltezaMessageDialog appendContentText(CharSequence appendString) {
		rootView.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
		ViewUtil.append(rootView, R.id.tv_content, appendString);
		return this;
	}

	public TaltezaMessageDialog setEditContentView(String hintInfo) {
		return setEditContentView(hintInfo,false);
	}

	public TaltezaMessageDialog setEditContentView(String hintInfo,boolean isClearEditTextOnDismiss) {
		etContent = (EditText) rootView.findViewById(R.id.et_content);
		etContent.setVisibility(View.VISIBLE);
		etContent.setHint(hintInfo);
		if (isClearEditTextOnDismiss){
			// A PopupWindow keeps a single dismiss listener, so this replaces any listener set
			// earlier on mPop; the field is then cleared on each later dismissal.
			mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					etContent.setText("");
				}
			});
		}
		return this;
	}

	public String getEditContentText() {
		return etContent.getText().toString();
	}

	/**
	 * The listener is installed as given and does not dismiss the dialog by itself, so a caller
	 * that wants the dialog closed must call dismiss inside it.
	 */
	public TaltezaMessageDialog setLeftBtn(String strBtn, View.OnClickListener onOkListener) {
		layoutBottom.setVisibility(View.VISIBLE);
		btnLeft.setText(strBtn);
		btnLeft.setOnClickListener(onOkListener);
		isSetLeftBtn = true;
		return this;
	}

	/**
	 * 设置右边的按钮(必须先设置左边的按钮)
	 * @param strBtn
	 *            右边按钮的文字
	 * @param onClickListener
	 *            右边按钮的监听
	 * @return
	 */
	public TaltezaMessageDialog setRightBtn(String strBtn, View.OnClickListener onClickListener) {
		// Without a left button the call is only logged and then returns, so calling setRightBtn
		// before setLeftBtn leaves the right button hidden.
		if (!isSetLeftBtn){
			LogUtil.d("如果是想设置一个按钮请调用setLeftBtn，如果想同时设置两个按钮，请先设置左侧按钮，再设置右侧按钮，或者直接调用setBottomBtn设置两个按钮");
			return this;
		}
		layoutBottom.setVisibility(View.VISIBLE);
		verticalDivider.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(strBtn);
		btnRight.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * 只在左边显示一个取消的按钮
	 * <ul>
	 * <li>如果要想显示取消按钮当点击的时候触发其他的事件，请使用setLeftBtn()</li>
	 * <li>如果想同时显示两个按钮："确定"、"取消" 请使用 showBtnBoth()</li>
	 * </ul>
	 */
	public TaltezaMessageDialog showCancelBtn(String cnButtonName) {
		setLeftBtn(cnButtonName, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TaltezaMessageDialog.this.dismiss();
			}
		});
		return this;
	}
	/**
	 * 取消类型按钮所进行的动作,默认(直接消除对话框)
	 * @param btnLeftText
	 * @param btnRightText
	 * @param onRightClickListener
	 * @return
	 */
	public TaltezaMessageDialog setBottomBtn(String btnLeftText,String btnRightText, final View.OnClickListener onRightClickListener){
		setBottomBtn(btnLeftText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaltezaMessageDialog.this.dismiss();
			}
		}, btnRightText, onRightClickListener);
		return this;
	}
	/**
	 * 确定类型按钮所进行的动作,默认(直接消除对话框)
	 * @param btnLeftText
	 * @param onLeftClickListener
	 * @param btnRightText
	 * @return
	 */
	public TaltezaMessageDialog setBottomBtn(String btnLeftText,final View.OnClickListener onLeftClickListener,String btnRightText){
		setBottomBtn(btnLeftText,onLeftClickListener,btnRightText,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaltezaMessageDialog.this.dismiss();
			}
		});
		return this;
	}
	/**
	 * 同时显示"确定"和"取消"两个按钮(左边是"确定",右边是"取消",左边的按钮会触发onClickListener事件)
	 */
	public TaltezaMessageDialog showBtnBoth(final View.OnClickListener onClickListener) {
		// The left button shows the tx_enter text and runs the caller's listener; the right button
		// shows tx_cancel and only dismisses the dialog.
		return setBottomBtn(getContext().getString(R.string.tx_enter), onClickListener, getContext().getString(R.string.tx_cancel));
	}

	public TaltezaMessageDialog setBottomBtn(String btnLeftText, View.OnClickListener onLeftClickListener, String btnRightText, View.OnClickListener onRightClickListener){
		setLeftBtn(btnLeftText, onLeftClickListener);
		setRightBtn(btnRightText, onRightClickListener);
		return this;
	}

	public void showCloseIcon(){

	}

	/**
	 * Hides only the bar; button texts, listeners and isSetLeftBtn keep their values, so
	 * setBottomBtnVisible brings them back unchanged.
	 */
	public void setBottomBtnGone() {
		layoutBottom.setVisibility(View.GONE);
	}

	public void setBottomBtnVisible() {
		layoutBottom.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击窗口外是否可触摸
	 */
	public void setCancelable(boolean flag) {
		mPop.setOutsideTouchable(flag);
	}

	@Override
	public int setContentLayout() {
		return R.layout.layout_dialog_message;
	}
}

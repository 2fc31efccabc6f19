/*
 * Login input field that combines an icon, an AutoCompleteTextView, a clear (X) button and a
 * bottom divider line. init inflates the layout and makes a tap anywhere focus the field. initView
 * then sets the icons, hint, password mode and clear button, and setAutoComplete can add
 * suggestions. The text watcher shows the clear button only while there is text, and the focus
 * listeners swap between the normal and focused icon and line color. Each later
 * setOnFocusChangeListener call replaces the earlier one, so initView and setAutoComplete override
 * the focus behavior set before them.
 */
package com.talteza.android.videoconference.base.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.ViewUtil;

public class LoginEditText extends RelativeLayout {

	private Button btnX;
	private ImageView ivIcon;
	private AutoCompleteTextView et;
	/**
	 * Index 0 holds the unfocused icon and index 1 the focused icon; initView fills both.
	 */
	private int[] icons = new int[2];
	private View bottomLine;
	private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		public void afterTextChanged(Editable s) {
			// Typing clears any error shown by setError, and emptying the field hides the clear
			// button.
			if (s == null || TextUtils.isEmpty(s.toString())) {
				ViewUtil.invisiable(LoginEditText.this, R.id.btn_x);
			} else {
				et.setError(null);
				ViewUtil.visiable(LoginEditText.this, R.id.btn_x);
			}
		};
	};

	public LoginEditText(Context context) {
		super(context);
		init();
	}

	public LoginEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (isInEditMode()) return;
		LayoutInflater.from(getContext()).inflate(R.layout.edittext_login, this);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		et = (AutoCompleteTextView) findViewById(R.id.edittext_login_et);
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Moves the cursor after the last character when focus arrives, e.g. "abc"
					// puts it at 3; initView later replaces this listener.
					if (!TextUtils.isEmpty(et.getText().toString())) et.setSelection(et.getText().toString().length());
				}
			}
		});
		btnX = (Button) findViewById(R.id.btn_x);
		bottomLine = findViewById(R.id.v_bottom_line);

		// Tapping anywhere on the composite view focuses the field and opens the soft keyboard.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et.requestFocus();
				InputMethodUtil.showInputMethod(getContext(), et);
			}
		});
	}

	public AutoCompleteTextView getInputView() {
		return et;
	}

	public String getText() {
		// Returns null rather than an empty string when the field holds no Editable.
		return et.getText() == null ? null : et.getText().toString();
	}

	public void setError(CharSequence error) {
		et.setError(error);
	}

	public void initView(String hint, boolean isPassword) {
		// Uses the placeholder icon for both states, which hides the icon view.
		initView(R.drawable.ic_none, R.drawable.ic_none, hint, isPassword);
	}

	public void initView(int mode, int modeFocus, String hint) {
		initView(mode, modeFocus, hint, false);
	}

	public void initView(int mode, int modeFocus, String hint, boolean isPassword) {
		icons[0] = mode;
		icons[1] = modeFocus;
		ivIcon.setImageResource(icons[0]);
		if (mode == R.drawable.ic_none) {
			ivIcon.setVisibility(View.GONE);
		}
		et.setHint(hint);
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivIcon.setImageResource(icons[1]);
					bottomLine.setBackgroundColor(getResources().getColor(R.color.tx_forget_pw));
				} else {
					ivIcon.setImageResource(icons[0]);
					bottomLine.setBackgroundColor(getResources().getColor(R.color.divider));
				}

			}
		});
		et.addTextChangedListener(textWatcher);
		// Non-password fields get plain text input; password fields keep the default typeface and
		// mask their characters with the password transformation.
		if (!isPassword) {
			et.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			et.setTypeface(Typeface.DEFAULT);
			et.setTransformationMethod(new PasswordTransformationMethod());
		}

		btnX.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});
	}

	public void setInputType(int type) {
		et.setInputType(type);
	}

	/**
	 * 
	 * @param context
	 * @param key
	 *            SharedPreferences中存放数据的key
	 * @param autoCompleteCount
	 *            提示的登录用户名的最大数目
	 */
	public void setAutoComplete(Context context, String key, int autoCompleteCount) {
		// The stored value is a comma-separated list of names; only the first autoCompleteCount are offered.
		ViewUtil.setAutoComplete(context, key, et, autoCompleteCount);
		
		// Replaces initView's focus listener, so this one repeats the icon and line swap; call it
		// after initView so that icons is filled.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String str = et.getText().toString();
				// 获得焦点且已有内容时直接弹出提示框
				if (hasFocus && !TextUtils.isEmpty(str)) {
					((AutoCompleteTextView) v).showDropDown();
				}

				if (hasFocus) {
					ivIcon.setImageResource(icons[1]);
					bottomLine.setBackgroundColor(getResources().getColor(R.color.tx_forget_pw));
				} else {
					ivIcon.setImageResource(icons[0]);
					bottomLine.setBackgroundColor(getResources().getColor(R.color.divider));
				}
			}
		});
	}
}

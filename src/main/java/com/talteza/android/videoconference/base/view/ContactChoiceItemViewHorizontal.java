/*
 * Compact chip for one chosen contact that shows only the uppercased first character of the name.
 * Its X button hands the stored ContactsInfo to an OnXClickListener, so the owner knows which
 * contact the click refers to.
 */
package com.talteza.android.videoconference.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

public class ContactChoiceItemViewHorizontal extends RelativeLayout {

	public interface OnXClickListener {
		public void onClick(ContactsInfo info);
	}

	private ContactsInfo info;
	private TextView tvName;
	private Button btnX;
	private OnXClickListener mOnXClickListener;

	public ContactChoiceItemViewHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor inflates the layout, fills the name and wires the button; the
	 * three-argument one leaves the view empty.
	 */
	public ContactChoiceItemViewHorizontal(Context context, ContactsInfo _info) {
		super(context);
		info = _info;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_choiced_contact_horizontal, this);
		tvName = (TextView) findViewById(R.id.contacts_name);
		
		// A null or empty name shows a fixed placeholder text; otherwise, e.g., "alice" is shown
		// as "A".
		if (!TextUtils.isEmpty(info.dataName)) {
			String name = info.dataName.substring(0, 1).toUpperCase();
			tvName.setText(name);
		} else {
			tvName.setText("无名");
		}
		
		btnX = (Button) findViewById(R.id.btn_x);
		btnX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks made before setOnXClicklistener is called are ignored.
				if (mOnXClickListener != null) mOnXClickListener.onClick(info);
			}
		});
	}

	public ContactsInfo getInfo() {
		return info;
	}

	public void setOnXClicklistener(OnXClickListener mOnXClickListener) {
		this.mOnXClickListener = mOnXClickListener;
	}
}

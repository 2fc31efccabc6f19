/*
 * Row view for one chosen contact: it inflates a layout with the contact's name and an X button.
 * Clicks on that button go to an OnXClickListener together with the ContactsInfo the view was
 * built from, so the owner can tell which contact to remove.
 */
package com.talteza.android.videoconference.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

public class ContactChoiceItemView extends RelativeLayout {

	public interface OnXClickListener {
		public void onClick(ContactsInfo info);
	}

	private ContactsInfo info;
	private TextView tvName;
	private Button btnX;
	private OnXClickListener mOnXClickListener;

	public ContactChoiceItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor inflates the layout and wires the button; the three-argument one
	 * leaves the view empty.
	 */
	public ContactChoiceItemView(Context context, ContactsInfo _info) {
		super(context);
		info = _info;
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_choiced_contact, this);
		tvName = (TextView) findViewById(R.id.contacts_name);
		tvName.setText(info.dataName + "");
		btnX = (Button) findViewById(R.id.btn_x);
		btnX.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, clicks on the button do nothing.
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

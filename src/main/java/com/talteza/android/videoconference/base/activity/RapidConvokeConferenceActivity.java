/*
 * Contact list for rapidly convoking a conference, shown in RapidConvokeConferenceFragment with an
 * extra search title bar. process must run first, because it assigns fragment, et and
 * searchLayout, which every listener, the back handler and refreshActivityData use. Text typed
 * into the search field drives fragment.requestData. Results from local-contact picking or number
 * input become ContactsID lists for fragment.inviteCreatePhoneConference. Finishing a rapid
 * appointment successfully also finishes this screen.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.fragment.RapidConvokeConferenceFragment;
import com.talteza.android.videoconference.base.service.AssistService;

import java.util.ArrayList;

import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 快速召开-通讯录列表
 */
public class RapidConvokeConferenceActivity extends
		BaseFragmentStructureActivity {

	private EditText et;
	private ViewGroup searchLayout;

	private RapidConvokeConferenceFragment fragment;

	private View.OnClickListener onClick = new View.OnClickListener() {

		public void onClick(View v) {
			// Closing search hides the keyboard and the bar and shows the rapid-appointment button
			// again. Clearing the text fires the watcher with empty input, which reloads the full
			// list through requestData(true).
			if (v.getId() == R.id.fl_back) {
				InputMethodUtil.dismissInputMethod(RapidConvokeConferenceActivity.this);
				searchLayout.setVisibility(View.GONE);
				ViewUtil.visiable(RapidConvokeConferenceActivity.this, R.id.tv_rapid_appointment);
				et.setText("");

			} else if (v.getId() == R.id.btn_search) {
				String key = et.getText().toString();
				fragment.requestData(key, false);
			}
		}
	};

	/**
	 * Each "action_init_video_component" broadcast asks the fragment to redraw its list.
	 */
	private BroadcastReceiver vidyoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			((RapidConvokeConferenceFragment) initialFragment)
					.notifyDataSetChanged();
		}
	};

	@Override
	public void onBackPressed() {
		// First, back only closes an open search bar. Otherwise it leaves the screen only when
		// invitHelper.inInvitation is false, so back is ignored while an invitation is in
		// progress.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			et.setText("");
			InputMethodUtil.dismissInputMethod(this);
		} else if (!fragment.invitHelper.inInvitation) {
			super.onBackPressed();
		}
	}

	/**
	 * Empty text reloads everything with requestData(true); any other text searches with
	 * requestData(key, false). For example, typing "li" searches "li", and deleting both letters
	 * reloads the full list.
	 */
	private SimpleTextWatcher watcher = new SimpleTextWatcher() {

		public void afterTextChanged(Editable s) {
			String key = null != s ? s.toString() : null;

			if (TextUtils.isEmpty(key)) {
				fragment.requestData(true);
			} else {
				fragment.requestData(key, false);
			}
		}
	};

	@Override
	public void process() {
		finishByAnim = true;
		// The cast assumes initialFragment was created by setInitialFragment in this class.
		fragment = (RapidConvokeConferenceFragment) initialFragment;
		setExtendTitleLayout(R.layout.layout_title_rapid_convoke_contacts_search);
		searchLayout = (ViewGroup) findViewById(R.id.layout_search);
		// The search bar starts hidden and only opens through tv_search_btn.
		searchLayout.setVisibility(View.GONE);
		ViewUtil.setOnClickListener(searchLayout, R.id.fl_back, onClick);
		ViewUtil.setOnClickListener(searchLayout, R.id.btn_search, onClick);
		et = (EditText) findViewById(R.id.et);
		et.addTextChangedListener(watcher);

		ViewUtil.setOnClickListener(this, R.id.tv_search_btn, new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the bar only if it is hidden, then focuses the field and raises the
				// keyboard.
				if (searchLayout.getVisibility() == View.GONE) {
					searchLayout.setVisibility(View.VISIBLE);
					et.requestFocus();
					InputMethodUtil.showInputMethod(RapidConvokeConferenceActivity.this);
				}
			}
		});
		ViewUtil.setOnClickListener(this, R.id.tv_rapid_appointment, new View.OnClickListener() {

			public void onClick(View v) {
				// Request code 11: onActivityResult finishes this screen when the appointment
				// screen returns RESULT_OK.
				startActivityForResult(new Intent(
						RapidConvokeConferenceActivity.this,
						RapidAppointmentMeetingActivity.class), 11);
			}
		});
	}

	@Override
	protected Fragment setInitialFragment() {
		return new RapidConvokeConferenceFragment();
	}

	@Override
	protected void refreshActivityData() {
		// Refresh reloads the full contact list and ignores any search text.
		fragment.requestData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and unregistered in onPause. The AssistService connection follows
		// the same pairing.
		ReceiverUtil.registReceiver(
				"action_init_video_component", vidyoReceiver);
		ConnectionUtil.connectService(this,
				new ConnectionUtil.ServiceConnectionInterface<AssistService>() {

					@Override
					public void connectSuccess(AssistService service) {
						service.VideoComponentLogin(RapidConvokeConferenceActivity.this);
					}

					@Override
					public void connectDisconnected(ComponentName cn) {
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		ReceiverUtil.unRegistReceiver(vidyoReceiver);
		ConnectionUtil.disconnectService(this, AssistService.class);
	}

	@Override
	protected int setTitle() {
		return R.string.tx_rapid_convoke_title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			finish();
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// Request 3 returns ContactsInfo items under "chooseData". Each becomes a guest phone
			// ContactsID from its mobile number and name.
			ArrayList<DataMaintain.ContactsID> rp = new ArrayList<DataMaintain.ContactsID>();
			ArrayList<ContactsInfo> arrayList = (ArrayList<ContactsInfo>) data
					.getSerializableExtra("chooseData");
			for (ContactsInfo contactsInfo : arrayList) {
				rp.add(new DataMaintain.ContactsID(contactsInfo.mobileNum, "guest",
						contactsInfo.dataName, "phone"));
			}
			fragment.inviteCreatePhoneConference(0, rp);
		} else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			// Request 4 returns plain number strings. For example, two numbers give two guest
			// phone ContactsIDs with empty names, passed with 0 to inviteCreatePhoneConference.
			ArrayList<DataMaintain.ContactsID> rp = new ArrayList<DataMaintain.ContactsID>();
			ArrayList<String> arrayList = data
					.getStringArrayListExtra("chooseData");
			for (String contactsInfo : arrayList) {
				rp.add(new DataMaintain.ContactsID(contactsInfo, "guest", "", "phone"));
			}
			fragment.inviteCreatePhoneConference(0, rp);
		}
	}

	/**
	 * Starts the local contact picker; onActivityResult handles its result under request code 3.
	 */
	public void selectFromContacts() {
		startActivityForResult(new Intent(this, SelectLocalContactActivity.class), 3);
	}

	/**
	 * Starts phone number input; onActivityResult handles its result under request code 4.
	 */
	public void selectFromInput() {
		startActivityForResult(new Intent(this, InputPhoneNumberActivity.class),4);
	}
}

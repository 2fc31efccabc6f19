/*
 * Shows the children of one department node passed in the launching intent, lets the user tick
 * contacts and sends the ticked set to the rapid meeting screen. Rows come from
 * info.getChildList() rather than from the network: pull refresh is disabled and
 * callRefreshAfterOnCreate returns false. Ticks arrive from the adapter's check listener or from a
 * row click. They go into onContactClick, which updates isChecked in originalDatas, the adapter
 * and the choiceItems map keyed by dataId. The confirm button shows while at least one contact is
 * chosen. Tapping a sub-department that has children opens another screen of this kind with a
 * longer title trail.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ListDepartmentChildActivity;
import com.talteza.android.videoconference.base.activity.RapidAppointmentMeetingActivity;
import com.talteza.android.videoconference.base.adapter.ListContactsMultipleChoiceAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.InvitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;

/**
 *
 * 部门联系人列表
 */
public class ListDepartmentChildFragment extends BaseRefreshListFragment
		implements View.OnClickListener {
	/**
	 * Rows shown by this screen; filled in initView from the intent, and replaced by
	 * onRequestSuccess when a response has entries.
	 */
	private List<ContactsInfo> originalDatas = new ArrayList<ContactsInfo>();
	private TextView tvTitle;
	private RelativeLayout relationSureButton;

	/**
	 * Marks the first row with the same dataId as checked, records the contact in choiceItems and
	 * shows the confirm button.
	 */
	private void addChoiceView(ContactsInfo contactsInfo) {
		for (ContactsInfo contact : originalDatas) {
			if (contactsInfo.dataId == contact.dataId) {
				contact.isChecked = true;
				break;
			}
		}
		// Keyed by dataId, so ticking the same contact twice keeps a single entry.
		choiceItems.put(contactsInfo.dataId, contactsInfo);
		relationSureButton.setVisibility(View.VISIBLE);
	}

	private void removeChoiceView(ContactsInfo contactsInfo) {
		for (ContactsInfo contact : originalDatas) {
			if (contactsInfo.dataId == contact.dataId) {
				contact.isChecked = false;
				break;
			}
		}
		choiceItems.remove(contactsInfo.dataId);
		// The confirm button hides only after the last choice has been removed.
		if (choiceItems.size() == 0 || choiceItems.isEmpty()) {
			relationSureButton.setVisibility(View.GONE);
		}
	}

	//已选中的联系人
	private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();

	@Override
	public int setLayoutId() {
		return R.layout.fragment_refresh_list_department_contacts;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		// 关闭下啦刷新
		setPullRefreshDisable();
		// parent_name is the caller's title trail; the root department list sends none, so it is
		// empty there.
		String parent_name = getActivity().getIntent().getStringExtra(
				"parent_name");
		// The department node whose child list supplies every row; the caller must pass it, since
		// info.dataName is read below without a check.
		info = (ContactsInfo) getActivity().getIntent().getSerializableExtra(
				"info");
		relationSureButton = (RelativeLayout) view
				.findViewById(R.id.rl_depart_sure);
		tvTitle = (TextView) view.findViewById(R.id.tv_depart_title);
		((ListContactsMultipleChoiceAdapter) adapter)
				.setOnItemCheckedListener(onItemChekedListener);
		lv.setDividerHeight(0);
		lv.setBackgroundColor(Color.parseColor("#F5F5F5"));
		ViewUtil.setOnClickListener(view, R.id.rl_depart_sure, this);
		// Example: parent_name "Sales" and dataName "East" give "Sales > East"; an empty
		// parent_name gives just "East".
		titleStr = TextUtils.isEmpty(parent_name) ? info.dataName : parent_name
				+ " > " + info.dataName;
		tvTitle.setText(titleStr);
		originalDatas.clear();
		originalDatas.addAll(info.getChildList());
		// Rows appear straight from the intent data, and the base class's failure views are hidden
		// because no request is made.
		refreshDataAndNotifyDataSetChanged(originalDatas);
		dismissFailureViews();
		invitHelper =new InvitHelper(getActivity());
	}

	ContactsInfo info;

	private ListContactsMultipleChoiceAdapter.OnItemCheckedListener onItemChekedListener = new ListContactsMultipleChoiceAdapter.OnItemCheckedListener() {
		@Override
		public void onItemChecked(CompoundButton buttonView,
								  ContactsInfo contactsInfo, int pos, boolean isChecked) {
			onContactClick(contactsInfo, isChecked);
		}
	};

	public void onContactClick(ContactsInfo contactsInfo, boolean isChecked) {
		// Selection changes are ignored until vidyoInitSuccess reports true.
		if (!MyApplication.getInstance().vidyoInitSuccess()) {
			return;
		}
		if (isChecked) {
			addChoiceView(contactsInfo);
			((ListContactsMultipleChoiceAdapter) adapter)
					.setSelected(contactsInfo);
		} else {
			removeChoiceView(contactsInfo);
			((ListContactsMultipleChoiceAdapter) adapter)
					.cancelSelected(contactsInfo);
		}
	}

	TaltezaMessageDialog hintDialog;
	public InvitHelper invitHelper;

	@Override
	protected boolean onRequestSuccess(HttpResult result) {
		// 解析数据
		List<ContactsInfo> temp = JsonUtil.getList(result.jsonResult,
				"resultList", ContactsInfo.class);
		// An empty or missing resultList hides the reload prompt, shows the no-rapid-convoke
		// message and leaves originalDatas unchanged.
		if (temp == null || temp.isEmpty()) {
			tvReloading.setVisibility(View.GONE);
			tvFailureDesc.setText(R.string.tx_cannot_rapid_convoke);
		} else {
			originalDatas.clear();
			originalDatas.addAll(temp);
		}
		stopRefreshProgress();
		// True only when at least one entry was parsed.
		return !(temp == null || temp.isEmpty());
	}

	@Override
	protected boolean callRefreshAfterOnCreate() {
		// No automatic request after creation; the rows come from the intent.
		return false;
	}

	public void requestData(boolean firstPull) {

	}

	@Override
	protected BasicAdapter<?> setAdapter() {
		return new ListContactsMultipleChoiceAdapter(getActivity());
	}

	/**
	 * Copies isChecked from each chosen contact onto every entry in the given list with the same
	 * dataId, so a freshly parsed list keeps its ticks. Null or empty input is returned as is.
	 */
	public List<ContactsInfo> dataStateSync(List<ContactsInfo> contacts) {
		if (contacts == null || contacts.isEmpty()) {
			return contacts;
		}

		// 将部门联系人中选中的联系人标记选中
		for (ContactsInfo selectedContacts : choiceItems.values()) {

			for (ContactsInfo d : contacts) {
				if (selectedContacts.dataId == d.dataId) {
					d.isChecked = selectedContacts.isChecked;
				}
			}
		}
		return contacts;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ContactsInfo info = (ContactsInfo) parent.getItemAtPosition(position);
		// Sub-department rows without children do nothing; contact rows toggle their tick just as
		// the checkbox does.
		if (info.isDepartment()) {
			if (info.hasChild() == false) {
				return;
			}

			Intent itt = new Intent(getActivity(),
					ListDepartmentChildActivity.class);
			// The current title is passed on as parent_name, so the trail grows: "Sales > East"
			// becomes "Sales > East > Team".
			itt.putExtra("parent_name", titleStr);
			itt.putExtra("info", info);
			startActivity(itt);
		} else {
			onContactClick(info, !info.isChecked);
		}
	}

	String titleStr;

	@Override
	public void onRefresh() {
		requestData(true);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(),
				RapidAppointmentMeetingActivity.class);
		// Takes every chosen contact from choiceItems in the map's own order, not in list order.
		ArrayList<ContactsInfo> arrayList = new ArrayList<>(choiceItems.values());
		putListEntity(intent,arrayList);
		// Started through the activity with request code 11, so the result goes to the activity
		// rather than to this fragment.
		getActivity().startActivityForResult(intent, 11);
	}
}

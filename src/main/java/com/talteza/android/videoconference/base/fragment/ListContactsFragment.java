/*
 * Shows the user's contact list from the server, with a header of three shortcut entries, an A–Z
 * side bar and a footer counting the contacts. A pull, process() on start or refresh() runs one
 * shared refresh listener, which posts a search for up to 300 users. The result is rebuilt so that
 * each contact with a non-zero bindFlag appears twice: first as a clone filed under the adapter's
 * favorite letter, then in the full list. A long press offers one add or remove action; it posts
 * to dataproc.htm to flip that flag and, on success, runs the same refresh listener.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.activity.ListDepartmentRootActivity;
import com.talteza.android.videoconference.base.activity.ListDiscussionGroupActivity;
import com.talteza.android.videoconference.base.activity.SystemMessageActivity;
import com.talteza.android.videoconference.base.adapter.ListContactsAdapter;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

/***
 * 通讯录列表。
 *
 */
public class ListContactsFragment extends BaseVidyoFragment {
	/**
	 * Inflated menu header with three entries wired to onHeaderViewListener; as the ListView's
	 * first row it sits at position 0, which the item click listener skips.
	 */
	private View headView;
	/**
	 * Footer row showing the contact count; it stays hidden until the first non-empty result
	 * arrives.
	 */
	private TextView footView;
	private ListView lv;
	private ListContactsAdapter adapter;
	private AZSortSideBar sideBar;// 右边字母导航栏
	/**
	 * Suffix for the footer text, set in process() before the first refresh so the result handler
	 * can append it to the count.
	 */
	private String footHintString;

	private List<ContactsInfo> groupInfos = new ArrayList<ContactsInfo>();// 从服务器查询到的通讯录

	private SwipeRefreshLayout refreshLayout;

	@Override
	public int setLayoutId() {
		return R.layout.fragment_refresh_list_az_sort;
	}

	@Override
	public void initView(View view) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(refreshListener);
		refreshLayout.setColorSchemeResources(R.color.swipe_refresh_1,
				R.color.swipe_refresh_2, R.color.swipe_refresh_3,
				R.color.swipe_refresh_4);

		lv = (ListView) view.findViewById(R.id.lv);
		// Header and footer are attached before setAdapter, the order that older Android ListView
		// versions require.
		addHeaderView();

		adapter = new ListContactsAdapter(getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemListener);
		lv.setOnItemLongClickListener(onItemLongClickListener);

		// One dialog instance is reused for every long press; its list data and choice listener
		// are supplied again on each press.
		longClickFunction = new ListChoiceDialog(getActivity());
		longClickFunction.checkMode = false;// 设置单选

		sideBar = (AZSortSideBar) view.findViewById(R.id.az_bar);
		sideBar.bindListView(lv);
		sideBar.setTextView((TextView) view.findViewById(R.id.az_bar_dialog));
	}

	@Override
	public void process() {
		// Built here because the refresh result handler reads it. The leading space separates it
		// from the count, so 42 contacts give "42" followed by a space and the hint.
		footHintString = " " + getString(R.string.tx_contacts_list_bottom);
		// 执行一次刷新
		refreshLayout.startRefresh();
	}

	/** 添加通讯录的菜单 */
	private void addHeaderView() {
		headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_head_contacts_headmenu, null);

		ViewUtil.setOnClickListener(headView, R.id.tv_contacts_group,
				onHeaderViewListener);
		ViewUtil.setOnClickListener(headView, R.id.tv_contacts_system_msg,
				onHeaderViewListener);
		ViewUtil.setOnClickListener(headView, R.id.tv_contacts_department,
				onHeaderViewListener);

		// Added with no data object, so getItemAtPosition returns null for it, as it does for the
		// footer below.
		lv.addHeaderView(headView);
		headView.setVisibility(View.VISIBLE);

		// 增加listview 尾部
		footView = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.textview_list_contacts_footer, null);
		lv.addFooterView(footView);
		footView.setVisibility(View.GONE);
	}

	/** 头部的列表按钮监听 */
	private View.OnClickListener onHeaderViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent itt;
			if (v.getId() == R.id.tv_contacts_group) {
				//讨论组
				itt = new Intent(getActivity(), ListDiscussionGroupActivity.class);
				startActivity(itt);
			} else if (v.getId() == R.id.tv_contacts_system_msg) {
				//系统消息
				itt = new Intent(getActivity(), SystemMessageActivity.class);
				startActivity(itt);
			} else if (v.getId() == R.id.tv_contacts_department) {
				//部门
				itt = new Intent(getActivity(), ListDepartmentRootActivity.class);
				startActivity(itt);
			}
		}
	};

	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// Position 0 is the header row added in addHeaderView.
			if (position == 0) {// header列表点击无效
				return;
			}
			ContactsInfo info = (ContactsInfo) parent
					.getItemAtPosition(position);
			// The footer was also added with no data, so it yields null here.
			if (info == null) {// 无效数据点击无效
				return;
			}
			Intent itt = new Intent(getActivity(), DetailContactsActivity.class);
			putEntity(itt, info);
			startActivity(itt);
		}
	};

	private ListChoiceDialog longClickFunction;// 列表的长按菜单
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
									   int position, long id) {
			final ContactsInfo contactsInfo = (ContactsInfo) parent
					.getItemAtPosition(position);
			if (contactsInfo == null) {// header/footer 长按无效
				return false;
			}

			List<ChoiceItemInfo> functions = new ArrayList<ChoiceItemInfo>();
			String functionName;
			// bindFlag 0 means the contact is not marked yet, so the single menu entry offers to
			// add the mark; any other value offers removal.
			if (contactsInfo.bindFlag == 0) {
				functionName = getString(R.string.tx_add_flag_contacts);
			} else {
				functionName = getString(R.string.tx_remove_flag_contacts);
			}

			// The menu holds exactly this one entry, so choosing it reports position 0.
			functions.add(new ChoiceItemInfo(functionName, "1"));
			longClickFunction.addListData(functions);
			longClickFunction.setOnChoiseListener(new OnItemChoise() {
				@Override
				public void onChoised(ChoiceItemInfo item, int position) {
					if (position == 0) {
						ServerInfo serverInfo = MyApplication.serverInfo();
						PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
						param.addParam("ucid", MyApplication.getUserID());
						param.addParam("secode", MyApplication.getSessionCode());

						// The server takes a JSON array of DataMaintain records; here it holds
						// one, for example model user_contacts, opType create and relateId set to
						// the contact's dataId when bindFlag is 0.
						List<DataMaintain> dataList = new ArrayList<DataMaintain>();
						DataMaintain data = new DataMaintain();
						data.dataModel = "user_contacts";// 设置联系人类型
						data.opType = contactsInfo.bindFlag != 0 ? "delete"
								: "create";// 根据联系人显示的state 设置操作类型
						data.relateId = contactsInfo.dataId;
						dataList.add(data);

						param.addParam("dataList", JSONArray.toJSONString(dataList));

						HttpRequestUtil.sendRequest(getActivity(),
								0, param,
								new TaltezaLoadingDialog(getActivity()),
								new TaltezaResultHandler() {
									@Override
									public void handleResultByTalteza(
											HttpResult result) {
										// Stops the loading dialog given to sendRequest before any
										// early return below.
										result.stopLoading();
										if (TextUtils
												.isEmpty(result.jsonResult)) {
											return;
										}
										// 解决提示的语言
										String status = JsonUtil
												.getValueWithKey(
														result.jsonResult,
														"returnMsg");
										// returnMsg is itself a JSON string: it is shown as a
										// language-aware toast, then read again for its success
										// field.
										if (TextUtils.isEmpty(status)) {
											return;
										}
										TaltezaUtil
												.showToastAccordingSystemLanguage(status);

										// Only a success value of "true" shows the confirmation
										// and reloads; any other value leaves the list untouched.
										if ("true".equals(JsonUtil
												.getValueWithKey(status,
														"success"))) {
											// bindFlag still holds the state from before the
											// request, so 0 here means the contact was just added
											// and the message with its name is used.
											TaltezaUtil
													.showToast(
															getActivity(),
															contactsInfo.bindFlag == 0 ? contactsInfo.dataName + getString(R.string.tx_contacts_is_your_friend)
																	: getString(R.string.tx_contacts_has_been_cancel_friend));

											// Reloads the whole list so that both the favorite
											// clone and the bindFlag shown match the server's new
											// state.
											refreshListener.onRefresh();
										}
									}
								}, true);
					}
				}
			});
			longClickFunction.showAtScreenCenter();
			return true;
		}
	};

	/**
	 * Shared by pull-to-refresh, process() and refresh(); a run replaces the adapter's data only
	 * when the server returns at least one contact.
	 */
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// 查询服务器的通讯录数据
			ServerInfo pool = MyApplication.serverInfo();
			PostParam param = new PostParam(pool.serverHttpURL, "search.htm");
			param.addParam("ucid", MyApplication.getUserID());
			param.addParam("secode", MyApplication.getSessionCode());
			param.addParam("bizType", "user_main_all");
			// At most 300 users are asked for in one request.
			param.addParam("limit", 300);

			HttpRequestUtil.sendRequest(getActivity(),
					0, param,
					new TaltezaResultHandler() {

						@Override
						public void handleResultByTalteza(HttpResult result) {
							List<ContactsInfo> contacts = JsonUtil.getList(
									result.jsonResult, "resultList",
									ContactsInfo.class);

							// A null or empty result keeps the previous list, side bar and footer
							// as they were; only the refresh indicator is stopped.
							if (contacts != null && !contacts.isEmpty()) {
								// 标记收藏
								List<ContactsInfo> cs = new ArrayList<ContactsInfo>();
								// Contacts with bindFlag 0 are skipped. Each other one is cloned
								// so that the copy can carry the favorite index while the original
								// keeps its own dataIndex.
								for (ContactsInfo c1 : contacts) {
									if (c1.bindFlag == 0) {
										continue;
									}
									ContactsInfo clone = (ContactsInfo) c1.clone();
									clone.dataIndex = adapter.favoriteLeftter;
									cs.add(clone);
								}
								// The full list follows the clones, so a marked contact appears
								// twice; for example, 5 contacts with 2 marked give 7 rows.
								cs.addAll(contacts);

								adapter.refreshDataAndNotifyDataSetChanged(cs);
								sideBar.setVisibility(View.VISIBLE);
								footView.setVisibility(View.VISIBLE);
								// The count uses contacts, not cs, so duplicates are left out: the
								// example above shows 5.
								footView.setText(contacts.size()
										+ footHintString);
							}
							// Runs after an empty result as well, so the indicator stops after
							// every response handled here.
							refreshLayout.stopRefreshProgress();
						}
					});
		}
	};

	/** 刷新数据 */
	public void refresh() {
		// Starts the same refresh that process() runs on start.
		refreshLayout.startRefresh();
	}
}

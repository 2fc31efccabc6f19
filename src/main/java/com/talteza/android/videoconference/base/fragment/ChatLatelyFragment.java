/*
 * Shows the list of recent conversations. A refresh posts a "user_main_my" search. On success, a
 * worker thread fetches the user's groups synchronously, loads local message history from the
 * database, filters and orders the entries, and hands the finished list to the adapter. Pinned
 * entries (nonzero topFlag) are kept whether or not local history exists and are placed before the
 * rest, which are sorted newest message first; "vroom" entries are dropped. A long press offers
 * pin/unpin, which is sent to the server and followed by a refresh, or opens a details screen. The
 * new-message broadcast triggers a refresh only between onResume and onPause.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.activity.ListGroupMemberActiviy;
import com.talteza.android.videoconference.base.adapter.ListLatelyChatAdapter;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ThreadUtil;

/**
 * 交谈最近记录
 */
public class ChatLatelyFragment extends BaseRefreshListFragment{
	
	/**
	 * Builds a fresh two-item dialog on each long press. Returning true consumes the long press,
	 * so onItemClick does not also fire for the same touch.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			final ContactsInfo contactsInfo = (ContactsInfo) parent.getItemAtPosition(position);
			List<ChoiceItemInfo> listData = new ArrayList<ChoiceItemInfo>();
			// A topFlag of 0 means the entry is not pinned, so the pin option is offered; any
			// other value offers unpin.
			String fix = contactsInfo.topFlag == 0 ? getString(R.string.tx_fix) : getString(R.string.tx_unfix);
			listData.add(new ChoiceItemInfo(fix, "1"));
			String viewDetails = getString(R.string.tx_view_details);
			listData.add(new ChoiceItemInfo(viewDetails, "2"));
			longClickFunction.addListData(listData);
			// The listener is replaced on every long press so that it captures the contactsInfo
			// that was just pressed.
			longClickFunction.setOnChoiseListener(new OnItemChoise() {
				
				@Override
				public void onChoised(ChoiceItemInfo mChoiceItemInfo, int position) {
					// Switches on the item's position in the dialog (0 pin toggle, 1 details), not
					// on the "1"/"2" values stored in ChoiceItemInfo.
					switch (position) {
					case 0:
						ServerInfo serverInfo = MyApplication.serverInfo();
						PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
						param.addParam("ucid", MyApplication.getUserID());
						param.addParam("secode", MyApplication.getSessionCode());
						List<DataMaintain> dms = new ArrayList<DataMaintain>();
						DataMaintain dataMain = new DataMaintain();
						dataMain.dataModel = "user_contacts";
						dataMain.opType = "settop";
						dataMain.relateType = contactsInfo.dataClfy;
						dataMain.relateId = contactsInfo.dataId;
						// Inverts the current state: topFlag 0 sends "1", and any nonzero value
						// sends "0".
						dataMain.topFlag = contactsInfo.topFlag == 0 ? "1" : "0";
						dms.add(dataMain);
						// The server receives a JSON array holding this single settop operation.
						param.addParam("dataList", JSONArray.toJSONString(dms));
						HttpRequestUtil.sendRequest(getActivity(), 0, param,
								new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {

							@Override
							public void handleResultByTalteza(HttpResult result) {
								result.stopLoading();;
								// returnMsg is itself parsed as JSON, and only the string "true"
								// under "success" counts. A non-empty returnMsg without success
								// shows its toast and then also the generic failure toast.
								if (!TextUtils.isEmpty(result.jsonResult)) {
									String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
									if (!TextUtils.isEmpty(returnMsg)) {
										TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
										if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
											// Reloads the list so the changed pin state moves the
											// entry to or from the top.
											onRefresh();
											return;
										}
									}
								}
								TaltezaUtil.showToast(getActivity(), "操作失败");
							}
						}, true);
						break;
					case 1:
						// Only "group" opens the member list; every other classification opens
						// contact details.
						if("group".equals(contactsInfo.dataClfy)){
							Intent intent2Group = new Intent(getActivity(), ListGroupMemberActiviy.class);
							putEntity(intent2Group, contactsInfo);
							startActivity(intent2Group);
						}else{
							Intent intent2Contact = new Intent(getActivity(), DetailContactsActivity.class);
							putEntity(intent2Contact, contactsInfo);
							startActivity(intent2Contact);
						}
						break;

					default:
						break;
					}
					
				}
			});
			longClickFunction.showAtScreenCenter();
			return true;
		}
		
	};
	
	
	/**
	 * Created in initView, so the long-press listener relies on initView having run first.
	 */
	private ListChoiceDialog longClickFunction;
	private NewChatObjectComparator newChatObjectComparator = new NewChatObjectComparator();
	@Override
	protected boolean callRefreshAfterOnCreate() {
		return true;
	}
	@Override
	public void initView(View parentView) {
		super.initView(parentView);
		// 当获取到数据再停止刷新，有本地数据库消息参与
		afterRequest2StopLoading = false;
		// With pull-to-refresh disabled, refreshes come only from onCreate, the new-message
		// broadcast and a successful pin change.
		setPullRefreshDisable();
		this.setLoadingShowOneTimeOnSuccess();
		lv.setOnItemLongClickListener(onItemLongClickListener);
		longClickFunction = new ListChoiceDialog(getActivity());
		longClickFunction.checkMode = false;
	}
	/**
	 * Any matching broadcast triggers a full refresh, without inspecting the intent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so no refresh runs while the fragment is
		// paused; the two calls must stay paired.
		ReceiverUtil.registReceiver("action.talteza.system.newmessage", receiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ReceiverUtil.unRegistReceiver(receiver);
	}
	@Override
	public void onRefresh() {
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "user_main_my");
		// The response is delivered to onRequestSuccess through the base class.
		sendRequest(param);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactsInfo contactsInfo = (ContactsInfo) parent.getItemAtPosition(position);
		// Clears the unread count locally and redraws, so the badge disappears before the chat
		// opens.
		contactsInfo.extNum = 0;
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		putEntity(intent, contactsInfo);
		intent.putExtra("startActivityByLately", true);
		startActivity(intent);
	}
	@Override
	protected BasicAdapter<?> setAdapter() {
		return new ListLatelyChatAdapter(getActivity());
	}
	@Override
	protected boolean onRequestSuccess(final HttpResult result) {
		final List<ContactsInfo> tempList = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
		// Groups are fetched only when the user list is non-empty, so an empty user result also
		// shows no groups.
		if(tempList != null && !tempList.isEmpty()){
			ThreadUtil.syncRun(new ThreadUtil.SyncInterface<List<ContactsInfo>>() {

				@Override
				public List<ContactsInfo> runInWorkThread() {
					
					// getGroupInfo blocks on a network call, so it must stay on the worker thread;
					// Android rejects network access on the main thread.
					tempList.addAll(getGroupInfo());
					
					// Broadcasts can start overlapping refreshes; locking the fragment keeps one
					// worker from clearing the shared message lists while another reads them.
					synchronized (ChatLatelyFragment.this) {
					initLocalMsgData();
					List<ContactsInfo> data = new ArrayList<ContactsInfo>();
					List<ContactsInfo> dataFixed = new ArrayList<ContactsInfo>();
					for(int i = 0; i < tempList.size(); i++){
						ContactsInfo contactsInfo = tempList.get(i);
						if("vroom".equals(contactsInfo.dataClfy)){
							continue;
						}
						
						// Pinned entries skip the local-history check, so they appear even with no
						// stored messages.
						if( contactsInfo.topFlag != 0){
							dataFixed.add(initListItemData(contactsInfo));
						}else if(inDatabase(contactsInfo)){
							data.add(initListItemData(contactsInfo));
						}
					}
					// Only unpinned entries are sorted; pinned ones keep server order and go in
					// front. For example, pinned A with unpinned B (time 5) and C (time 9) gives
					// [A, C, B].
					Collections.sort(data, newChatObjectComparator);
					if(!dataFixed.isEmpty()){
						data.addAll(0, dataFixed);
					}
					return data;
					}
				}
				@SuppressWarnings("unchecked")
				@Override
				public void workThreadIsDone(List<ContactsInfo> t) {
					((ListLatelyChatAdapter )adapter).refreshDataAndNotifyDataSetChanged(t);
					stopRefreshProgress();
					result.stopLoading();
				}
			}).startThread();
		}else{
			// Because afterRequest2StopLoading is false, loading must be stopped by hand on both
			// the empty and the non-empty path.
			stopRefreshProgress();
			loading.stopLoadingDialog();
		}
		return tempList != null && !tempList.isEmpty();
	}
	/**
	 * 获取客户端主群组信息
	 * @return 群组列表，请求失败时为空列表
	 */
	public List<ContactsInfo> getGroupInfo(){
		// Returns an empty list, never null, when the response or its resultList is empty.
		List<ContactsInfo> data = new ArrayList<ContactsInfo>();
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		param.addParam("bizType", "group_main_my");
		String result = HttpRequestUtil.sendRequestSync(param);
		if(!TextUtils.isEmpty(result)){
			List<ContactsInfo> tempList = JsonUtil.getList(result, "resultList", ContactsInfo.class);
			if(tempList != null && !tempList.isEmpty() ){
				data.addAll(tempList);
			}
		}
		return data;
	}
	
	List<MessageParam> groupMsgData =  new ArrayList<MessageParam>();
	List<MessageParam> userMsgData =  new ArrayList<MessageParam>();
	public void initLocalMsgData(){
		// Cleared before reloading so that entries from a previous refresh do not linger.
		groupMsgData.clear();
		try {
			// One row per fromGroupId, which is enough to know that a group has local history.
			Selector selector = Selector.from(MessageParam.class).expr("1=1 and toGroupType ='group' GROUP BY fromGroupId");
			List<MessageParam> tempList = MyApplication.getDao().findAll(selector);
			if(tempList != null && !tempList.isEmpty()){
				groupMsgData.addAll(tempList);
			}
		} catch (DbException e) {
		}
		
		userMsgData.clear();
		
		try {
			int ucid = MyApplication.getUserID();
			// An empty or null toGroupType marks a direct message. The first half takes one
			// message per sender other than the current user; the UNION half takes one per
			// recipient other than the current user, covering both directions of each
			// conversation.
			String expr = "1 = 1 " +
					"AND ( toGroupType = '' OR toGroupType ISNULL) " +
					"AND fromUserId != '" + ucid + "' " +
					"GROUP BY fromUserId " +
					"UNION " +
					"SELECT * FROM com_talteza_android_videoconference_base_entity_MessageParam " +
					"WHERE 1 = 1 " +
					"AND ( toGroupType = '' OR toGroupType ISNULL ) " +
					"AND toUserId != '" + ucid + "' " +
					"GROUP BY toUserId";
			Selector selector = Selector.from(MessageParam.class).expr(expr);
			List<MessageParam> tempList = MyApplication.getDao().findAll(selector);
			if(tempList != null && !tempList.isEmpty()){
				userMsgData.addAll(tempList);
			}
		} catch (DbException e) {
		}
	}
	/**
	 * 判断是否在数据库
	 * @param contactsInfo
	 * @return 本地有该联系人或群组的消息时为true
	 */
	public boolean inDatabase(ContactsInfo contactsInfo){
		if("group".equals(contactsInfo.dataClfy)){
			if(groupMsgData.isEmpty()){
				return false;
			}
			for(int i = 0; i < groupMsgData.size(); i++){
				MessageParam messageParam = groupMsgData.get(i);
				// A dataId of 0 is treated as no id and never matches. Otherwise it is compared as
				// text, so 42 matches a fromGroupId or toGroupId of "42".
				String dataId = 0L == contactsInfo.dataId ? null:String.valueOf(contactsInfo.dataId);
				if(!TextUtils.isEmpty(dataId)){
					if(dataId.equals(messageParam.fromGroupId) || dataId.equals(messageParam.toGroupId)){
						return true;
					}
				}
			}
		}else if("user".equals(contactsInfo.dataClfy)){
			if(userMsgData.isEmpty()){
				return false;
			}
			for(int i = 0; i < userMsgData.size(); i++){
				MessageParam messageParam = userMsgData.get(i);
				String dataId = 0L == contactsInfo.dataId ? null:String.valueOf(contactsInfo.dataId);
				if(!TextUtils.isEmpty(dataId)){
					if(dataId.equals(messageParam.fromUserId) || dataId.equals(messageParam.toUserId)){
						return true;
					}
				}
			}
		}
		return false;
	}
	/**
	 * 给聊天记录获取附加信息
	 * @param contactsInfo
	 * @return 填充了附加信息的同一对象
	 */
	public ContactsInfo initListItemData(ContactsInfo contactsInfo){
		// The key joins the id and the classification; dataId 42 with "group" gives "42group".
		String sessionId = contactsInfo.dataId + contactsInfo.dataClfy ;
		// Fills the unread count, the latest text and the latest message time in place on the same
		// object.
		contactsInfo.extNum = NewMessageCounter.getInstance().getCount(sessionId);
		contactsInfo.extText = NewMessageCounter.getInstance().getContent(sessionId);
		contactsInfo.extLong = NewMessageCounter.getInstance().getNewMsgTime(sessionId);
		return contactsInfo;
	}
	
	class NewChatObjectComparator implements Comparator<ContactsInfo>{

		@Override
		public int compare(ContactsInfo lhs, ContactsInfo rhs) {
			// Orders by descending extLong and returns 0 on equal times. Collections.sort is
			// stable, so ties keep their server order.
			if(lhs.extLong > rhs.extLong){
				return -1;
			}else if(lhs.extLong < rhs.extLong){
				return 1;
			}else {
				return 0;
			}
		}
	}

}

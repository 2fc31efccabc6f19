/*
 * Displays the signed-in user's profile from MyApplication.getUserDetailInfo() and lets the user
 * edit the nickname, phone numbers and which phone is preferred. The host must call initEditMode
 * with its edit button. The first tap switches to edit mode and the next tap runs submit, which
 * posts a user_main update to dataproc.htm. On success it copies the values into the cached
 * CfgParams, refreshes the labels and returns to display mode. editMode is the state shared by
 * these steps, and the two checkboxes act as an exclusive pair whose changes are confirmed through
 * hintDialog.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.AcctSafetyActivity;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.test.VidyoTestActivity;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;

public class UserInfoFragment extends BaseVidyoFragment {
	
	/**
	 * Set only by initEditMode; the success path of submit writes to it, so initEditMode must be
	 * called before a submit can complete.
	 */
	public TextView tvEdit;
	EditText etNickName;
	EditText etCellphone;
	EditText etTelephone;
	
	CheckBox cbCellphone;
	CheckBox cbTelephone;
	
    /**
     * Null when no user details are cached; initView then leaves every editor null, and submit
     * returns at its first check.
     */
    CfgParams cfgParams;
    /**
     * Created lazily on the first checkbox change and shared by both checkboxes, so each use
     * resets its confirm action and text.
     */
    TaltezaMessageDialog hintDialog;
	@Override
	public int setLayoutId() {
		return R.layout.fragment_user_info;
	}
	
	/**
	 * false shows the labels, true shows the editors; the edit button's listener chooses between
	 * entering edit mode and submitting by this flag.
	 */
	boolean editMode;
	@Override
	public void initView(View rootView) {
		cfgParams = MyApplication.getUserDetailInfo();
		if(cfgParams != null){
			ViewUtil.setText(rootView, R.id.tv_nickname, cfgParams.userName);
			// In dev mode the nickname label gets an extra hint and becomes clickable, opening
			// VidyoTestActivity through the shared listener.
			if(MyApplication.getInstance().isDevMode()){
				ViewUtil.append(rootView, R.id.tv_nickname, "(点击进入自己的Vidyo房间)");
				ViewUtil.setOnClickListener(rootView, R.id.tv_nickname, listener);
			}
			ViewUtil.setText(rootView, R.id.tv_email, cfgParams.emailAddr);
			ViewUtil.setText(rootView, R.id.tv_cellphone, TextUtils.isEmpty(cfgParams.mobileNum) ? getString(R.string.tx_nothing) : cfgParams.mobileNum);
			ViewUtil.setText(rootView, R.id.tv_telephone, TextUtils.isEmpty(cfgParams.contactInfo) ? getString(R.string.tx_nothing) : cfgParams.contactInfo);
			ViewUtil.setText(rootView, R.id.tv_department, cfgParams.deptInfo);
			ViewUtil.setText(rootView, R.id.tv_job, getString(R.string.tx_nothing));
			ViewUtil.setOnClickListener(rootView, R.id.iv_edit_nickname, listener);
			ViewUtil.setOnClickListener(rootView, R.id.layout_update_pwd, listener);
			
			etNickName = (EditText) rootView.findViewById(R.id.et_nickname);
			etNickName.setText(cfgParams.userName);
			etCellphone = (EditText) rootView.findViewById(R.id.et_cellphone);
			etCellphone.setText(TextUtils.isEmpty(cfgParams.mobileNum) ? "" :cfgParams.mobileNum);
			etTelephone = (EditText) rootView.findViewById(R.id.et_telephone);
			etTelephone.setText(TextUtils.isEmpty(cfgParams.contactInfo) ? "" : cfgParams.contactInfo);
			
			cbCellphone = (CheckBox) rootView.findViewById(R.id.cb_cellphone);
			cbTelephone = (CheckBox) rootView.findViewById(R.id.cb_telephone);
			
			ViewUtil.setOnClickListener(rootView, R.id.cb_cellphone, listener);
			ViewUtil.setOnClickListener(rootView, R.id.cb_telephone, listener);
			
			// Exactly one checkbox starts checked: the cellphone when mobilePrior() is true,
			// otherwise the telephone.
			if(cfgParams != null && cfgParams.mobilePrior()){
				cbCellphone.setChecked(true);
				cbTelephone.setChecked(false);
			} else {
				cbCellphone.setChecked(false);
				cbTelephone.setChecked(true);
			}
		}
	}
	
	/**
	 * Starts in display mode and installs the toggle: the first tap relabels the button and shows
	 * the editors, later taps submit until a successful save resets editMode.
	 */
	public void initEditMode(TextView tvEdit) {
		this.tvEdit = tvEdit;
		editMode = false;
		tvEdit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(editMode){
					submit();
				} else {
					UserInfoFragment.this.tvEdit.setText("保存");
					switchEditMode();
				}
			}
		});
	}
	
	/**
	 * Validates the input, sends one update record to the server and applies it locally only after
	 * a successful response.
	 */
	private void submit(){
		// etNickName is null when initView found no user details, so there is nothing to submit.
		if(etNickName == null){
			return;
		}
		final String nickName = etNickName.getText().toString();
		final String mobileNum = etCellphone.getText().toString();
		final String contactInfo = etTelephone.getText().toString();
		// The preference is sent as "1" for cellphone and "0" for telephone, the same form later
		// stored in cfgParams.mobilePrior.
		final String mobilePrior = cbCellphone.isChecked() ? "1" : "0";
		// Only the cellphone number is required; an empty nickname or telephone is sent as is, and
		// the error is shown on the field without a request.
		if(TextUtils.isEmpty(mobileNum)){
			etCellphone.setError("请输入手机号码");
			return;
		}
		
		ServerInfo info = MyApplication.serverInfo();
		PostParam param = new PostParam(info.serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		
		// The request carries a JSON array with a single DataMaintain entry serialized by
		// fastjson, with model user_main and operation update.
		List<DataMaintain> dataList = new ArrayList<DataMaintain>();
		DataMaintain item = new DataMaintain();
		item.dataModel = "user_main";
		item.opType = "update";
		item.dataName = nickName;
		item.mobileNum = mobileNum;
		item.contactInfo = contactInfo;
		item.mobilePrior = mobilePrior;
		dataList.add(item);
		
		param.addParam("dataList", JSONArray.toJSONString(dataList));
		
		FragmentActivity activity = getActivity();
		HttpRequestUtil.sendRequest(activity, 
				0, 
				param, 
				new TaltezaLoadingDialog(getActivity()), 
				new TaltezaResultHandler(){
					@Override
					public void handleResultByTalteza(HttpResult result) {
						// The server's returnMsg is itself JSON: it is shown as a toast, then its
						// success field must equal the string "true". Example: returnMsg
						// {"success":"true",...} saves; "false" keeps edit mode open after the
						// toast.
						result.stopLoading();
						if(!TextUtils.isEmpty(result.jsonResult)){
							String msg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
							if(!TextUtils.isEmpty(msg)){
								TaltezaUtil.showToastAccordingSystemLanguage(msg);
								boolean success = "true".equals(JsonUtil.getValueWithKey(msg, "success"));
								if(success){
									// Updates the fields of the object returned by
									// getUserDetailInfo, so the new values reach updateDisplay
									// without another request.
									cfgParams = MyApplication.getUserDetailInfo();
									// 更新本地缓存
									if(cfgParams != null){
										cfgParams.userName = nickName;
										cfgParams.mobileNum = mobileNum;
										cfgParams.contactInfo = contactInfo;
										cfgParams.mobilePrior = mobilePrior;
										updateDisplay();
									}
									
									// Runs on success even when no cached details exist, so the
									// button and editors still return to display mode.
									UserInfoFragment.this.tvEdit.setText("编辑");
									switchDisplayMode();
								}
								return;
							}
						}
						// Reached when the response or its returnMsg is empty; a non-empty
						// returnMsg returns earlier, success or not.
						TaltezaUtil.showToast(getActivity(), "操作失败，请检查网络");
					}
		}, true);
		
	}
	
	/**
	 * Shows the three labels and hides all three editors and both checkboxes, and clears editMode.
	 */
	private void switchDisplayMode(){
		editMode = false;
		ViewUtil.visiable(rootView, R.id.tv_nickname);
		ViewUtil.visiable(rootView, R.id.tv_cellphone);
		ViewUtil.visiable(rootView, R.id.tv_telephone);
		
		ViewUtil.gone(rootView, R.id.et_nickname);
		ViewUtil.gone(rootView, R.id.et_cellphone);
		ViewUtil.gone(rootView, R.id.et_telephone);
		
		ViewUtil.gone(rootView, R.id.cb_cellphone);
		ViewUtil.gone(rootView, R.id.cb_telephone);
	}
	
	/**
	 * Sets editMode and swaps only the phone rows to editors and reveals the checkboxes; the
	 * nickname row is not changed here.
	 */
	private void switchEditMode(){
		editMode = true;
		
		ViewUtil.gone(rootView, R.id.tv_cellphone);
		ViewUtil.gone(rootView, R.id.tv_telephone);
		ViewUtil.visiable(rootView, R.id.et_cellphone);
		ViewUtil.visiable(rootView, R.id.et_telephone);
		ViewUtil.visiable(rootView, R.id.cb_cellphone);
		ViewUtil.visiable(rootView, R.id.cb_telephone);
	}
	
	/**
	 * Shows empty numbers as tx_nothing, as initView does; it needs cfgParams to be non-null.
	 */
	private void updateDisplay(){
		ViewUtil.setText(rootView, R.id.tv_nickname, cfgParams.userName);
		ViewUtil.setText(rootView, R.id.tv_cellphone, TextUtils.isEmpty(cfgParams.mobileNum) ? getString(R.string.tx_nothing) : cfgParams.mobileNum);
		ViewUtil.setText(rootView, R.id.tv_telephone, TextUtils.isEmpty(cfgParams.contactInfo) ? getString(R.string.tx_nothing) : cfgParams.contactInfo);
	}
    /**
     * One listener serves the nickname label, edit icon, password row and both checkboxes,
     * branching on the view id; the edit icon branch does nothing.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.iv_edit_nickname){
			} else if(v.getId() == R.id.layout_update_pwd){
				startActivity(new Intent(getActivity(), AcctSafetyActivity.class));
			} else if(v.getId() == R.id.tv_nickname){
				Intent intent = new Intent(getActivity(), VidyoTestActivity.class);
				intent.putExtra("entityId", MyApplication.getEntityID());
				startActivity(intent);
			} else if(v.getId() == R.id.cb_cellphone){
				// A CheckBox toggles itself before its click listener runs, so these states are
				// already the new ones. Tapping the only checked box leaves both unchecked, and it
				// is checked again so one option always stays selected.
				boolean checked = cbCellphone.isChecked() || cbTelephone.isChecked();
				if(!checked){
					cbCellphone.setChecked(true);
					return;
				}
				
				// Tapping the unchecked cellphone box leaves both checked. Example: telephone on,
				// tap cellphone; cellphone is switched back off and the dialog asks, and only its
				// confirm action makes cellphone on and telephone off.
				if(cbCellphone.isChecked()){
					cbCellphone.setChecked(false);
					if(hintDialog == null){
						hintDialog = new TaltezaMessageDialog(getActivity());
						hintDialog.setTitle(R.string.tx_hint);
					}
					hintDialog.showBtnBoth(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							cbCellphone.setChecked(true);
							cbTelephone.setChecked(false);
							hintDialog.dismiss();
						}
					});
					// The text is set on every use because the same dialog also serves the
					// telephone branch.
					hintDialog.setContentText("优先选择手机为电话会议主叫号码");
					hintDialog.showAtScreenCenter();
				}
			} else if(v.getId() == R.id.cb_telephone){
				// Mirrors the cellphone branch with the roles swapped: the telephone cannot be
				// deselected directly, and selecting it waits for confirmation.
				boolean checked = cbCellphone.isChecked() || cbTelephone.isChecked();
				if(!checked){
					cbTelephone.setChecked(true);
					return;
				}
				
				if(cbTelephone.isChecked()){
					cbTelephone.setChecked(false);
					if(hintDialog == null){
						hintDialog = new TaltezaMessageDialog(getActivity());
						hintDialog.setTitle(R.string.tx_hint);
					}
					hintDialog.showBtnBoth(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							cbTelephone.setChecked(true);
							cbCellphone.setChecked(false);
							hintDialog.dismiss();
						}
					});
					hintDialog.setContentText("优先选择座机为电话会议主叫号码");
					hintDialog.showAtScreenCenter();
				}
			}
		}
	};
}

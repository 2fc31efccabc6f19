/*
 * Collects phone numbers from an AdvEditText and returns them to the calling activity. When enter
 * is pressed, check must pass for every entry. The entry keys then go back as the "chooseData"
 * string list in an OK result, and the activity finishes. If check fails, the field shows an error
 * and takes focus.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.advedit.AdvEditText;

public class InputPhoneNumberFragment extends BaseVidyoFragment implements View.OnClickListener {

	AdvEditText advEditText;

	@Override
	public int setLayoutId() {
		return R.layout.fragment_input_phone_number;
	}

	@Override
	public void initView(View rootView) {
		advEditText = (AdvEditText) rootView.findViewById(R.id.advet);
		// limitPopupwindowHeight is called once here, before any input is taken.
		advEditText.limitPopupwindowHeight();
		ViewUtil.setOnClickListener(rootView, R.id.btn_enter, this);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> datas = advEditText.getValues();
		if (check(datas)) {
			ArrayList<String> list = new ArrayList<String>();
			// Only the keys are returned. HashMap iteration order is unspecified, so the list
			// order need not match the order of entry.
			for (String data : datas.keySet()) {
				list.add(data);
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("chooseData", list);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			advEditText.setError("请输入有效号码");
			advEditText.requestFocus();
		}
	}

	/**
	 * Fails as soon as any value is the exact string "false". An empty map passes, so the result
	 * then carries an empty list.
	 */
	public boolean check(HashMap<String, String> datas) {
		for (Map.Entry<String, String> entry : datas.entrySet()) {
			if ("false".equals(entry.getValue())) {
				return false;
			}
		}

		return true;
	}
}

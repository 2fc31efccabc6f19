/*
 * Binds chat messages into a two-sided row: messages sent by the logged-in user fill the
 * right-hand views, and all others fill the left-hand views. A long press copies a message's text,
 * and a tap on a message whose title starts with "File" opens FileViewActivity. A progress bar
 * shows while syncTime is 1, until dismissSendingState clears it by message id.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.FileViewActivity;
import com.talteza.android.videoconference.base.entity.MessageParam;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ViewHolder;

/**
 * 描述：聊天列表适配器
 */
public class ChatAdapter extends BasicAdapter<MessageParam>{

	public ChatAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View md, final MessageParam data, int position) {
		TextView tvName;
		TextView tvContent;
		ImageView iv;
		ProgressBar pb;
		//右边	
		if (String.valueOf(MyApplication.getUserID()).equals(data.fromUserId)){
			tvName = ViewHolder.get(md, R.id.tv_right_name);
			tvName.setText("");
			tvContent = ViewHolder.get(md, R.id.tv_right_content);
			iv = ViewHolder.get(md, R.id.iv_right_icon);
			pb = ViewHolder.get(md, R.id.pb_right);
			//不可见View
			ViewHolder.get(md, R.id.tv_left_name).setVisibility(View.GONE);
			ViewHolder.get(md, R.id.tv_left_content).setVisibility(View.GONE);
			ViewHolder.get(md, R.id.iv_left_icon).setVisibility(View.GONE);
			ViewHolder.get(md, R.id.pb_left).setVisibility(View.GONE);
		} else { //左边
			tvName = ViewHolder.get(md, R.id.tv_left_name);
			// Falls back to "获取失败" when fromDesc is null or empty.
			tvName.setText(!TextUtils.isEmpty(data.fromDesc)?data.fromDesc:"获取失败");
			tvContent = ViewHolder.get(md, R.id.tv_left_content);
			iv = ViewHolder.get(md, R.id.iv_left_icon);
			pb = ViewHolder.get(md,  R.id.pb_left);
			//不可见的View
			ViewHolder.get(md, R.id.tv_right_name).setVisibility(View.GONE);
			ViewHolder.get(md, R.id.tv_right_content).setVisibility(View.GONE);
			ViewHolder.get(md, R.id.iv_right_icon).setVisibility(View.GONE);
			ViewHolder.get(md, R.id.pb_right).setVisibility(View.GONE);
		}
		tvName.setVisibility(View.VISIBLE);
		tvContent.setVisibility(View.VISIBLE);
		// Concatenating with "" shows a null msgContent as the text "null".
		tvContent.setText(""+data.msgContent);
		tvContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				PhoneUtil.copyText(getContext(), (((TextView)v).getText().toString()));
				return true;
			}
		});
		// Clearing the listener keeps a recycled row from reusing an earlier file message's
		// handler.
		if(TextUtils.isEmpty(data.msgTitle) || !data.msgTitle.startsWith("File"))
			tvContent.setOnClickListener(null);
		else{
			tvContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(data.msgTitle) && data.msgTitle.startsWith("File")){
						// Drops the first five characters, which are the four-letter "File" prefix
						// plus one more, and passes the rest as the file URL.
						String fileUrl = data.msgTitle.substring(5);
						Intent intent = new Intent(getContext(), FileViewActivity.class);
						intent.putExtra("fileUrl", fileUrl);
						intent.putExtra("entity", data);
						getContext().startActivity(intent);
					}
				}
			});
		}
		iv.setVisibility(View.VISIBLE);
		// syncTime is a nullable Long; null or any value other than 1 hides the progress bar.
		if(data.syncTime != null && data.syncTime == 1L){
			pb.setVisibility(View.VISIBLE);
		}else{
			pb.setVisibility(View.GONE);
		}
		ViewHolder.get(md, R.id.layout_item_chat_root).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodUtil.dismissInputMethod(mctx, v);
			}
		});
		
		TextView tv = ViewHolder.get(md, R.id.tv_msg_time);
		// A null, empty or one-character flag hides the time label.
		if(TextUtils.isEmpty(data.feedbackFlag) || (data.feedbackFlag.length()<2)){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(data.feedbackFlag);
		}
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_chat;
	}
	
	/**
	 * Sets syncTime to 0 on the first message with this msgId, so its bar hides on the next bind;
	 * an empty id returns without redrawing, while an unknown id still redraws.
	 */
	public void dismissSendingState(String msgId){
		if(TextUtils.isEmpty(msgId))
			return;
		for(MessageParam mp : datas){
			if(msgId.equals(mp.msgId)){
				mp.syncTime = 0L;
				break;
			}
		}
		notifyDataSetChanged();
	}
}

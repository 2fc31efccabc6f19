package com.talteza.android.videoconference.base.receiver.msghandler;

import android.content.Context;

import com.talteza.android.videoconference.base.entity.MessageParam;

/**
 * @category 抽象信息处理类,默认输入上下文,信息内容
 **/
public abstract class AbsMessageHandler {

	public abstract void handleMessage(Context ctx,MessageParam msgInfo,Object...objects);
}

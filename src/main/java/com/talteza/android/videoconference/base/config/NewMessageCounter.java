/*
 * Tracks unread-message counters, last message content and last message times in a private
 * "NewMessageCounter" preference file through one eager singleton. Callers build keys, optionally
 * with getKeyName, and the generic count, content and time methods derive their preference entries
 * from them. The NewMsgCount and NewSubscribe wrappers fix two count keys. Each write commits
 * immediately.
 */
package com.talteza.android.videoconference.base.config;

import android.app.Activity;
import android.content.SharedPreferences;

import com.talteza.android.videoconference.base.MyApplication;

public class NewMessageCounter {

	private static NewMessageCounter instance = new NewMessageCounter();
	public static NewMessageCounter getInstance() {
		return instance;
	}

	public SharedPreferences getSP() {
		return MyApplication.getInstance().getSharedPreferences("NewMessageCounter", Activity.MODE_PRIVATE);
	}

	/**
	 * Plain string concatenation: id 42 with "Chat" gives "42Chat"; a null id gives "nullChat".
	 */
	public static String getKeyName(Long id, String key) {
		return id + key;
	}

	/**
	 * 设置数量
	 * @param key
	 * @param count
	 */
	public void setCount(String key, int count) {
		getSP().edit().putInt(key, count).commit();
	}

	public int getCount(String key) {
		// Unset keys read as 0, so the first setCountPlusOne stores 1.
		return getSP().getInt(key, 0);
	}

	public void initCount(String key) {
		setCount(key, 0);
	}

	public void setCountPlusOne(String key) {
		// Reads the stored value, then writes it back plus one; e.g. 3 becomes 4.
		int count = getCount(key);
		setCount(key, ++count);
	}

	public void setCountSubtractOne(String key) {
		int count = getCount(key);
		// Never stores a negative value: 0 decrements to -1, which is clamped back to 0, while 5
		// becomes 4.
		setCount(key, --count<0?0:count);
	}

	/**
	 * 保存内容
	 * @param key
	 * @param content
	 */
	public void setContent(String key, String content) {
		// The suffix keeps content in its own entry, so one key can carry a count, content and
		// time side by side.
		getSP().edit().putString(key + "Content", content).commit();
	}

	public String getContent(String key) {
		return getSP().getString(key + "Content", "");
	}

	/**
	 * 新消息数量，每来一条消息加一
	 */
	public void setNewMsgCountPlusOne() {
		setCountPlusOne("NewMsgCount");
	}

	public int getNewMsgCount() {
		return getCount("NewMsgCount");
	}

	public void setNewMsgCountSubtractOne() {
		setCountSubtractOne("NewMsgCount");
	}

	public void initNewMsgCount() {
		initCount("NewMsgCount");
	}

	/**
	 * 新订阅数量
	 */
	public void setNewSubscribeCountPlusOne() {
		setCountPlusOne("NewSubscribe");
	}

	public int getNewSubscribeCount() {
		return getCount("NewSubscribe");
	}

	public void initNewSubscribeCount() {
		initCount("NewSubscribe");
	}

	/**
	 * 最后一条消息的时间，取当前时间
	 * @param key
	 */
	public void setNewMsgTime(String key) {
		setNewMsgTime(key, System.currentTimeMillis());
	}
	public void setNewMsgTime(String key, long time) {
		getSP().edit().putLong(key + "NewMsgTime", time).commit();
	}
	/**
	 * 
	 * @param key
	 * @return return -1 if it is never set<br/>
	 */
	public long getNewMsgTime(String key) {
		// -1 marks a key whose time was never set.
		return getSP().getLong(key + "NewMsgTime", -1);
	}
}

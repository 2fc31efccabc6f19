/*
 * Static conference helpers. They send joinConference and inviteToConference web-service requests
 * through WSRequestUtil, and start a BaseVidyoRenderActivity subclass in one of two ways. As the
 * signed-in user, the Intent carries entityId, the invitee IDs and a host/guest mode flag. As a
 * guest, it carries a room URL, PIN and name. Every invite overload ends in the array form, which
 * sends one request per invitee.
 */
package com.talteza.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talteza.android.framework.vidyo.core.BaseVidyoApplication;
import com.talteza.android.framework.vidyo.core.BaseVidyoRenderActivity;

import talteza.android.library.net.webservice.WSRequest;
import talteza.android.library.net.webservice.WSRequestUtil;
import talteza.android.library.net.webservice.WSResult;
import talteza.android.library.utils.LogUtil;

public class VidyoUtil {

	/**
	 * 加入房间
	 * 
	 * @param context
	 * @param conferenceID
	 * @param pin
	 * @param handler
	 */
	public static void join(Context context, String conferenceID, String pin,
			WSRequestUtil.ResultHandler handler) {
		// The caller's handler receives the outcome directly; this method adds no handling of its
		// own.
		WSRequest request = new WSRequest("joinConference");
		request.addParam("conferenceID", conferenceID);
		request.addParam("PIN", pin);
		WSRequestUtil.sendRequest(context, request,
				0, handler);
	}

	/**
	 * 以创建房间的模式进入VidyoClient房间
	 * 
	 * @param activity
	 * @param activityClass
	 *            必须是你的{@link BaseVidyoRenderActivity}类型
	 */
	public static void startVideoRenderActivity(Activity activity,
			Class<? extends BaseVidyoRenderActivity> activityClass) {
		// Shorthand for host mode (vidyoMode true) with a null invitee array.
		startVideoRenderActivity(activity, activityClass, true, null);
	}

	/**
	 * 创建房间并同时邀请多人
	 * 
	 * @param activity
	 * @param activityClass
	 *            必须是你的{@link BaseVidyoRenderActivity}类型
	 * @param invitUserIds
	 */
	public static void startVideoRenderActivity(Activity activity,
			Class<? extends BaseVidyoRenderActivity> activityClass,
			String[] invitUserIds) {
		// Host mode with invitees; the array is passed on under the "invitUserIds" extra.
		startVideoRenderActivity(activity, activityClass, true, invitUserIds);
	}

	/**
	 * 加入某个房间
	 * 
	 * @param activity
	 * @param activityClass
	 *            必须是你的{@link BaseVidyoRenderActivity}类型
	 * @param vidyoMode
	 *            true 进入自己的房间，false 进入别人的房间
	 */
	public static void startVideoRenderActivity(Activity activity,
			Class<? extends BaseVidyoRenderActivity> activityClass,
			boolean vidyoMode, String[] invitUserIds) {
		// Without a logged-in Vidyo user there is no entityId to pass, so the call returns
		// silently and no activity starts.
		if (BaseVidyoApplication.vidyoUser() == null) {
			return;// Vidyo用户信息未初始化
		}
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra("entityId", BaseVidyoApplication.vidyoUser().entityId);
		// May be null, since the two-argument overload passes null.
		intent.putExtra("invitUserIds", invitUserIds);
		intent.putExtra("vidyoMode", vidyoMode);// 可以是主持人的身份，即创建自己的房间，也可以是进入别人的房间
		activity.startActivity(intent);
	}

	/**
	 * 以PIN方式登入某个房间
	 * 
	 * @param activity
	 * @param activityClass
	 *            必须是你的{@link BaseVidyoRenderActivity}类型
	 * @param roomUrl
	 * @param roomPin
	 * @param guestUserName
	 */
	public static void startVideoRenderActivityByGuestWithPIN(Activity activity,
			Class<? extends BaseVidyoRenderActivity> activityClass,
			String roomUrl, String roomPin, String guestUserName) {
		// Guest entry does not check for a logged-in Vidyo user; the room is identified only by
		// URL and PIN.
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra("roomURL", roomUrl);
		intent.putExtra("roomPIN", roomPin);
		intent.putExtra("guestUserName", guestUserName);// 该登入的userName
															// 可以随便填
		activity.startActivity(intent);
	}

	/**
	 * 以PIN方式登入某个房间并且获取关闭时的结果
	 * 
	 * @param activity
	 * @param activityClass
	 *            必须是你的{@link BaseVidyoRenderActivity}类型
	 * @param roomUrl
	 * @param roomPin
	 * @param guestUserName
	 */
	public static void startVideoRenderActivityByGuestWithPINForResult(
			Activity activity,
			Class<? extends BaseVidyoRenderActivity> activityClass,
			String roomUrl, String roomPin, String guestUserName,
			int requestCode) {
		// Same extras as the guest method above, but started for a result, so the caller's
		// onActivityResult receives requestCode when the render activity finishes.
		Intent intent = new Intent(activity, activityClass);
		intent.putExtra("roomURL", roomUrl);
		intent.putExtra("roomPIN", roomPin);
		intent.putExtra("guestUserName", guestUserName);// 该登入的userName
														// 可以随便填
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 邀请某人进自己的房间
	 * 
	 * @param entityID
	 */
	public static void invitToMyRoom(Context context,
			InvitCallback invitCallback, String entityID) {
		// Uses the current user's entityId as the conference ID, so the invitee is asked into the
		// caller's own room; this expects the Vidyo user to be initialised already.
		invit(context, invitCallback, BaseVidyoApplication.vidyoUser().entityId,
				entityID);
	}

	/**
	 * 邀请某人进某房间
	 * 
	 * @param conferenceID
	 * @param entityID
	 */
	public static void invit(Context context, final InvitCallback invitCallback,
			String conferenceID, String entityID) {
		invit(context, invitCallback, conferenceID, new String[] { entityID });
	}

	/**
	 * 邀请多人进某房间
	 * 
	 * @param conferenceID
	 * @param entityIDs
	 */
	public static void invit(Context context, final InvitCallback callback,
			String conferenceID, String[] entityIDs) {
		// If the conference ID is empty, or the ID array is null or empty, nothing is sent and the
		// callback is never called.
		if (TextUtils.isEmpty(conferenceID))
			return;
		if (entityIDs != null && entityIDs.length > 0) {
			if (TextUtils.isEmpty(conferenceID)) {
				return;
			}
			// Each invitee gets its own request, so the callback fires once per ID: inviting three
			// people yields three invitSuccess or invitFailed calls in total.
			for (int i = 0; i < entityIDs.length; i++) {
				LogUtil.d("邀请[" + entityIDs[i] + "] 到 [" + conferenceID
						+ "]房间");
				WSRequest request = new WSRequest(
						"inviteToConference");
				request.addParam("conferenceID", conferenceID);
				request.addParam("entityID", entityIDs[i]);
				WSRequestUtil.sendRequest(context, request,
						0, new WSRequestUtil.ResultHandler() {
							@Override
							public void handleResult(WSResult result) {
								LogUtil.d("invit handleResult result->"
										+ result.jsonResult);
								LogUtil.d("invit handleResult result->"
										+ result.responseDump);
								// The callback is optional; when it is null, the outcome is only
								// logged.
								if (callback != null)
									callback.invitSuccess();
							}

							@Override
							public void onRequestException(Exception e) {
								LogUtil.d("invit onRequestException result->", e);
								if (callback != null)
									callback.invitFailed();
							}
						});
			}
		}
	}

	/**
	 * Notified once per invited ID, not once for the whole batch.
	 */
	public interface InvitCallback {
		void invitSuccess();

		void invitFailed();
	}
}

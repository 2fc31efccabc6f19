/*
 * Collects device and locale details, the first non-loopback IPv4 address and the contacts list,
 * writes to the clipboard, and wakes the screen. Every method reads system services or Build
 * fields directly and keeps no state between calls. The only callback, LightScreenCallback, is
 * invoked synchronously at the end of lightScreenAndDisableKeyguard.
 */
package talteza.android.library.utils;

import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import talteza.android.library.entity.ContactInfo;
import talteza.android.library.entity.DeviceInfo;
import talteza.android.library.function.uncaughtexception.TbExceptionInfo;

/**
 * 手机相关信息与操作
 */
public final class PhoneUtil {

	private PhoneUtil() {
	}

	public interface LightScreenCallback {
		/** 屏幕已点亮、锁屏已解除 */
		void onScreenLight();
	}

	public static boolean isSystemInChinese() {
		// Compares only the language part of the default locale, so both simplified and
		// traditional Chinese locales count.
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/** 系统语言代码，如"zh"、"en" */
	public static String getPhoneLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** 手机型号，作为默认的来宾名称 */
	public static String getPhoneName() {
		return Build.MODEL;
	}

	/** 本机第一个非回环IPv4地址，没有时返回null */
	public static String getPhoneIP() {
		try {
			// Interfaces and addresses are scanned in the order the system reports them, and the
			// first IPv4 non-loopback match wins. IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure while listing interfaces is logged, and the method falls through to
			// return null.
			LogUtil.d("获取IP失败", e);
		}
		return null;
	}

	/** 填有设备信息的异常记录（fingerprint、型号、系统版本） */
	public static TbExceptionInfo getDeviceInfo(Context c) {
		TbExceptionInfo info = new TbExceptionInfo();
		info.setFingerprint(Build.FINGERPRINT);
		info.setModel(Build.MODEL);
		info.setOsVersion(Build.VERSION.RELEASE);
		// The time field is filled with the moment of the call.
		info.setTime(System.currentTimeMillis());
		return info;
	}

	public static DeviceInfo getDeviceInformation(Context c) {
		// Screen size comes from the resources' display metrics, in pixels.
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		DeviceInfo info = new DeviceInfo();
		info.manufacturer = Build.MANUFACTURER;
		info.model = Build.MODEL;
		info.osVersion = Build.VERSION.RELEASE;
		info.sdkInt = Build.VERSION.SDK_INT;
		info.screenWidth = dm.widthPixels;
		info.screenHeight = dm.heightPixels;
		info.density = dm.density;
		return info;
	}

	/**
	 * 读取通讯录：每个电话号码一条，附带该联系人的第一个邮箱；查询失败返回null
	 */
	public static List<ContactInfo> getLocalContactsList(Context c) {
		ContentResolver cr = c.getContentResolver();
		Map<Long, String> emails = new HashMap<Long, String>();
		Cursor ec = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA},
				null, null, null);
		if (ec != null) {
			while (ec.moveToNext()) {
				// Only the first email seen for each contact id is kept, so later emails of the
				// same contact are ignored.
				if (!emails.containsKey(ec.getLong(0))) emails.put(ec.getLong(0), ec.getString(1));
			}
			ec.close();
		}
		// The phone query yields one row per phone number. A contact with two numbers therefore
		// gives two entries that share a name and email, and a contact with no number is left out.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, null);
		// A null phone cursor returns null rather than an empty list, but a null email cursor only
		// leaves every email empty.
		if (cursor == null) return null;
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		while (cursor.moveToNext()) {
			ContactInfo info = new ContactInfo();
			info.name = cursor.getString(1);
			info.mobileNumber = cursor.getString(2);
			// Column indexes follow the projection order: 0 contact id, 1 display name, 2 number.
			info.email = emails.get(cursor.getLong(0));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public static void copyText(Context c, String text) {
		ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** 复制后显示toastMsg */
	public static void copyText(Context c, String text, String toastMsg) {
		copyText(c, text);
		ToastUtil.showToast(c, toastMsg);
	}

	/**
	 * 点亮屏幕（10秒）并解除锁屏，然后回调
	 */
	@SuppressWarnings("deprecation")
	public static void lightScreenAndDisableKeyguard(Context c, LightScreenCallback cb) {
		PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "talteza:lightScreen");
		// The timeout releases the wake lock by itself after 10 seconds, so the caller never has
		// to release it.
		wl.acquire(10 * 1000);
		KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		km.newKeyguardLock("talteza").disableKeyguard();
		// The callback runs on the calling thread immediately after the keyguard call returns.
		if (cb != null) cb.onScreenLight();
	}
}

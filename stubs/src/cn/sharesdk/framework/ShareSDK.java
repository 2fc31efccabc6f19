/* Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK). No share platforms are linked; sharing goes through Android's chooser (see OnekeyShare). */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** Nothing to set up: the stand-in has no SDK state. */
	public static void initSDK(Context context) {
	}
}

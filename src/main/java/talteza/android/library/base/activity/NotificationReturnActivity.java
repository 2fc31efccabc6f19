/*
 * Trampoline Activity with no UI of its own: it finishes inside onCreate, and first starts the
 * app's launch Activity only when it is the root of its task.
 */
package talteza.android.library.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 点击通知后回到应用：应用已有界面时直接结束自己（露出原界面），否则打开应用的启动界面
 */
public class NotificationReturnActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isTaskRoot()) {
			Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
			if (launch != null) {
				startActivity(launch);
			}
		}
		finish();
	}
}

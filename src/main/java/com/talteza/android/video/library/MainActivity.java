/*
 * Shows the Vidyo library version on the main screen. initView loads two native libraries, asks
 * VidyoCoreInterface for the version, logs it and displays it.
 */
package com.talteza.android.video.library;

import android.text.TextUtils;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;

import talteza.android.library.base.activity.BaseActivity;
import talteza.android.library.utils.LogUtil;

public class MainActivity extends BaseActivity {
    TextView tvDisplayVersion;
    @Override
    public void initView() {
        setContentView(R.layout.activity_main);
        tvDisplayVersion = (TextView) findViewById(R.id.tv_display_version);
        // Both libraries are loaded before the first VidyoCoreInterface call below.
        System.loadLibrary("VidyoClientApp");
        System.loadLibrary("VidyoInterface");
        String s = VidyoCoreInterface.getInstance().GetVidyoLibVersion();
        LogUtil.d("s->"+s);
        // A null or empty version shows the failure text instead.
        tvDisplayVersion.setText(TextUtils.isEmpty(s)?"获取失败":s);
    }
}

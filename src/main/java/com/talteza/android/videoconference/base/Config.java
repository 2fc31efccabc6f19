/*
 * Applies startup settings for one project, chosen by the project name that Util reports. Only for
 * "government" does it change anything: it seeds the stored client server address and sets a flag
 * on the application.
 */
package com.talteza.android.videoconference.base;

import android.text.TextUtils;

import com.talteza.android.videoconference.base.utils.Util;

import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.utils.LogUtil;

public class Config {

    public static void config(MyApplication application) {
        String projectName = Util.getProjectName(application);
        LogUtil.d("projectName->" + projectName);
        if ( "government".equals(projectName) ) {
            // A client server address that is already stored is kept; the default is written only
            // when the stored value is empty or missing.
            if ( TextUtils.isEmpty(AppSharedPreferences.getInstance().getValue("client_server_url")) ) {
                AppSharedPreferences.getInstance().setValue("client_server_url", "gov-server.example");
            }
            application.serverUrlDefatulValueNull = true;
        }
    }
}

/*
 * Checks the server for a newer app version and downloads it through one shared instance whose
 * public flags carry state between calls. check sends a versionchk.htm request. The first
 * resultList entry of the reply becomes newestVersionInfo, and a non-empty downCode marks a new
 * version and opens AppUpdateWindow; otherwise the callback gets onNoNewVersion. startDownload
 * then fetches versiondw.htm for that entry into the app update directory. inChecking, inUpdateing
 * and skipUpdate gate check so that no new request starts while one is running, while a download
 * is running, or after a skip.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.activity.AppUpdateWindow;
import com.talteza.android.videoconference.base.entity.ClientVersionInfo;

import java.util.List;

import talteza.android.library.function.downloader.DownloadInfo;
import talteza.android.library.function.downloader.FileDownloader;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.GetParam;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;

/**
 * APP版本检测控制器
 */
public class AppVersionControler {

    // #################################################################################################
    // 声明
    // #################################################################################################
    
    /**
     * 最新版本信息
     */
    public ClientVersionInfo newestVersionInfo;
    /**
     * 当前app版本code
     */
    public int               currentVersionCode;
    
    /**
     * 当前app版本名称
     */
    public String            currentVersionName;
    
    /**
     * 是否正在检测
     */
    public boolean           inChecking   = false;
    
    /**
     * 是否正在下载更新
     */
    public boolean           inUpdateing  = false;
    
    /**
     * 用户选择跳过此次更新
     */
    public boolean           skipUpdate   = false;
    
    /**
     * 是否已经检测到了新的版本
     */
    public boolean           hasNewVersion = false;

    // #################################################################################################
    // 静态方法、静态字段
    // #################################################################################################
    
    private static AppVersionControler controler = new AppVersionControler();
    
    /**
     * 获取应用程序版本控制器
     */
    public static AppVersionControler getInstance()
    {
        // Created eagerly when the class loads, so every caller shares the same flags and version
        // info.
        return controler;
    }
    
    // #################################################################################################
    // Action
    // #################################################################################################
    
    public void skipUpdate()
    {
        // Once set, check returns at once on every later call, and no method of this class clears
        // it.
        skipUpdate = true;
    }
    
    /**
     * 是否强制更新
     */
    public boolean isForceUpdate()
    {
        // A forced update requires known version info whose forceFlag is exactly the string "1";
        // missing version info means false.
        if (newestVersionInfo != null)
        {
            return "1"
                    .equals(newestVersionInfo.forceFlag);
        }
        return false;
    }
    
    /**
     * 开始下载
     */
    public void startDownload()
    {
        // Needs a version found by check; a check that ends without a new version has already
        // cleared this field in checkOver.
        if (newestVersionInfo == null)
        {
            LogUtil.d("版本信息为空，无法开始下载");
            return;
        }
        
        // The download address is the server HTTP base plus versiondw.htm, with the client type
        // and the entry's downCode as query parameters.
        GetParam p = new GetParam(
                MyApplication.serverInfo().serverHttpURL,
                "versiondw.htm");
        p.addParam("ct", "android");
        p.addParam("dwid", newestVersionInfo.downCode);
        
        // The file name is appended directly to APP_UPDATE_DIR, so names that contain a slash or
        // backslash, or that equal "." or "..", are refused to keep the file inside that
        // directory.
        if (!isPlainFileName(newestVersionInfo.fileName))
        {
            LogUtil.d("文件名无效，无法开始下载");
            return;
        }
        
        String filePath = MyApplication.getInstance().APP_UPDATE_DIR
                + newestVersionInfo.fileName;
        String url = p.getURL();
        
        DownloadInfo di = new DownloadInfo(filePath, url);
        di.mTotalSize = Long.valueOf(newestVersionInfo.fileSize);
        
        di.recordDownloadState = false;
        
        FileDownloader.download(MyApplication.getInstance(), di);
        
        // Set once the download has been handed to FileDownloader; while it is true, check refuses
        // to start, and no method here resets it.
        inUpdateing = true;
    }
    
    /**
     * 检测版本
     */
    public synchronized void check(final Context context,
            final VersionCheckCallback callback)
    {
        // If a new version was already found and not skipped, the update window is shown again
        // from the cached info without sending a new request.
        if (hasNewVersion && !skipUpdate)
        {
            LogUtil.d("有新版本，用户已选择跳过");
            launchUpdateActivity(context);
            return;
        }
        
        // Any one of these flags blocks a new request: a skip, a request already running, or a
        // download in progress.
        if (skipUpdate || inChecking || inUpdateing)
        {
            return;
        }
        
        // Set under the method's lock before the request and cleared only in checkOver inside the
        // handler, so a second check that arrives before the reply returns early.
        inChecking = true;
        
        GetParam p = new GetParam(
                MyApplication.serverInfo().serverHttpURL,
                "versionchk.htm");
        p.addParam("ct", "android");
        p.addParam("cd", MyApplication.serverInfo().CLIENT_CODE);
        p.addParam("vid", AppUtil.getCurrentVersion(context));
        
        LogUtil.d("版本校验地址：[" + p.getURL() + "]");
        HttpRequestUtil.sendRequest(context, 0,
                                    p, new TaltezaResultHandler()
                                    {

                                        @Override
                                        public void handleResultByTalteza(
                                                HttpResult result)
                                        {
                                            // Only the first entry of resultList is used; an empty
                                            // reply or an empty list leaves newestVersionInfo as
                                            // it was.
                                            if (!TextUtils.isEmpty(result.jsonResult))
                                            {
                                                List<ClientVersionInfo> clientVersionList = JsonUtil
                                                                                                    .getList(result.jsonResult,
                                                                                                             "resultList",
                                                                                                             ClientVersionInfo.class);
                                                if (clientVersionList != null
                                                    && !clientVersionList
                                                                          .isEmpty())
                                                {
                                                    newestVersionInfo = clientVersionList
                                                                                        .get(0);
                                                }
                                            }
                                            
                                            // A new version needs both an entry and a non-empty
                                            // downCode, since startDownload sends downCode as the
                                            // download ID.
                                            hasNewVersion = newestVersionInfo != null
                                                            && !TextUtils
                                                                                .isEmpty(newestVersionInfo.downCode);
                                            if (hasNewVersion)
                                            {
                                                LogUtil.d("检查测到新版本："
                                                        + newestVersionInfo
                                                                           .toString());
                                                launchUpdateActivity(context);
                                            }
                                            else
                                            {
                                                if (callback != null)
                                                {
                                                    callback.onNoNewVersion();
                                                }
                                                LogUtil.d("无新版本");
                                            }
                                            // checkOver runs on both the result path and the
                                            // exception path. In the exception path it runs before
                                            // the callback, with hasNewVersion still holding its
                                            // earlier value.
                                            checkOver();
                                        }

                                        @Override
                                        public void onException(
                                                HttpResult result)
                                        {
                                            LogUtil.d("检测失败");
                                            checkOver();
                                            
                                            if (callback != null)
                                            {
                                                callback.onNoNewVersion();
                                            }
                                        }

                                        // Clears inChecking so the next check can run, and drops
                                        // newestVersionInfo when no new version was found, which
                                        // makes isForceUpdate return false and startDownload stop
                                        // early.
                                        private void checkOver()
                                        {
                                            inChecking = false;
                                            if (!hasNewVersion)
                                            {
                                                newestVersionInfo = null;
                                            }
                                        }
                                    });
    }
    
    private static boolean isPlainFileName(String name)
    {
        // Null passes this check. Otherwise "app.apk" passes, while "../app.apk" and "sub\app.apk"
        // fail because of their separators.
        return name == null
               || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
                   && !".".equals(name) && !"..".equals(name));
    }
    
    private void launchUpdateActivity(Context context)
    {
        Intent intent = new Intent(context, AppUpdateWindow.class);
        // NEW_TASK lets the window start from a context that isn't an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole version entry travels as the entity extra, so AppUpdateWindow gets the same
        // fields that check read.
        intent.putExtra("entity", newestVersionInfo);
        context.startActivity(intent);
    }
    
    // #################################################################################################
    // 内部类型
    // #################################################################################################
    
    public interface VersionCheckCallback
    {
        void onNoNewVersion();
    }
}

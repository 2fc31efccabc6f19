/*
 * Abstract application base that, on creation, installs global exception capture and builds the
 * external storage paths under TalteZa/<package>/. It then gives BaseDao the application context,
 * registers a receiver for the "dbFileNotExist" broadcast and creates the shared xUtils
 * BitmapUtils. It also serves as GlobalException's IDoMore callback: saveException logs the
 * throwable and writes it to a time-named file in an exception folder. The path fields and the
 * image loader stay null until onCreate has run.
 */
package talteza.android.library.global;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.dao.BaseDao;
import talteza.android.library.function.uncaughtexception.GlobalException;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;

/**
 * <p>文件名称：BaseApplication.java</p>
 * <p>文件描述：程序级别的Application，该类使用以XUtils框架为核心</p>
 */
public abstract class BaseApplication extends BasicApplication implements GlobalException.GlobalExceptionInterfaces.IDoMore {

    /**
     * Static so that saveException, and any other code, can reach the handler. It is assigned in
     * onCreate before init, so it is null before the application is created.
     */
    public static GlobalException ge;

    /**
     * 各个运用时所使用的外部文件夹
     * 注意：该文件夹不能直接使用，用于做基本路径，程序使用必须直接在该基础上拼接
     * 用File.separator
     * 初始化之后的路径：外部存储/TalteZa/包名/
     */
    public String APP_EXTERNAL_DIR;

    /**
     * 应用程序更新下载路径
     * 注意：该路径默认基于APP_EXTERNAL_DIR中定义的路径之下
     * 用File.separator
     * 初始化之后的路径：外部存储/TalteZa/包名/update/
     */
    public String APP_UPDATE_DIR;

    /**
     * 缓存在SD卡上图片的目录
     * 初始化之后的路径：外部存储/TalteZa/包名/ImageCache
     */
    public String IMG_CACHE_PATH;

    /**
     * 数据库文件的全路径
     * 初始化之后的路径:外部存储/TalteZa/包名/db/
     */
    public String DB_FILE_DIR;

    /**
     * 配置数据库（config.db）的全路径，BaseDao按字段名读取
     * 初始化之后的路径:外部存储/TalteZa/包名/db/config.db
     */
    public String CONFIG_DB_FILE_PATH;

    /**
     * 应用存储目录
     */
    public final String APP_DIR = Environment.getExternalStorageDirectory() + File.separator + "TalteZa" + File.separator;

    /**
     * 图片加载策略
     */
    public BitmapUtils bitmapUtils;

    /**
     * 数据库文件不存在时发出的广播的接收类
     */
    public BroadcastReceiver mDaoBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String daoName = intent.getStringExtra("fileName");
        }
    };

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();

        //*********************************************************************************
        //              全局异常捕捉
        //*********************************************************************************

        ge = GlobalException.getInstance();
        // ge is assigned before init and handleExceptionData run, so saveException can already
        // reach it if either triggers a callback.
        ge.init(this);
        //************将异常抛出之后执行的程序（保存异常信息是必须要进行的动作）*****************
        ge.handleExceptionData(this);
        LogUtil.e("\u5df2\u521d\u59cb\u5316\u5168\u5c40\u5f02\u5e38\u6355\u83b7");

        //*********************************************************************************
        //              定义存储的基本地址
        //*********************************************************************************

        //初始化存储路径
        APP_EXTERNAL_DIR = APP_DIR + getPackageName() + File.separator;
        // All paths derive from APP_EXTERNAL_DIR. For package com.example.app this gives
        // <external>/TalteZa/com.example.app/update/. IMG_CACHE_PATH has no trailing separator,
        // unlike the other paths.
        APP_UPDATE_DIR = APP_EXTERNAL_DIR + "update" + File.separator;
        IMG_CACHE_PATH = APP_EXTERNAL_DIR + "ImageCache";
        DB_FILE_DIR = APP_EXTERNAL_DIR + "db" + File.separator;
        // The order of these assignments matters: each path is built from the one before. If
        // DB_FILE_DIR were assigned after this line, the config path would begin with the text
        // "null".
        CONFIG_DB_FILE_PATH = DB_FILE_DIR + "config.db";
        LogUtil.e("\u5df2\u521d\u59cb\u5316\u5b58\u50a8\u8def\u5f84\u7684\u5b9a\u4e49");

        //*********************************************************************************
        //              注册Dao广播接收者
        //*********************************************************************************

        BaseDao.mContext = this;
        // BaseDao.mContext is set before the receiver is registered, so the context is in place
        // before any "dbFileNotExist" broadcast can be handled here.
        ReceiverUtil.registReceiver("dbFileNotExist", mDaoBroadcastReceiver);
        LogUtil.e("\u5df2\u6ce8\u518c[Dao\u5e7f\u64ad]");

        //*********************************************************************************
        //              初始化图片加载器（XUtils的BitmapUtils），程序全局对象
        //*********************************************************************************

        bitmapUtils = new BitmapUtils(this);
    }

    /**
     * <p>作用描述：获取BaseApplication实例</p>
     *
     * @return BaseApplication实例
     */
    public static BaseApplication getInstance() {
        // The cast throws ClassCastException if the running application object is not a
        // BaseApplication subclass.
        return (BaseApplication) globalContext;
    }

    /**
     * <p>作用描述：获取图片加载器对象</p>
     *
     * @return XUtils下的图片加载器
     */
    public static BitmapUtils getImageLoader() {
        // This returns null until onCreate has created the loader.
        return getInstance().bitmapUtils;
    }

    /**
     * <p>作用描述：接收全局异常，并执行保存文本信息</p>
     */
    @Override
    public void saveException(Throwable ex) {
        LogUtil.e(BaseApplication.ge.parseThrowable2String(ex));
        // The file is named after the current epoch milliseconds, so a value of 123456 gives
        // 123456.txt, placed under APP_EXTERNAL_DIR + "exception" + separator.
        BaseApplication.ge.saveException2SDCard(System.currentTimeMillis() + ".txt", APP_EXTERNAL_DIR + "exception" + File.separator);
    }
}

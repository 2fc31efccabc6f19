/*
 * Uploads stored crash records to a server on a repeating timer, and can be used as a started or a
 * bound Android service. Starting it loads the upload settings on a worker thread; once they are
 * found, a handler starts a loop thread. Each pass of that thread reads every stored record, turns
 * the records into JSON and posts them through the network handler. The shared volatile isPause
 * flag allows only one upload at a time: the loop sets it, the request callback clears it, and
 * rows are deleted only after a matching success reply. A content observer reloads the settings
 * whenever the settings provider reports a change.
 */
package talteza.android.library.function.uncaughtexception;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import java.util.List;

import talteza.android.library.base.thread.template.AbsLoopThread;
import talteza.android.library.dao.DaoFactory;
import talteza.android.library.function.uncaughtexception.config.ExceptionUploadConfig;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.LogUtil;

/**
 *
 * <p/>
 * 描述：<br/>
 * 异常信息提交后台服务，用于监听程序的异常信息，在指定的时间间隔，将后台数据库中未提交的异常信息提交到服务器<br/>
 *
 */
public class ExceptionUploadService extends Service {


    public static final String INTENT_PARAM_CONFIG = "config";

    /**
     * Null until the settings load and monitoring starts; each startMonitoring call replaces it,
     * and stopMonitoring sets it back to null.
     */
    private LoopThread mLoopThread;

    /**
     * Rebuilt by each successful updateConfig call; while it is null, log prints nothing.
     */
    private ExceptionServiceConfig config;
    /**
     * Created once by initDao; the loop reads from it and the request callback deletes through it.
     */
    private GlobalExceptionDao dao;
    /** 正在提交的异常记录，提交成功后只删除这些 */
    private List<TbExceptionInfo> submitting;

    /**
     * Lets handleNet tell an upload request apart from any other message.
     */
    private final int SUBMIT_EXCEPTION_INFO = 0;

    /**
     * Address of the settings provider watched by the observer; registering with true also reports
     * changes under descendant addresses.
     */
    private final Uri CONFIG_DB_CONTENT_URI = Uri.parse("content://com.anhry.android.config.provider");

    /**
     * Volatile because the loop thread reads it while the callback and the observer write it; true
     * makes each loop pass skip its work.
     */
    private volatile boolean isPause = false;
    /**
     * Handler on which the observer's onChange runs.
     */
    private Handler observerHandler = new Handler();
    private ContentObserver mConfigObserver;

    /**
     * 服务启动时的回调函数
     *
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing, and a loop that is already running is left alone, so
        // repeated starts do not reload the settings.
        if (null != intent) {
            if (null == mLoopThread || !mLoopThread.isRun()) {
                initConfig();
            }
        }
        // If the service is killed, the system restarts it with the last intent, which passes the
        // null check above again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 初始化配置信息，初始化完成后开始监控异常信息
     */
    private void initConfig() {
        log("异常提交服务开启...\n初始化配置信息");
        // Bound to the calling thread's looper, so startMonitoring runs there and not on the
        // worker thread that reads the settings.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                startMonitoring();
            }
        };
        new Thread() {

            @Override
            public void run() {

                // Monitoring starts only when a settings row was found; otherwise updateConfig has
                // already stopped the service.
                if (updateConfig()) {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();

        // Removes the earlier observer so that repeated initialisation leaves only one registered.
        if (null != mConfigObserver) {
            getContentResolver().unregisterContentObserver(mConfigObserver);
        }
        ContentObserver observer = new ContentObserver(observerHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                log("配置表发生变化，更新服务中配置信息...");
                // Pauses the loop during the reload, then clears the flag only if it was clear
                // before, so an upload in flight stays marked until its callback clears it.
                boolean wasPaused = isPause;
                isPause = true;
                updateConfig();
                if (!wasPaused) {
                    isPause = false;
                }
            }
        };
        getContentResolver().registerContentObserver(CONFIG_DB_CONTENT_URI, true, observer);
        mConfigObserver = observer;
    }

    /**
     * 更新配置信息
     */
    private boolean updateConfig() {

        ExceptionUploadConfigDao configDao = new ExceptionUploadConfigDao();
        ExceptionUploadConfig config = configDao.getConfig();
        if (null != config) {
            this.config = new ExceptionServiceConfig(config);
            log("异常提交功能配置信息：\n" + this.config.toString());
            return true;
        } else {
            LogUtil.e("开发人员请注意：异常信息捕获功能还没有在配置表中配置，这样会导致异常信息无法提交！");
            // Without a settings row nothing can be uploaded, so the service stops itself.
            stopSelf();
            return false;
        }
    }

    /**
     * 初始化操作数据库对象
     */
    private void initDao() {
        log("初始化异常信息表的操作对象");
        // Created only once; later starts reuse it with the debug setting it was first given.
        if (null == dao) {
            dao = DaoFactory.getInstance().getSimpleDaoInstance(GlobalExceptionDao.class);
            dao.init(this, config.isDebug());
        }
    }

    /**
     * 开始监控异常信息
     */
    private void startMonitoring() {
        log("开始监控异常信息...");
        initDao();
        // Stops any existing loop first, so only one loop thread uploads at a time.
        stopMonitoring();
        mLoopThread = new LoopThread();
        mLoopThread.setDebug(config.isDebug());
        // The configured interval becomes the pause between passes; a settings reload changes it
        // only when monitoring restarts.
        mLoopThread.setSleepTime(config.getTimeSpace());
        mLoopThread.startThread();
    }

    /**
     * 停止监控异常信息
     */
    private void stopMonitoring() {
        if (null != mLoopThread) {
            log("停止监控");
            mLoopThread.stopThread();
            mLoopThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return new ServiceHandler();
    }

    public class ServiceHandler extends Binder {

        /**
         * 开启异常提交线程
         */
        public void startLoop() {
            // Before any settings exist, this loads them and returns; monitoring then starts on
            // its own once loading succeeds.
            if (null == config) {
                initConfig();
                return;
            }
            startMonitoring();
        }

        /**
         * 停止异常提交线程
         */
        public void stopLoop() {
            stopMonitoring();
        }

        /**
         * 获取Service对象
         *
         * @return
         */
        public ExceptionUploadService getServiceInstance() {
            return ExceptionUploadService.this;
        }
    }

    /**
     * 异常信息监控线程
     * <p/>
     * <p/>
     * 描述：<br/>
     * 异常信息监控线程<br/>
     * <p/>
     *
     */
    class LoopThread extends AbsLoopThread<List<TbExceptionInfo>> {

        public LoopThread() {
            setName("ExceptionUploadLoop");
        }

        @Override
        protected List<TbExceptionInfo> longTimeOperate() {
            try {
                if (isPause) {
                    log("正在提交中...此次跳过");
                    return null;
                }
                log("监控异常信息中...([第" + getLoopCount() + "次]、[执行了" + this.getRunningTime() + "毫秒])");
                // queryAll also returns null when the database read fails.
                return dao.queryAll();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void handleResult(List<TbExceptionInfo> result) {

            // Once uploading is switched off in the settings, the next pass stops the whole
            // service, and onDestroy then stops this loop.
            if (!config.isOpen()) {
                stopSelf();
                return;
            }
            // Checked again because an upload may have started after longTimeOperate checked the
            // flag.
            if (isPause) {// 如果正在提交数据，则不进行处理
                return;
            }
            if ((null != result) && (!result.isEmpty()) && (result.size() > 0)) {
                log("发现异常信息...开始提交...");
                // Set before sending, so later iterations skip until a request callback or a
                // conversion failure clears it.
                isPause = true;
                PostParam postParam = config.getPostParam();
                String jsonParam = null;
                try {
                    jsonParam = JSON.toJSONString(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed or empty conversion clears the pause, so the next pass tries again.
                if ((null == jsonParam) || ("".equals(jsonParam))) {
                    log("异常信息转Json字符串发生错误！");
                    isPause = false;
                    return;
                }
                postParam.addParam(config.getExceptionEntityInterfaceParamName(), jsonParam);
                // Keeps exactly the rows that were sent, so the callback deletes those and not
                // rows saved while the request was running.
                submitting = result;
                // The request goes through handleNet, so it is sent from that handler's thread and
                // not from this loop.
                Message msg = new Message();
                msg.what = SUBMIT_EXCEPTION_INFO;
                msg.obj = postParam;
                handleNet.sendMessage(msg);
            } else {
                log("没发现异常...继续监控...");
            }
        }

    }

    private RequestCallback mRequestCallback = new RequestCallback() {

        @Override
        public void onSuccess(HttpResult result) {
            // Handles only request code 0, the code that handleNet passes to sendRequest.
            if (0 == result.requestCode) {
                String resultJson = result.jsonResult;
                log("提交异常信息结果：[" + resultJson + "]");
                // The sent rows are deleted only when the response body equals the configured success
                // flag exactly. Otherwise they are sent again next time; rows stored meanwhile stay.
                if (config.getSuccessInterfaceFlag().equals(resultJson)) {
                    try {
                        // For example, if three rows were sent, each is deleted by its id; if a
                        // delete throws partway, the remaining rows stay and are sent again.
                        for (TbExceptionInfo info : submitting) {
                            dao.deleteData(info.getId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isPause = false;
            }

        }

        @Override
        public void onException(HttpResult result) {
            // On an error or a cancel, the rows are kept and the pause is cleared, so the next
            // pass sends them again.
            isPause = false;
        }

        @Override
        public void onCancel(HttpResult result) {
            isPause = false;
        }
    };

    /**
     * Created along with the service, so sendRequest runs on the looper of the thread that built
     * the service.
     */
    private Handler handleNet = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_EXCEPTION_INFO:
                    PostParam postParam = (PostParam) msg.obj;
                    HttpRequestUtil.sendRequest(ExceptionUploadService.this, 0, postParam, mRequestCallback);
                    break;
                default:
                    break;
            }
        }
    };

    private void log(String message) {
        if ((null != config) && (config.isDebug())) {
            LogUtil.d(message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("异常提交服务停止...");
        // Stops the loop and unregisters the observer so that neither keeps working after the
        // service is gone.
        this.stopMonitoring();
        if (null != mConfigObserver) {
            getContentResolver().unregisterContentObserver(mConfigObserver);
            mConfigObserver = null;
        }
    }
}

/*
 * Process-wide singleton that tracks activities in two static stacks, finishes them in several
 * ways and drives application exit. The exit methods can require a second call within an interval,
 * showing a toast on the first. The exit itself runs a callback, unregisters receivers, stops
 * services, finishes both stacks, brings up the home screen and ends the process. The class also
 * owns a one-second broadcast timer guarded by alarmBegin. The stacks are created lazily by the
 * add methods, so addActivity must run before any method that reads activityStack.
 */
package talteza.android.library.global;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;

/**
 * <p>文件名称：AppManager.java</p>
 * <p>文件描述：应用程序管理，提供Activity的添加、删除、关闭所有的Activity、退出应用程序等基本功能</p>
 */
public class AppManager {
    /**
     * Activity堆栈
     */
    private static Stack<Activity> activityStack;

    /**
     * 存入全部初始Activitys
     */
    private static Stack<Activity> importantActivitys;

    /**
     * AppManger实例
     */
    private static AppManager instance;

    /**
     * 定时器对象
     */
    private Timer alarmTimer;

    /**
     * 定时器任务对象
     */
    private TimerTask alarmTimerTask;

    private PendingIntent pi;

    /**
     * 是否已经开始
     */
    private boolean alarmBegin = false;

    private AppManager() {
    }

    /**
     * 初始化AppManger，使其拥有单例模式功能
     *
     * @return AppManager实例
     */
    public static AppManager getAppManager() {
        // The instance is created on the first call, and later calls return the same object, so
        // exitTime and the timer state are shared by every caller.
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Stack.add appends at the end, like push, so lastElement below is the most recently added
        // activity.
        activityStack.add(activity);
    }

    /**
     * 存入全部初始Activitys
     */
    public void addImportantActivity(Activity activity) {
        if (importantActivitys == null) {
            importantActivitys = new Stack<Activity>();
        }
        // Stack.add allows duplicates, so adding the same activity twice makes the exit path call
        // finish on it twice.
        importantActivitys.add(activity);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     *
     * @return Activity
     */
    public Activity currentActivity() {
        //返回值object，不包括在栈中的索引
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        Activity activity = null;
        // lastElement throws on an empty stack; the catch leaves activity null, so calling this
        // with nothing tracked finishes nothing.
        try {
            //返回值object，不包括在栈中的索引
            activity = activityStack.lastElement();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity != null) {
            finishActivity(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // An activity that was never added, or was already removed, is not finished at all.
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
                activity.finish();
                //如果存在的话就立即执行并且从栈中移除（但onDestroy函数会稍晚的执行）
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivity(Class<?> cls) {
        // The loop walks a copy because finishActivity removes entries from activityStack, which
        // would break iteration over the live Stack. Class.equals matches only the exact runtime
        // class, not subclasses.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            //ActivityEntity.getClass():返回Object的运行时类
            //equals比较两个类否相同
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        // The stack is cleared only after every entry has had finish called, so it ends up empty
        // even though each onDestroy runs later.
        activityStack.clear();
    }

    /**
     * 结束全部Activity，包括初始界面
     */
    public void finishAllActivityHaveMain() {
        if (activityStack != null) {
            // Both stacks are finished and cleared here. This is the only place importantActivitys
            // is emptied. finish() removes the activity from activityStack (BaseActivityProxy), so
            // the loop walks a copy.
            for (Activity activity : new ArrayList<Activity>(activityStack)) {
                if (null != activity) {
                    activity.finish();
                }
            }
            activityStack.clear();
        }

        if (importantActivitys != null) {
            // Here size is re-read on every pass rather than captured once as in
            // finishAllActivity.
            for (int i = 0; i < importantActivitys.size(); i++) {
                if (null != importantActivitys.get(i)) {
                    importantActivitys.get(i).finish();
                }
            }
            importantActivitys.clear();
        }
    }

    /**
     * 退出应用程序时，finish除指定界面外的所有界面
     *
     * @param cls 指定Class，此界面除外
     */
    public void finishAllActivityBarringWhichOne(Class<?> cls) {
        Activity activityE = null;
        for (int i = 0, size = activityStack.size(); i < size; i++) {
            if (activityStack != null && activityStack.size() > 0
                    && activityStack.get(i) != null) {
                // If several activities of class cls are on the stack, activityE ends up holding
                // the last one found. The earlier matches are dropped from the stack by the clear
                // below without being finished.
                if (activityStack.get(i).getClass().equals(cls)) {
                    activityE = activityStack.get(i);
                } else {
                    activityStack.get(i).finish();
                    // Re-reading size and stepping i back means that, if finish took the entry out
                    // of activityStack, the entry that shifted into index i is checked next.
                    size = activityStack.size();
                    i--;
                }
            }
        }
        activityStack.clear();
        // When no activity matches cls, activityE is null and a null entry is added. The finish
        // loops skip null entries, and finishActivity() does nothing for a null last element.
        activityStack.add(activityE);
    }

    /**
     * 删除指定的Activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        // Unlike finishActivity, this only forgets the activity and never calls finish on it.
        if (activity != null && activityStack.contains(activity)) {
            //移除此 Vector 中指定元素的第一个匹配项，如果 Vector 中存在这样的元素
            activityStack.remove(activity);
        }
    }

    /**
     * 退出回调
     */
    public interface IAppExitCallback {
        public void callback();
    }

    /**
     * 记录退出的时间
     */
    private long exitTime;

    /**
     * 退出程序
     */
    public void AppExit(Context ctx) {
        // checkTimes is false here, so the exit happens on the first call with no toast.
        AppExit(ctx, false, 0, "", null);
    }

    /**
     * 退出程序执行程序回调函数
     *
     * @param ctx
     * @param cb  执行回调
     */
    public void AppExit(Context ctx, IAppExitCallback cb) {
        AppExit(ctx, false, 0, "", cb);
    }

    /**
     * 退出程序
     *
     * @param ctx 用于关闭广播接收者
     */
    public void AppExit(Context ctx, String msg, IAppExitCallback cb) {
        // A second call within 2000 ms is needed to exit; the first only shows msg.
        AppExit(ctx, true, 2000, msg, cb);
    }

    /**
     * 一键退出所有Activity
     */
    public void AppExit(Context ctx, long interval, String msg) {
        AppExit(ctx, true, interval, msg, null);
    }

    /**
     * 退出程序
     *
     * @param ctx 上下文对象
     * @param cb  执行回调
     */
    public void AppExit(Context ctx, boolean checkTimes, long interval, String msg, IAppExitCallback cb) {
        // Worked example with an interval of 2000: exitTime starts at 0, so a call at t=10000
        // gives 10000 > 2000, which shows the toast and sets exitTime to 10000. A call at 11500
        // gives 1500, which is not greater, so the app exits. A call at 13000 instead gives 3000
        // and toasts again.
        if (checkTimes && ((System.currentTimeMillis() - exitTime) > interval)) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // The callback runs before receivers and services are torn down, and outside the try,
            // so an exception from it is not caught and skips the exit steps.
            if (null != cb)
                cb.callback(); //执行回调

            // The finally block makes sure activities are finished and the process ends even if
            // unregistering receivers or stopping services throws.
            try {
                //解绑所有已经注册的广播接收者
                ReceiverUtil.unRegistAllReceivers();

                //停止所有的服务
                ConnectionUtil.stopAllService();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //结束所有的Activity
                finishAllActivityHaveMain();
                exitAPK(ctx); //退出引用程序
            }
        }
    }

    /**
     * 退出应用程序
     *
     * @param ctx Context
     */
    protected void exitAPK(Context ctx) {
        //该Intent用于启动主界面Intent.CATEGORY_HOME
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is required when ctx is not an Activity, for example the
        // application context. Launching home first puts the launcher in front before the process
        // ends.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        // Nothing after this call runs, including code in the caller that follows AppExit.
        System.exit(0);//System.exit()是java.lang包下面的System类中的一个直接调用JVM的退出函数
    }

    /**
     * 启动定时器
     */
    public void beginApplicationAlarm() {
        // Uses the application object as the context, which the timer task then holds until
        // endApplicationAlarm.
        beginApplicationAlarm(BasicApplication.getInstance());
    }

    /**
     * 启动定时器
     *
     * @param ctx 上下文本
     */
    public void beginApplicationAlarm(Context ctx) {
        beginApplicationAlarm(ctx, 1 * 1000); //1s
    }

    /**
     * 启动定时器
     *
     * @param ctx       上下文本
     * @param delayTime 未使用，定时间隔固定为1秒
     */
    public synchronized void beginApplicationAlarm(Context ctx, int delayTime) {
        // This flag belongs only to this manager's timer; AlarmService has its own, so each guards
        // only its own timer even though both broadcast the same action.
        if (alarmBegin) {
            return;
        }

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        Intent RTC_BROADCAST = new Intent("action.system.application.alarm");
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, RTC_BROADCAST, 0);

        //取消AlarmManager中可能残留的广播任务，定时功能改由Timer实现
        am.cancel(pi);
        LogUtil.d("---\u505c\u6b62RTC Alarm---");

        alarmTimer = new Timer();
        alarmTimerTask = new TimerTask() {
            @Override
            public void run() {
                Intent RTC_BROADCAST = new Intent("action.system.application.alarm");
                RTC_BROADCAST.putExtra("beginTime", System.currentTimeMillis());
                // The task keeps the ctx given to the start call and sends from the Timer thread
                // every second until the timer is cancelled.
                ctx.sendBroadcast(RTC_BROADCAST);

            }
        };
        alarmTimer.schedule(alarmTimerTask, 0, 1000L);
        alarmBegin = true; //改变全局定时器状态

        LogUtil.d("\u5e94\u7528\u5168\u5c40\u5b9a\u65f6\u5668\u5f00\u542f...");
    }

    /**
     * 关闭定时器
     */
    public synchronized void endApplicationAlarm() {
        if (alarmBegin) { //判定时器是否已经开启
            //timer执行取消
            if (alarmTimer != null) {
                //purge函数的作用是从队列中移除所有已经取消的任务
                alarmTimer.cancel();
                // After cancel no further runs are scheduled, and nulling the fields lets a later
                // beginApplicationAlarm create a fresh Timer, since a cancelled Timer cannot be
                // reused.
                alarmTimer.purge();

                alarmTimer = null;
                alarmTimerTask = null;
            }
            alarmBegin = false; //改变全局定时器状态

            LogUtil.d("\u5e94\u7528\u5168\u5c40\u5b9a\u65f6\u5668\u5173\u95ed...");
        } else {
            LogUtil.d("\u5b9a\u65f6\u5668\u6ca1\u6709\u5f00\u59cb\uff0c\u5374\u8c03\u7528\u4e86\u505c\u6b62");
        }

    }
}

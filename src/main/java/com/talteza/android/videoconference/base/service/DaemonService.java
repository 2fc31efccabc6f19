/*
 * Sends an inspect-service broadcast naming itself every 30 seconds while enabled by a control
 * broadcast. The first onStartCommand registers commandReceiver, and its "stop" and "start" extras
 * cancel or create a Timer. The timer thread only posts an empty message, and the Handler sends
 * the broadcast on its own thread if isRunning is still true. onDestroy cancels the timer and
 * unregisters the receiver.
 */
package com.talteza.android.videoconference.base.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import talteza.android.library.base.BaseService;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;

/**
 * 守护服务，定时发送检测核心服务的广播
 */
public class DaemonService extends BaseService {
	
    /**
     * 标示服务是否已启动
     */
    private AtomicBoolean onStarted = new AtomicBoolean(false);

    /**
     * True while a timer is scheduled. The handler checks it, so messages already queued when the
     * task stops are dropped.
     */
    private boolean isRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // compareAndSet lets only the first start command register the receiver; later calls
        // return START_STICKY at once.
        if(!onStarted.compareAndSet(false,true)) {
            return START_STICKY;
        }
        
        LogUtil.d("启动守护进程");

        try{
            IntentFilter filter = new IntentFilter(commandReceiver.getAction());
            this.registerReceiver(commandReceiver,filter);
        } catch(Exception e) {
            //ignore
        }

        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onBindService(Intent intent) {

    }


    private Timer timer;
    private TimerTask task;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!isRunning) {
                return;
            }
            Intent intent = new Intent("action.talteza.system.inspect.service");
            intent.putExtra("name","DaemonService");
            DaemonService.this.sendBroadcast(intent);
        }
    };

    /**
     * 启动守护服务检测任务
     */
    private void startInspectCoreServiceTask() {
        if(isRunning) {
            return;
        }
        LogUtil.d("开始检测核心服务[DaemonService]");
        isRunning = true;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // A delay of 0 sends the first broadcast immediately, then one every 30,000 ms.
        timer.schedule(task,0,30000);
    }

    /**
     * 停止检测核心服务
     */
    public void stopInspectCoreServiceTask() {
        LogUtil.d("停止检测核心服务[DaemonService]");
        // The timer is null if the task never started; cancel stops future runs and purge clears
        // cancelled tasks.
        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer = null;
            task = null;
        }
        isRunning = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopInspectCoreServiceTask();
        try{
            this.unregisterReceiver(commandReceiver);
        }catch(Exception e){

        }
    }


    /**
     * 守护进程控制操作广播
     */
    private BaseBroadcastReceiver commandReceiver = new BaseBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras may be set; stop is handled first, so stop plus start restarts the task
            // with a new Timer.
            boolean stop = intent.getBooleanExtra("stop",false);
            boolean star = intent.getBooleanExtra("start",false);
            // Only the stop flag is logged.
            LogUtil.d(String.format("守护进程收到指令[%s]",stop));
            if(stop){
            	stopInspectCoreServiceTask();
            }
            if(star) {
                startInspectCoreServiceTask();
            }
        }

        @Override
        protected String setActionString() {
            return "action.talteza.system.daemon.service.control";
        }
    };
}

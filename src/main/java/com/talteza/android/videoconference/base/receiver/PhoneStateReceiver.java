package com.talteza.android.videoconference.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talteza.android.videoconference.base.MyApplication;

public class PhoneStateReceiver extends BroadcastReceiver{

    private static final String TAG = "PhoneStatReceiver";
    //定义一个标志，判断是否为来电
    private static boolean incomingFlag = false;
    //定义一个保存来电号码的变量:incoming_number
    private static String incoming_number = null;
    // Set when an answered call closed the microphone and speaker, so only those are reopened
    private static boolean mutedByCall = false;
    @Override
    //当手机状态改变，则触发
    public void onReceive(Context context, Intent intent) {
        //如果是拨打电话  Intent.ACTION_NEW_OUTGOING_CALL
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
            incomingFlag = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            Log.i(TAG, "call OUT:" + phoneNumber);
        }else{
            //查询手机的状态改变
            TelephonyManager tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getCallState()){
                case TelephonyManager.CALL_STATE_RINGING:
                    //如果这里是来电打入，则对标准位置incomingFlag进行赋值
                    incomingFlag = true;
                    incoming_number = intent.getStringExtra("incoming_number");
                    Log.i(TAG, "RINGING :"+ incoming_number);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (incomingFlag){
                        Log.i(TAG, "incoming ACCEPT :"+ incoming_number);
                        MyApplication application = MyApplication.getInstance();
                        application.getNativeInterface().closeMicrophone(true);
                        application.getNativeInterface().closeSpeaker(true);
                        mutedByCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (incomingFlag){
                        //如果查询到手机状态为空闲，则可确定是来电，在此处是挂断电话
                        Log.i(TAG, "incoming IDLE");
                        incomingFlag = false;
                        if (mutedByCall) {
                            mutedByCall = false;
                            MyApplication application = MyApplication.getInstance();
                            application.getNativeInterface().closeMicrophone(false);
                            application.getNativeInterface().closeSpeaker(false);
                        }
                    }
                    break;
            }
        }
    }
}

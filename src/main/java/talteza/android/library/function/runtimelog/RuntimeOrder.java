/*
 * Defines the commands that RuntimeLogger.order can run, each with a short name, a full name, a
 * guide line and a body returning an object the caller turns into a string. Lookup by either name
 * takes the first matching constant in declaration order and falls back to NONE. HELP builds its
 * listing from the same constants, so a new constant is found and listed with no further changes.
 */
package talteza.android.library.function.runtimelog;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.entity.DeviceInfo;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.PhoneUtil;

/**
 *
 * 运营工具
 */
public enum RuntimeOrder {

    NONE("", "none", ""){
        @Override
        public Object execute(Context context, String param) {
            return "unknown";
        }
    },
    HELP("hlp", "help", "显示帮助信息"){
        @Override
        public Object execute(Context context, String param) {
            StringBuilder builder = new StringBuilder();
            builder.append("-----远程指令功能-----\n");
            int j = 1;
            for(RuntimeOrder item : RuntimeOrder.values()){
                // NONE is skipped by its full name, and j counts only listed commands, so
                // numbering runs from 1 without gaps.
                if(!item.orderStringFull.equals("none")){
                    builder.append(j + "."
                        + item.orderStringFull + "(" + item.orderStringSimple + ")\n" +
                            "\t" + item.functionGuide + "\n");
                    j++;
                }
            }
            builder.append("-----我是结束分割线-----");
            return builder.toString();
        }
    },
    SEND_TO_EMAIL("stm", "sendToMail", "发送日志信息到指定邮箱(暂未实现)\n" +
            "runtimelogaction://sendToMail?mail=test@mail.example&whereSql=isDel=1"){
        @Override
        public Object execute(Context context, String param) {
            return false;
        }
    },
    APP_INFO("ai", "appInfo", "显示应用的基本信息"){
        @Override
        public Object execute(Context context, String param) {
            Map<String, Object> appInfo = new HashMap<>();
            appInfo.put("pkgName", context.getPackageName());
            // The empty-string prefix turns the numeric version code into text.
            appInfo.put("versionCode", "" + AppUtil.getCurrentVersion(context));
            appInfo.put("versionName", AppUtil.getCurrentVersionName(context));
            return JSON.toJSONString(appInfo);
        }
    },
    DEVICE_INFO("di", "deviceInfo", "显示设备信息"){
        @Override
        public Object execute(Context context, String param) {
            DeviceInfo mDeviceInfo = PhoneUtil.getDeviceInformation(context);
            // A null device record gives fixed failure text instead of JSON.
            return mDeviceInfo == null ? "获取失败" : JSON.toJSONString(mDeviceInfo);
        }
    },
    PROCESS_INFO("pi", "processInfo", "显示当前运行中的进程"){
        @Override
        public Object execute(Context context, String param) {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();

            List<ProcessInfo> processList = new ArrayList<>();
            for(ActivityManager.RunningAppProcessInfo info : runningApps){
                ProcessInfo processInfo = new ProcessInfo();
                processInfo.pid = info.pid;
                processInfo.uid = info.uid;
                processInfo.processName = info.processName;
                processList.add(processInfo);
            }
            // An empty process list is reported as the text null rather than an empty JSON array.
            return processList.isEmpty() ? "null" : JSONArray.toJSONString(processList);
        }
    },
    SWITCH_DEV_MODE("sdm", "switchDevMode", "开启接收指令方的开发者模式sdm?open=true"){
        @Override
        public Object execute(Context context, String param) {
            // The parameter must contain open= once spaces are ignored, otherwise nothing changes.
            if(TextUtils.isEmpty(param) || !param.replace(" ", "").contains("open=")){
                return "操作失败";
            }
            // Example: open=true splits into open and true and opens dev mode, open=false closes
            // it, and open= splits into one part and fails.
            String[] paramStr = param.split("=");
            if(paramStr.length > 1){
                if("true".equals(paramStr[1])){
                    BasicApplication.getInstance().openDevMode();
                }else{
                    BasicApplication.getInstance().closeDevMode();
                }
                return "操作成功";
            }
            return "操作失败";
        }
    },
    REMOTE_INVOKE("rivk", "remoteInvoke", "远程调用(暂未实现，危险)，例如通过远程调用指令，让对方呼叫自己"){
        @Override
        public Object execute(Context context, String param) {
            // Returns null, which orderReturnString prints as null.
            return null;
        }
    };
    public String orderStringSimple;
    public String orderStringFull;
    //功能说明
    public String functionGuide;
    RuntimeOrder(String orderStringSimple, String orderStringFull, String functionGuide){
        this.orderStringSimple = orderStringSimple;
        this.orderStringFull = orderStringFull;
        this.functionGuide = functionGuide;
    }

    public static RuntimeOrder get(final String name){
        for(RuntimeOrder item: RuntimeOrder.values()){
            // Matching is exact and case-sensitive; an empty name matches NONE through its empty
            // short name.
            if(item.orderStringSimple.equals(name) || item.orderStringFull.equals(name)){
                return item;
            }
        }
        return NONE;
    }

    /**
     * 执行指令
     * @param context 上下文
     * @param params 接收到的非指令符串
     * @return 返回对象会被String.valueOf()转换成字符串
     */
    public abstract Object execute(Context context, String params);
}

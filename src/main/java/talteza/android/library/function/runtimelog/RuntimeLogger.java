/*
 * Stores runtime log entries through a DbUtils dao and answers two debugging text protocols:
 * action strings dispatched to RuntimeOrder commands, and query strings turned into where clauses
 * over the log table. One instance is created lazily on first request and must get its dao through
 * init first; until then record drops entries and query returns null. Results of both protocols
 * are turned into strings for callers that print them.
 */
package talteza.android.library.function.runtimelog;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import talteza.android.library.utils.StringUtil;
import talteza.android.library.utils.ThreadUtil;

/**
 *
 * 运行时日志记录器
 * 调试方法：
 * 1.adb shell am start -a runtimeaction://[指令，比如help]?[参数] [包名]
 * 2.adb shell content query --uri runtimecontent://[查询语句] [包名]
 */
public class RuntimeLogger {
    private List<RuntimeLogInfo> cacheLog = new ArrayList<>();
    private DbUtils dao;
    /** 单例对象*/
    public static RuntimeLogger mRuntimeLogger;

    public static final String ACTION_PROTOCOL_PREFIX = "runtimeaction://";
    public static final String QUERY_PROTOCOL_PREFIX = "runtimecontent://";

    /**
     * 单例获得对象
     * */
    public static RuntimeLogger getInstance() {
        if(mRuntimeLogger == null){
            mRuntimeLogger = new RuntimeLogger();
        }
        return mRuntimeLogger;
    }

    public void init(DbUtils dao){
        this.dao = dao;
    }

    /**
     * 在工作线程中保存运行时日志
     **/
    public void record(final RuntimeLogInfo logInfo){
        if(dao == null){
            return;
        }
        // The save runs on a worker thread and its boolean result is discarded, so a failed save
        // shows only in the printed stack trace.
        ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {
            @Override
            public Boolean runInWorkThread() {
                return persistent(logInfo);
            }
            @Override
            public void workThreadIsDone(Boolean finish) {}
        }).startThread();
    }

    /**
     * 持久化对象到数据库中
     */
    private synchronized boolean persistent(RuntimeLogInfo logInfo){
        // Synchronized on this instance so saves from several worker threads reach the dao one at
        // a time; a DbException yields false.
        try {
            dao.save(logInfo);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    public Object order(Context context, String protocol){
        if(StringUtil.isEmpty(protocol) || !protocol.startsWith(ACTION_PROTOCOL_PREFIX)){
            return false;
        }
        int start = protocol.indexOf(QUERY_PROTOCOL_PREFIX);
        String action = protocol.substring(start + QUERY_PROTOCOL_PREFIX.length());
        String paramString = "";
        if(action.contains("?")){
            paramString = action.substring(action.indexOf("?") + 1);
            action = action.substring(0, action.indexOf("?"));
        }
        if(!TextUtils.isEmpty(action)){
            // Unknown names resolve to NONE, which returns unknown, so only an empty action gives
            // false here.
            return RuntimeOrder.get(action).execute(context, paramString);
        }
        return false;
    }

    public String orderReturnString(Context context, String protocol){
        // A null result from an order becomes the text null.
        return String.valueOf(order(context, protocol));
    }

    /**
     * 查询日志
     * @param uri  规则：
     *             <br/>runtimecontent://+whereSql
     * @return 查询结果，无效时返回null
     */
    public List<RuntimeLogInfo> query(String uri) throws DbException {
        if(dao == null || TextUtils.isEmpty(uri)){
            return null;
        }
        if(!uri.startsWith(QUERY_PROTOCOL_PREFIX)){
            return null;
        }
        String option;
        int start = uri.indexOf(QUERY_PROTOCOL_PREFIX);
        option = uri.substring(start + QUERY_PROTOCOL_PREFIX.length());
        if(TextUtils.isEmpty(option)){
            return null;
        }
        // Help requests return a one-item list whose id of -100 marks it for queryReturnJsonString
        // to replace with usage text.
        if(option.equals("help") || option.equals("hlp")){
            List<RuntimeLogInfo> list = new ArrayList<>();
            RuntimeLogInfo item = new RuntimeLogInfo();
            item.id = -100;
            list.add(item);
            return list;
        }
        Selector selector;
        String seletor;
        // Every clause starts with 1=1 so the option can be appended as is: isDel=1 becomes 1=1
        // and isDel=1, while an option with no comparison, such as an order by clause, is appended
        // without and.
        if(option.equals("*")){
            seletor = " 1=1 ";
        }else{
            // 判断它是否带条件：大于\小于\等于
            if(!option.contains("=") && !option.contains("<") && !option.contains(">")){
                seletor = " 1=1 " + option;
            }else{
                seletor = " 1=1 " + "and " + option;
            }
        }
        selector = Selector.from(RuntimeLogInfo.class).expr(seletor);
        return dao.findAll(selector);
    }

    public String queryReturnJsonString(String uri){
        List<RuntimeLogInfo> list = null;
        try {
            list = query(uri);
            if(list != null && !list.isEmpty() && list.get(0).id == -100){
                StringBuilder builder = new StringBuilder();
                builder.append("-----运行日志查询-----\n");
                builder.append("语法：" + QUERY_PROTOCOL_PREFIX + "[whereSql]\n");
                builder.append("示例：" + QUERY_PROTOCOL_PREFIX + "isDel=1   查询已被删除的数据\n");
                builder.append("示例：" + QUERY_PROTOCOL_PREFIX + "*   查询所以数据\n");
                builder.append("表字段如下:");
                Class<?> clz = RuntimeLogInfo.class;
                Field[] fields = clz.getDeclaredFields();
                for(Field f : fields){
                    // Modifiers print as the raw integer from getModifiers, for example 1 for a
                    // public field.
                    builder.append("\n" + f.getModifiers() + " " + f.getType().getName() + " " + f.getName());
                }
                builder.append("\n-----我是结束分割线-----");
                return builder.toString();
            }
        } catch (DbException e) {
            return e.toString();
        }
        // Both a null and an empty result are reported as the text null.
        return list == null || list.isEmpty() ? "null" : JSONArray.toJSONString(list);
    }
}

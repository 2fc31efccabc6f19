/*
 * Entity for one row of the runtime log table, saved and read through the DbUtils dao; the
 * constructor stamps creation time in epoch milliseconds and isDel starts at 0.
 */
package talteza.android.library.function.runtimelog;

/**
 * 运行时日志实体
 */
public class RuntimeLogInfo {
    /**主键自增长*/
    public int id;

    /**
     * 日志标志，一些日志，比如App信息等运行十分稳定的日志
     */
    public String flag;

    /** 此日志产生的时间戳*/
    public long time;

    /** 日志内容，就是一些描述信息*/
    public String data;

    /** 标志日志所属于的app，如果是本地调用的日志，那么这个字段为空字符串，就是接受远程发来的日志数据时，需要它来区分*/
    public String appPkgName;

    /**
     * 生产者*/
    public String produce;

    /**
     * 是否被逻辑删除
     */
    public int isDel = 0;

    public RuntimeLogInfo(){
        this.time = System.currentTimeMillis();
    }
}

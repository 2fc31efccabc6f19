/*
 * Holds one running process's pid, uid and name for JSON output.
 */
package talteza.android.library.function.runtimelog;

/**
 *
 * 进程信息
 */
public class ProcessInfo{

    public int pid;
    public int uid;
    public String processName;
}

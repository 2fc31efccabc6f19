/*
 * Runs one network request on a BaseThread and reports the outcome to an optional Handler.
 * threadRun takes a response stream from the subclass's requestStart, checks isCancel, then passes
 * the stream to handleResult. Timeouts and other exceptions become Handler messages.
 */
package talteza.android.library.net.http;

import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.SocketTimeoutException;

import talteza.android.library.base.thread.BaseThread;

public abstract class AbsNetThread extends BaseThread {
    protected Handler handler;

    @Override
    protected void threadRun() {
        try {
            InputStream is = requestStart();
            // A cancel seen after the request returns closes the stream that is already open and
            // skips handleResult.
            if (isCancel()) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            handleResult(is);
        } catch (SocketTimeoutException e) {
            if (handler != null) {
                Message msg = new Message();
                msg.what = HttpConnection.REQUEST_TIMEOUT;
                msg.arg2 = initiativeStop ? 1 : 0;
                msg.obj = e;
                handler.sendMessage(msg);
            }
            log("Socket超时", e);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = HttpConnection.REQUEST_EXCEPTION;
            msg.arg2 = initiativeStop ? 1 : 0;
            msg.obj = e;
            if (handler != null) {
                handler.sendMessage(msg);
            }
            e.printStackTrace();
        } finally {
            // This runs on success, cancel and failure alike, so signal is counted down in every
            // case.
            if (signal != null) {
                signal.countDown();
            }
        }
    }

    protected abstract InputStream requestStart() throws Exception;

    protected abstract void handleResult(InputStream is) throws Exception;

    /**
     * Every call made while isRun is false sends another cancel message and repeats
     * removeThreadInList.
     */
    protected boolean isCancel() {
        if (!isRun) {
            log("****Get请求访问手动结束****");
            if (handler != null) {
                handler.sendEmptyMessage(HttpConnection.REQUEST_HAS_BEEN_CANCELLED);
            }
            removeThreadInList();
            return true;
        }
        return false;
    }
}

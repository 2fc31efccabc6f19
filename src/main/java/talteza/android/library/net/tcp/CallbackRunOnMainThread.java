/*
 * Forwards each line from DelimiterTCPStreamReceiver to onReceiveOnMain by posting it to a
 * Handler, so the subclass's code runs on the Looper thread that created this object, which is the
 * main thread when it is constructed there.
 */
package talteza.android.library.net.tcp;

import android.os.Handler;
import android.os.Message;

/**
 * description: 实现DelimiterTCPStreamReceiver的接收接口，将其接收回调放到主线程中完成，使用方法同DelimiterTCPStreamReceiver。实现onReceiveOnMain方法，当DelimiterTCPStreamReceiver的接收回调onReceive执行时，将其转发到onReceiveOnMain并运行在主线程中，因为是handler方式实现，所以onReceiveOnMain中的耗时操作会阻塞主线程。
 */
public abstract class CallbackRunOnMainThread implements DelimiterTCPStreamReceiver.Callback{
    /**
     * The no-argument Handler binds to the Looper of the constructing thread; constructing this on
     * a thread without a Looper throws.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String mssage = (String) msg.obj;
            onReceiveOnMain(mssage);
        }
    };

    protected abstract void onReceiveOnMain(String message);

    @Override
    public void onReceive(String message) {
        // Called on the receiving thread; what 0 is ignored by handleMessage, which only reads obj
        // as the line.
        handler.sendMessage(handler.obtainMessage(0,message));
    }

}

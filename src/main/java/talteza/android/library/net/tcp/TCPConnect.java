/*
 * Manages one client TCP socket: connect() opens it on a new thread, records a TCPSession, posts
 * onConnected through a Handler, then starts a receive thread that passes the socket to the
 * ITCPStreamReceiver until that returns. The send methods write straight to the current socket on
 * the caller's thread. The volatile socket field is shared by these threads and is set to null by
 * disconnect() and after the receiver returns, which is how isConnected() becomes false. Without a
 * stream receiver the receive thread ends at once and onDisconnected() is never posted.
 */
package talteza.android.library.net.tcp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

/**
 * description:
 * ip和port最好在build方法中传入。
 * 监听状态用setTCPConnectListener。
 * 发送函数有多种，由于网络通信数据大小不确定，因此方法均使用：bytes数组、字符串、单个字节整数。都会抛出send异常，注意检查捕获。
 * 开始网络时可以在connect中传入ip和port，也可以不传入。因为网络通信除了一开始connect时需要ip和port之外之后就没用了。
 * 而connect如果是传入ip和port，内部就会直接连接该ip和port并且将其保存起来，之后连接，可以不传ip和port，就会连接上次连接的信息。
 * 推荐设置收取TCP流监听，可以TCPConnect设置ITCPStreamReceiver，它运行在子线程，接收网络发过来的数据。
 * 如果是使用DelimiterTCPStreamReceiver，它是按照分隔符回调收到的字符串，而使用SimpleTCPStreamReceiver它是按照原TCP流进行回调。
 * 注意DelimiterTCPStreamReceiver默认使用换行符，所以如果发送数据一定要使用换行符结尾。
 * 约定：如果不是连接速度要求超高或很非常简单流程的tcp来说，不建议使用SimpleTCPStreamReceiver。
 */
public class TCPConnect {
    /**
     * Appended by sendLineUTF8 so a DelimiterTCPStreamReceiver on the other side sees one line per
     * call.
     */
    public final String DELIMTER = "\n";
    ITCPStreamReceiver mTCPStreamReceiver;
    /**
     * 设置TCP无延迟。
     */
    boolean tcpNoDelay;
    int timeout = 5000;
    // 开启连接时 连接参数
    String mIP;
    /**
     * -1 (with a null or empty mIP) means no address yet; connect() then fails through
     * onConnectFailed.
     */
    int mPort;
    // 套接字
    volatile Socket socket;
    // 会话
    TCPSession session;
    // 会话序列
    ArrayList<TCPSession> sessions = new ArrayList<>();
    // 连接状态接口
    TCPConnectListener mTCPConnectListener;

    /**
     * Private so instances come from the build overloads, which pass null and -1 for any missing
     * address.
     */
    private TCPConnect(String IP, int port, TCPConnectListener listener) {
        this.mIP = IP;
        this.mPort = port;
        this.mTCPConnectListener = listener;
    }

    public static TCPConnect build() {
        return TCPConnect.build(null, -1, null);
    }

    public static TCPConnect build(TCPConnectListener listener) {
        return TCPConnect.build(null, -1, listener);
    }

    public static TCPConnect build(String ip, int port) {
        return TCPConnect.build(ip, port, null);
    }

    public static TCPConnect build(String ip, int port, TCPConnectListener listener) {
        return new TCPConnect(ip, port, listener);
    }


    /**
     * 设置连接监听器
     */
    public void setTCPConnectListener(TCPConnectListener listener) {
        this.mTCPConnectListener = listener;
    }

    public void connect() {
        connect(null, -1);
    }

    /**
     * 连接到ip port，因为连接是阻塞行为，所以连接在子线程中执行。
     */
    public void connect(String ip, int port) {
        // An existing connected socket is reported again through onConnected instead of opening a
        // second one.
        if (socket != null &&
                socket.isConnected()) {
            callOnConnected(socket);
            return;
        }

        // The new address replaces the saved one only when both parts are valid; connect(null, -1)
        // reuses the pair from build(ip, port) or an earlier connect.
        if (!TextUtils.isEmpty(ip) &&
                port != -1) {
            mIP = ip;
            mPort = port;
        }

        // The failure is posted through the Handler, so the listener sees it on the Handler's
        // thread like every other callback.
        if (TextUtils.isEmpty(mIP) ||
                -1 == mPort) {
            callOnConnectFailed(new Exception("连接失败，请检查参数"));
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The Socket constructor blocks until connected or failed, which is why this
                    // runs on its own thread.
                    socket = new Socket(mIP, mPort);
                    socket.setTcpNoDelay(tcpNoDelay);
                    session = new TCPSession();
                    session.connectTime = System.currentTimeMillis();
                    // Each successful connect appends one session; only the latest is held in
                    // session and gets a disconnectTime.
                    sessions.add(session);
                    callOnConnected(socket);
                    // Started after onConnected is posted, so the receive thread reads this same
                    // socket field.
                    startReceive();
                } catch (Exception e) {
                    e.printStackTrace();
                    callOnConnectFailed(e);
                }
            }
        }).start();

    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Asynchronous: disconnect() returns before the socket is closed, so isConnected() may
        // still be true right after the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = socket;
                    if (null != s) {
                        // The receive thread may close the socket as soon as its input ends, so
                        // each half is shut down on its own.
                        try {
                            s.shutdownInput();
                        } catch (IOException ignored) {
                        }
                        try {
                            s.shutdownOutput();
                        } catch (IOException ignored) {
                        }
                        s.close();
                    }
                    // Socket.isConnected() stays true after close, so nulling the field is what
                    // makes isConnected() false and lets connect() open a new socket.
                    socket = null;
                    if (null != session) {
                        session.disconnectTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public boolean isConnected() {
        // True from a successful connect until disconnect() or the end of receiving nulls the
        // field.
        return socket != null ? socket.isConnected() : false;
    }

    public boolean sendUTF8(String str) throws IOException {
        return send(str, "UTF-8");
    }

    /**
     * 确保发送使用原DelimiterTCPStreamReceiver自己的分隔符即可，这里的DELIMTER只是便于开发且不用多打一个字
     */
    public boolean sendLineUTF8(String str) throws IOException {
        return  sendUTF8(str + DELIMTER);
    }

    /**
     * Returns false without writing when there is no connected socket; write errors propagate as
     * IOException. Runs on the caller's thread, so callers such as TCPTest move it off the main
     * thread.
     */
    public boolean send(byte[] bytes) throws IOException {
        if (null != socket && socket.isConnected()) {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(bytes);
            outputStream.flush();
            return true;
        }
        return false;
    }

    public boolean send(int byte1) throws IOException {
        if (null != socket && socket.isConnected()) {
            OutputStream outputStream = socket.getOutputStream();
            outputStream.write(byte1);
            outputStream.flush();
            return true;
        }
        return false;
    }

    public boolean send(String str, String code) throws IOException {
        if (null != socket && socket.isConnected()) {
            // A new writer per call; it is flushed but not closed, because closing it would close
            // the socket's output stream and with it the socket.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), code));
            bw.write(str);
            bw.flush();
            return true;
        }
        return false;
    }

    /**
     * Runs the listener callbacks on the Looper of the thread that created this TCPConnect; what
     * 0, 1 and 2 match callOnConnected, callOnConnectFailed and callOnDisconnected.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (null != mTCPConnectListener) mTCPConnectListener.onConnected((Socket) msg.obj);
                    break;
                case 1:
                    if (null != mTCPConnectListener) mTCPConnectListener.onConnectFailed((Exception) msg.obj);
                    break;
                case 2:
                    if (null != mTCPConnectListener) mTCPConnectListener.onDisconnected();
                    break;
            }
        }

    };

    Runnable receive = new Runnable() {
        @Override
        public void run() {
            if (null != mTCPStreamReceiver) {
                // Local copy because disconnect() or a new connect() may replace the volatile
                // field while receive() is blocked.
                Socket s = socket;
                mTCPStreamReceiver.receive(s);
                // the receiver has closed the socket: drop it, so isConnected() is false and connect()
                // opens a new one
                if (socket == s) socket = null;
                callOnDisconnected();
            }
        }
    };

    private void startReceive() {
        new Thread(receive).start();
    }

    public void setTCPStreamReceiver(ITCPStreamReceiver streamReceiver) {
        this.mTCPStreamReceiver = streamReceiver;
    }

    public void setTcpNoDelay(boolean on) {
        this.tcpNoDelay = on;
    }

    // 连接成功
    public void callOnConnected(Socket socket) {
        handler.sendMessage(handler.obtainMessage(0, socket));
    }

    // 连接失败
    public void callOnConnectFailed(Exception exception) {
        handler.sendMessage(handler.obtainMessage(1, exception));
    }

    // 断开连接
    public void callOnDisconnected() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Holds the connect and disconnect times of one connection; disconnectTime stays 0 if the link
     * ends without disconnect().
     */
    class TCPSession {
        long connectTime;
        long disconnectTime;

        public TCPSession() {
        }

    }
}

/*
 * Connection events, delivered through TCPConnect's Handler on its Looper thread.
 */
package talteza.android.library.net.tcp;

import java.net.Socket;

/**
 * description: TCP连接监听接口
 */
public interface TCPConnectListener {
    void onConnected(Socket socket);

    void onConnectFailed(Exception e);

    void onDisconnected();
}

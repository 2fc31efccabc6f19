/*
 * Strategy interface that TCPConnect calls on its receive thread with the connected socket.
 */
package talteza.android.library.net.tcp;

import java.net.Socket;

/**
 * description: TCP流接收接口。收取数据策略抽成此接口，具体定义有DelimiterTCPStreamReceiver（分割符）、SimpleTCPStreamReceiver（直接传送缓冲数据给回调）
 */
public interface ITCPStreamReceiver {

    int readBufferSize = 1024;

    void receive(Socket socket);
}

/*
 * Wraps a TCPConnect whose incoming stream goes to a DelimiterTCPStreamReceiver built with this
 * object as its callback. Callers open the link with connect, get an ID from generateID, then pass
 * that ID and a callback to send. A send that succeeds stores the callback in waitingArea under
 * its ID. A send that returns false or throws IOException calls onFailed at once instead. Sending
 * with ID -1 needs no ID and stores nothing.
 */
package com.talteza.android.framework.vidyo.remotecontrol;

import java.io.IOException;
import java.util.HashMap;

import talteza.android.library.net.tcp.DelimiterTCPStreamReceiver;
import talteza.android.library.net.tcp.TCPConnect;

public class VidyoRemoteTCPConnect implements DelimiterTCPStreamReceiver.Callback{
    TCPConnect mtcpTcpConnect;
    DelimiterTCPStreamReceiver tcpStreamReceiver;
    /**
     * Callbacks waiting for a response, keyed by the ID given to send.
     */
    HashMap<Integer,VidyoRemoteCallback> waitingArea;
    /**
     * Last ID handed out; starting at 0 makes the first generateID return 1.
     */
    int requestID = 0;
    private final String KEYWORD_OK = "OK";
    private VidyoRemoteTCPConnect(){
        waitingArea = new HashMap<>();
        mtcpTcpConnect = TCPConnect.build();
        tcpStreamReceiver = new DelimiterTCPStreamReceiver(this);
        // Hands the receiver, built with this object as its callback, to the connection.
        mtcpTcpConnect.setTCPStreamReceiver(tcpStreamReceiver);
    }
    public static VidyoRemoteTCPConnect build(){
        return new VidyoRemoteTCPConnect();
    }

    /**
     * Vidyo serverip
     * @param ip
     * @param port
     */
    public void connect(String ip,int port){
        mtcpTcpConnect.connect(ip,port);
    }

    /**
     * vidyo 断开连接
     */
    public void disconnect(){
        mtcpTcpConnect.disconnect();
    }

    /**
     * 发送数据
     * @param data
     */
    public void send(String data){
        // Uses ID -1 and no callback, so the ID check is skipped and nothing is stored.
        send(-1,data.getBytes(),null);
    }

    /**
     * 发送数据
     * @param id -1 无需等待响应信息,否则需要通过generateID()方法生成结果
     * @param data
     * @param callback
     */
    public void send(int id,String data,VidyoRemoteCallback callback){
        send(id,data.getBytes(),callback);
    }

    /**
     * 发送数据
     * @param id -1 无需等待响应信息,否则需要通过generateID()方法生成结果
     * @param data
     * @param callback
     */
    public void send(int id,byte[] data,VidyoRemoteCallback callback){
        // Accepts -1 or an ID from 1 up to the last one generated; after two generateID calls, 1
        // and 2 pass, while 0 or 3 throws.
        if (id != -1 && (id <= 0 || id > requestID))
            throw new RuntimeException("ID参数必须使用VidyoRemoteTCPConnect.generateID()获取");
        try {
            boolean sendResult = mtcpTcpConnect.send(data);
            // A false return reports onFailed with an empty result and stores nothing, just like
            // the IOException path.
            if (!sendResult){
                VidyoRemoteResult result = new VidyoRemoteResult();
                if(callback != null)
                    callback.onFailed(result);
            }else{
                // Reusing an ID replaces the callback stored earlier under it.
                if(callback != null)
                    waitingArea.put(id,callback);
            }
        } catch (IOException e) {
            VidyoRemoteResult result = new VidyoRemoteResult();
            if(callback != null)
                callback.onFailed(result);
        }
    }

    public int generateID(){
        return ++requestID;
    }

    @Override
    public void onReceive(String content) {

    }
}

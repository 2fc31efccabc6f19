/*
 * Demonstrates TCPConnect with newline-terminated "type;fields" text messages: local touches on a
 * PaintBoardView, typed text and a clear command are written in order by a single-thread sender
 * executor. Incoming lines come from a DelimiterTCPStreamReceiver on the receive thread, are
 * classified by prefix in onReceive and posted to a Handler that updates the views. Connection
 * state is shown through the TCPConnectListener, and the same Handler echoes sent text into
 * displayContent.
 */
package talteza.android.library.net.tcp;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import talteza.android.library.view.paintboard.IPaintBoardOutput;
import talteza.android.library.view.paintboard.PaintBoardView;

/**
 * description: TCP使用的一个示例。
 * 约定：TCP发送的是流，而java开发发送流都会使用缓冲区，所以发送如果是指令什么的要区别开来，并且要用换行来限定大小。
 * 例子：发送字符串：text;内容，指令：command;内容，触屏位置：touch；内容，...
 */
public class TCPTest implements DelimiterTCPStreamReceiver.Callback {

    /**
     * Ends every outgoing message so the peer's line reader splits them; it is cast to char when
     * appended to strings.
     */
    final byte DELIMTER = '\n';

    final String CODE = "UTF-8";

    TCPConnect tcpConnect;
    /** 网络写入不能在UI线程进行：由一个线程按发出的顺序逐条写入，空闲一分钟后线程结束 */
    final ExecutorService sender = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    TextView displayState;
    TextView displayContent;
    PaintBoardView paintBoardView;
    Button btnClear;

    public TCPTest(TextView displayState, TextView displayContent, PaintBoardView paintBoardView, Button btnClear) {
        this.displayState = displayState;
        this.displayContent = displayContent;
        this.paintBoardView = paintBoardView;
        this.btnClear = btnClear;
        // Touch down, move and up on the board are each forwarded to the peer as a touch message.
        if (null != paintBoardView)
            paintBoardView.setTouchListener(iPaintBoardOutput);
        if (null != paintBoardView &&
                null != btnClear) {
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears whichever view is showing locally, then sends command;clear so the
                    // peer clears its board too.
                    if (TCPTest.this.paintBoardView.getVisibility() == View.VISIBLE) {
                        TCPTest.this.paintBoardView.resetCanvas();
                    } else {
                        TCPTest.this.displayContent.setText("");
                    }
                    send("command;clear" + (char) DELIMTER);
                }
            });
        }
        // Built without an address; connect(ip, port) supplies it later.
        tcpConnect = TCPConnect.build(tcpConnectListener);
        tcpConnect.setTCPStreamReceiver(new DelimiterTCPStreamReceiver(this, CODE));
    }

    public void send(final String str) {
        // The connection check runs on the calling thread; writes are queued only when a socket is
        // present and connected.
        if (!tcpConnect.isConnected()) {
            if (null != displayState) displayState.setText("连接已断开");
        } else {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tcpConnect.send(str, CODE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void sendText(String str) {
        send("text;" + str + (char) DELIMTER);
        // Echoes locally: appendln adds the newline and append adds the "text;" prefix, so "hi"
        // becomes "text;hi\n", splits into ["text", "hi\n"] and is appended. Text containing ';'
        // splits into more than two parts and is not shown.
        appendln(str);
    }

    public void connect(String ip, int port) {
        tcpConnect.connect(ip, port);
    }

    public void disconnect() {
        tcpConnect.disconnect();
    }

    private void append(String str) {
        handler.sendMessage(handler.obtainMessage(0, "text;" + str));
    }

    private void appendln(String str) {
        append(str + (char) DELIMTER);
    }

    IPaintBoardOutput iPaintBoardOutput = new IPaintBoardOutput() {
        @Override
        public void onActionDown(float x, float y) {
            sendTouchInfo(MotionEvent.ACTION_DOWN, x, y);
        }

        @Override
        public void onActionMove(float x, float y) {
            sendTouchInfo(MotionEvent.ACTION_MOVE, x, y);
        }

        @Override
        public void onActionUp(float x, float y) {
            sendTouchInfo(MotionEvent.ACTION_UP, x, y);
        }
    };

    private void sendTouchInfo(int eventAction, float x, float y) {
        StringBuilder sb = new StringBuilder();
        String TAG = "touch";
        // For example a down touch at (12.5, 30.0) becomes "touch;0;12.5;30.0\n", since
        // ACTION_DOWN is 0 (ACTION_UP 1, ACTION_MOVE 2).
        sb.append(TAG).append(";").append(eventAction).append(";").append(x).append(";").append(y).append((char) DELIMTER);
        final String touch = sb.toString();
        // Queued without a connection check; tcpConnect.send returns false when not connected, and
        // write errors are dropped.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tcpConnect.send(touch, CODE);
                } catch (IOException e) {
                }
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            StringBuilder sb = null;
            // msg.what selects the case; lines of type -1 from onReceive match no case and are
            // ignored after the split.
            String[] arr = ((String) msg.obj).split(";");
            switch (msg.what) {
                case 0:
                    if (null == displayContent) return;
                    // Only exactly "text;content" is shown; the newline added in onReceive or
                    // appendln keeps each message on its own line.
                    if (arr.length == 2) {
                        sb = new StringBuilder();
                        sb.append(arr[1]);
                        displayContent.append(sb.toString());
                    }
                    break;
                case 1:
                    if (null == paintBoardView) return;
                    // The action and coordinates are parsed as sent by sendTouchInfo; a malformed
                    // number throws NumberFormatException on this Handler's thread.
                    if (arr.length == 4) {
                        int action = Integer.parseInt(arr[1]);
                        float x = Float.parseFloat(arr[2]);
                        float y = Float.parseFloat(arr[3]);
                        paintBoardView.drawByAction(action, x, y);
                    }
                    break;
                case 2:
                    if (null == paintBoardView) return;
                    if (arr.length == 2 && "clear".equals(arr[1])) {
                        paintBoardView.resetCanvas();
                    }
                    break;
            }
        }

    };

    TCPConnectListener tcpConnectListener = new TCPConnectListener() {
        @Override
        public void onConnected(Socket socket) {
            // Called on TCPConnect's Handler thread, which is the main thread when this object is
            // built there, so views can be updated directly.
            if (null != displayState) displayState.setText("已连接到：" + socket.getRemoteSocketAddress().toString());
        }

        @Override
        public void onConnectFailed(Exception e) {
            if (null != displayState) displayState.setText("连接失败：\n" + e.toString());
        }

        @Override
        public void onDisconnected() {
            if (null != displayState) displayState.setText("连接断开");
        }
    };

    @Override
    public void onReceive(String message) {
        // Runs on the receive thread, so the view work is posted to the Handler; type becomes
        // msg.what for its switch.
        int type;
        if (message.startsWith("text")) {
            type = 0;
            // readLine removed the line ending, so it is restored for displayContent.append.
            message += "\n";
        } else if (message.startsWith("touch")) {
            type = 1;
        }else if (message.startsWith("command")) {
            type = 2;
        } else {
            type = -1;
        }
        handler.sendMessage(handler.obtainMessage(type, message));
    }

}

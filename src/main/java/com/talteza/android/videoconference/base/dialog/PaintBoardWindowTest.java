/*
 * Shows a floating system-window paint board that mirrors touches over TCP in both directions.
 * Local strokes from the PaintBoardView reach iPaintBoardOutput, and sendTouchInfo encodes each
 * one as a text line and sends it through tcpConnect. Incoming text reaches onReceive, which
 * passes only messages starting with touch to handler, where they are split and drawn with
 * drawByAction. The constructor builds the connection, the window parameters and the view;
 * showAtScreenCenter then adds the window and connects, and dismiss removes it and disconnects,
 * with isShowing keeping the two paired.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.MeetingHelper;

import java.io.IOException;
import java.net.Socket;

import talteza.android.library.net.tcp.DelimiterTCPStreamReceiver;
import talteza.android.library.net.tcp.TCPConnect;
import talteza.android.library.net.tcp.TCPConnectListener;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.view.paintboard.IPaintBoardOutput;
import talteza.android.library.view.paintboard.PaintBoardView;

public class PaintBoardWindowTest implements DelimiterTCPStreamReceiver.Callback, TCPConnectListener{

    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;
    Context context;
    ViewGroup rootView;
    MeetingHelper meetingHelper;
    PaintBoardView pbv;
    TextView tvConnState;
    TCPConnect tcpConnect;
    /**
     * Server host and port used by each connect call in showAtScreenCenter.
     */
    String ip = "192.168.2.152";
    int port = 49999;

    public PaintBoardWindowTest(Context context, MeetingHelper meetingHelper) {
        this.context = context;
        this.meetingHelper = meetingHelper;
        // This object is both the connection listener and the receiver callback, so onConnected,
        // onConnectFailed, onDisconnected and onReceive all land here.
        tcpConnect = TCPConnect.build(this);
        tcpConnect.setTCPStreamReceiver(new DelimiterTCPStreamReceiver(this));
        initWindowParam();
        initView();
    }


    private void initWindowParam(){
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        //设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        //设置图片格式，效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        //设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        wmParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // With the LEFT|TOP gravity set below, x and y of 0 put the window's top-left corner at
        // the screen's top-left corner.
        wmParams.x = 0;
        wmParams.y = 0;
        //调整悬浮窗口至左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        //设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    }

    public void initView(){
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.window_paintboard, null);
        tvConnState = (TextView) rootView.findViewById(R.id.tv_conn_state);
        pbv = (PaintBoardView) rootView.findViewById(R.id.pbv);
        // Routes the board's own touch events to the anonymous output below, which sends them to
        // the peer.
        pbv.setTouchListener(iPaintBoardOutput);
    }

    /**
     * Guards addView and removeView so the root view is added to the window manager at most once
     * and removed only while it is added.
     */
    private boolean isShowing = false;
    public void showAtScreenCenter() {
        if (!isShowing) {
            if (null != wm) {
                wm.addView(rootView, wmParams);
                wm.updateViewLayout(rootView, wmParams);
            }
            isShowing = true;
        }else{
            LogUtil.e("悬浮布局已经显示，不必再次调用show()");
        }
        // connect runs on every call, even when the window was already showing; the state text
        // reads connecting until one of the listener callbacks replaces it.
        tcpConnect.connect(ip, port);
        tvConnState.setText("连接中...");
    }

    public void dismiss(){
        if(isShowing){
            wm.removeView(rootView);
            isShowing = false;
            // The connection is closed only when the window was showing; dismiss on a hidden
            // window does nothing.
            tcpConnect.disconnect();
        }
    }

    public boolean isShow(){
        return isShowing;
    }


    /**
     * Joins a touch prefix, the type, x and y with semicolons and ends the line with a newline;
     * for example, type 0 at (3.0, 7.5) sends touch;0;3.0;7.5 followed by a newline.
     */
    public void sendTouchInfo(int type, float x, float y){
        StringBuilder sb = new StringBuilder()
                .append("touch")
                .append(";")
                .append(type).append (";")
                .append(x).append(";")
                .append(y)
                .append("\n");

        try {
            tcpConnect.sendUTF8(sb.toString());
        } catch (IOException e) {
        }
    }




    // 触摸类型：0 按下，1 抬起，2 移动
    IPaintBoardOutput iPaintBoardOutput = new IPaintBoardOutput() {
        @Override
        public void onActionDown(float x, float y) {
            sendTouchInfo(0, x, y);
        }
        @Override
        public void onActionMove(float x, float y) {
            sendTouchInfo(2, x, y);
        }
        @Override
        public void onActionUp(float x, float y) {
            sendTouchInfo(1, x, y);
        }
    };

    /**
     * Created without a Looper, the handler runs on the looper of the thread that builds this
     * object, which lets network callbacks hand drawing over to that thread. A message is drawn
     * only when it splits on semicolons into exactly four parts, so touch;1;20.0;30.0 becomes
     * drawByAction(1, 20.0, 30.0); any other text is ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            String[] data = message.split(";");
            if (data.length==4) {
                int t=Integer.parseInt(data[1]);
                float x=Float.parseFloat(data[2]);
                float y=Float.parseFloat(data[3]);
                pbv.drawByAction(t,x,y);
            }
        }
    };

    @Override
    public void onReceive(String msg) {
        // The full text is passed on with its prefix, and the handler skips index 0 when parsing.
        if(!msg.startsWith("touch")){
            return;
        }
        handler.sendMessage(handler.obtainMessage(0,msg));
    }

    @Override
    public void onConnected(Socket socket) {
        tvConnState.setText("已连接");
    }

    @Override
    public void onConnectFailed(Exception e) {
        tvConnState.setText("连接失败");
    }

    @Override
    public void onDisconnected() {
        tvConnState.setText("连接断开");
    }

    public void setText(String text) {
        // Goes through the same handler as received touches, so the text is drawn only when it has
        // the four-part touch form; any other text is ignored.
        handler.sendMessage(handler.obtainMessage(0,text));
    }
}

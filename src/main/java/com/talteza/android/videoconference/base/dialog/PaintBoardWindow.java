/*
 * Hosts a paint board in a draggable dialog and links it to a TCPTest connection. initView hands
 * the status text, the board and the clear button to TCPTest. Each show connects to the configured
 * server, and each dismiss disconnects.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.MeetingHelper;

import talteza.android.library.dialog.BaseGlobalTitleDraggablePopDialog;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.tcp.TCPTest;
import talteza.android.library.view.draggableview.OnDragLayoutDismissListener;
import talteza.android.library.view.paintboard.PaintBoardView;

public class PaintBoardWindow extends BaseGlobalTitleDraggablePopDialog {
    TextView tvConnState;
    PaintBoardView pbv;
    Button btnClear;
    TCPTest tcpTest;
MeetingHelper meetingHelper;
    String ip = "paintboard.example";
    int port = 49999;
    public PaintBoardWindow(Context context, MeetingHelper meetingHelper) {
        super(context, -1, -1);
        this.meetingHelper = meetingHelper;
    }

    @Override
    public void initView(View contentView) {
        tvConnState = (TextView) contentView.findViewById(R.id.tv_conn_state);
        pbv = (PaintBoardView) contentView.findViewById(R.id.pbv);
        btnClear = (Button) contentView.findViewById(R.id.btn_clear);
        // TCPTest is built once per initView, so every connect and disconnect in this window goes
        // through the same instance.
        tcpTest = new TCPTest(tvConnState, null, pbv, btnClear);
        setOnDismissListener(new OnDragLayoutDismissListener() {

            @Override
            public void onDismiss() {
                // Disconnecting here pairs with the connect in showAtScreenCenter, so a later show
                // opens a new connection.
                tcpTest.disconnect();
            }
        });
    }


    @Override
    public int setContentLayout() {
        return R.layout.window_paintboard;
    }

    @Override
    public void showAtScreenCenter() {
        super.showAtScreenCenter();
        // The connection target is the ip and port fields, unless the settings paintboard_ip /
        // paintboard_port name another line server. The status text is set after connect is called.
        AppSharedPreferences sp = AppSharedPreferences.getInstance();
        if (sp.getValue("paintboard_ip") != null) ip = sp.getValue("paintboard_ip");
        // A stored port that is not a number makes Integer.parseInt throw NumberFormatException
        // before connect is called.
        if (sp.getValue("paintboard_port") != null) port = Integer.parseInt(sp.getValue("paintboard_port"));
        // Values read from settings stay in the fields, so later shows reuse them even if the
        // setting is removed.
        tcpTest.connect(ip, port);
        tvConnState.setText("连接中...");
    }
}

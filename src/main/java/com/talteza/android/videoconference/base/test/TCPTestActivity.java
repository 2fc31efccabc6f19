/*
 * Provides a manual test screen for a long-lived TCP link. Connect, disconnect and send clicks
 * read the text fields and pass the values to one TCPTest object. That object is built with the
 * state label, the text display, the paint board and the clear button, and drives them itself. The
 * switch button flips which of the text display and the paint board is shown.
 */
package com.talteza.android.videoconference.base.test;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.base.activity.BaseActivity;
import talteza.android.library.net.tcp.TCPTest;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.paintboard.PaintBoardView;

/**
 * 用于测试长链接
 */
public class TCPTestActivity extends BaseActivity {

	Button btnSend, btnConnect, btnDisconnect, btnSwitch, btnClear;
	EditText etIp, etPort, etContent;
	TextView tvState, tvContent;
	TCPTest tcpTest;
	PaintBoardView paintBoardView;
	ScrollView scrollView;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_tcp_test);

		etIp = (EditText) findViewById(R.id.et_ip);
		etPort = (EditText) findViewById(R.id.et_port);
		etContent = (EditText) findViewById(R.id.et_content);
		btnConnect = (Button) findViewById(R.id.btn_connect);
		btnConnect.setOnClickListener(onClick);
		btnDisconnect = (Button) findViewById(R.id.btn_disconnect);
		btnDisconnect.setOnClickListener(onClick);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(onClick);
		btnSwitch = (Button) findViewById(R.id.btn_switch);
		btnSwitch.setOnClickListener(onClick);
		// No listener is set here; the button is passed to TCPTest.
		btnClear = (Button) findViewById(R.id.btn_clear);

		tvContent = (TextView) findViewById(R.id.tv_display);
		scrollView = (ScrollView) findViewById(R.id.sv);
		// Keeps the scroll view pinned to the bottom as text is added.
		ViewUtil.autoScrollBottom(tvContent, scrollView);
		tvState = (TextView) findViewById(R.id.tv_state);

		paintBoardView = (PaintBoardView) findViewById(R.id.pbv);
		tcpTest = new TCPTest(tvState, tvContent, paintBoardView, btnClear);
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_send) {
				String content = etContent.getText().toString();
				tcpTest.sendText(content);
			} else if (view.getId() == R.id.btn_connect) {
				String ip = etIp.getText().toString();
				int port;
				try {
					// An empty or non-numeric port ends the click quietly, with no connect
					// attempt.
					port = Integer.parseInt(etPort.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				tcpTest.connect(ip, port);
			} else if (view.getId() == R.id.btn_disconnect) {
				tcpTest.disconnect();
			} else if (view.getId() == R.id.btn_switch) {
				toggleDisplay();
			}
		}
	};

	public boolean paintBoardVisible(){
		return paintBoardView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Afterwards exactly one of the two views is visible. A paint board that is GONE counts as not
	 * visible, so it becomes visible.
	 */
	public void toggleDisplay() {
		if(paintBoardVisible()) {
			paintBoardView.setVisibility(View.INVISIBLE);
			tvContent.setVisibility(View.VISIBLE);
		}else{
			paintBoardView.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.INVISIBLE);
		}
	}
}

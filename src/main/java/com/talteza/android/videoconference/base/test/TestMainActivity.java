/*
 * Lists the test screens and opens the chosen one.
 */
package com.talteza.android.videoconference.base.test;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.base.activity.BaseActivity;

public class TestMainActivity extends BaseActivity {
	
	/**
	 * Labels and target classes are paired by index, so both arrays must keep the same length and
	 * order. For example, position 1 opens VidyoTestActivity.
	 */
	String[] display = new String[]{"TCP测试", "Vidyo测试"};
	Class<?>[] activityClasses = new Class<?>[]{
			TCPTestActivity.class, VidyoTestActivity.class};
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_test_main);
		ListView lv = (ListView) findViewById(R.id.lv);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_list_item_1, display);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startActivity(new Intent(TestMainActivity.this, activityClasses[position]));
			}
		});
	}
}

/*
 * Floating text view for debug output. The constructor inflates a layout into a
 * DraggableSuspendLayout and keeps its text view; show, dismiss and isShowing forward to that
 * layout. The setters replace the displayed text, and a click listener can be attached to open a
 * chosen activity.
 */
package talteza.android.library.function.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteza.android.library.R;

import talteza.android.library.utils.AppUtil;
import talteza.android.library.view.draggableview.DraggableSuspendLayout;

/**
 * 本类用于显示一个简单的输出内容的悬浮图标
 */
public class LogView {
	Context ctx;
	String appendStr;
	DraggableSuspendLayout dsl;
	private TextView tv;
	Class<? extends Activity> onClickStartActivity;

	public LogView(Context ctx) {
		this.ctx = ctx;
		dsl = new DraggableSuspendLayout(ctx);
		// Inflated without a parent, then added with wrap-content size so the floating layout
		// sizes itself to the text.
		View v = LayoutInflater.from(ctx).inflate(R.layout.layout_log_view, null);
		dsl.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv = (TextView) dsl.findViewById(R.id.tv);
	}

	public void show() {
		dsl.show();
	}

	public void dismiss() {
		dsl.dismiss();
	}

	public boolean isShowing() {
		return dsl.isShow();
	}

	public void setText(String str) {
		tv.setText(str);
	}
	
	public void setHtmlText(String str) {
		// Markup in str is parsed into styled text, so tags such as color spans render instead of
		// appearing as raw characters.
		tv.setText(Html.fromHtml(str));
	}

	/** 设置点击悬浮窗事件 */
	public void setOnClickStartActivity(Class<? extends Activity> onClickStartActivity) {
		this.onClickStartActivity = onClickStartActivity;
		dsl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity class is read from the field at click time. NEW_TASK is needed
				// because the view's context need not be an activity, and SINGLE_TOP reuses an
				// instance already on top.
				if (!AppUtil.isAction(v.getContext())) {
					Intent intent = new Intent(v.getContext(), LogView.this.onClickStartActivity);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					v.getContext().startActivity(intent);
				}
			}
		});
	}
	
}

/*
 * Sends every touch event of the activity through a ZoomTouchListener before normal dispatch, so
 * subclasses get pinch-zoom and single-tap callbacks by implementing OnMultiPointZoomListener.
 */
package talteza.android.library.function.multipointzoom;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public abstract class BaseZoomActivity extends Activity implements ZoomTouchListener.OnMultiPointZoomListener {
	private ZoomTouchListener mZoomTouchListener;

	public BaseZoomActivity() {
		super();
		this.mZoomTouchListener = new ZoomTouchListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mZoomTouchListener.setOnMultiPointZoomListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The view argument is null, and a true result consumes the event, so child views never
		// receive it.
		if (mZoomTouchListener.onTouch(null, ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

}

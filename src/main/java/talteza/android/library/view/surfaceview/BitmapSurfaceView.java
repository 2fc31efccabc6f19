/*
 * SurfaceView that draws decoded frames onto its own transparent surface. Screen size and
 * orientation are read once at construction. In landscape, each frame is scaled to the screen
 * height and centred horizontally. Destroying the surface calls stopCamera on
 * CameraInterface.getInstance().
 */
package talteza.android.library.view.surfaceview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import talteza.android.library.utils.BitmapUtil;
import talteza.android.library.utils.LogUtil;

public class BitmapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder mSurfaceHolder;
	int screenWidth;
	int screenHeight;
	boolean isLandscape;
	
	public BitmapSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BitmapSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BitmapSurfaceView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		this.mSurfaceHolder = getHolder();
		
		this.mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		this.mSurfaceHolder.addCallback(this);
		
		// Captured once; a later rotation does not update these values or the orientation flag.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		this.screenWidth = dm.widthPixels;
		this.screenHeight = dm.heightPixels;

		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.isLandscape=true;
		} else {
			this.isLandscape=false;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.d("surfaceCreated...");
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.d("surfaceChanged...");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtil.d("surfaceDestroyed...");
		CameraInterface.getInstance()
				.stopCamera();
	}
	public SurfaceHolder getSurfaceHolder() {
		return this.mSurfaceHolder;
	}
	
	public void render(byte[] bitmapBytes) {
		// decodeByteArray returns null for undecodable bytes, and the overload below returns early
		// on null.
		render(BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length));
	}
	
	public void render(Bitmap bitmap) {
		if(bitmap == null) {
			return;
		}
		// Locks on the holder so concurrent render calls draw one frame at a time.
		synchronized(mSurfaceHolder) {
			Canvas canvas = null;
			try {
				canvas = mSurfaceHolder.lockCanvas();
				int offsetX = 0; 
				if(isLandscape) {
					Bitmap temp = bitmap;
					// Factor from bitmap height to screen height; if the zoomed bitmap comes out
					// 1440 wide on a 1920 px screen, offsetX is (1920-1440)/2 = 240.
					float scaleX = (float)screenHeight / temp.getHeight();
					bitmap = BitmapUtil.zoom(temp, scaleX);
					offsetX = (screenWidth - bitmap.getWidth()) / 2;
				}
				canvas.drawBitmap(bitmap, offsetX, 0, null);
				// The drawn bitmap is recycled, so in portrait the caller's own bitmap cannot be
				// used after render.
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// lockCanvas can return null when no surface exists, so the canvas is posted only
				// if it was actually locked.
				if (canvas != null) {
					mSurfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
	
}

/*
 * Gives an ImageView a press effect by stepping its image matrix down about the view centre on
 * touch down and back up on release. An optional click callback fires on release only if the
 * finger stayed inside the view. onTouch only records state and posts message codes, and the
 * Handler runs one scale step per message. isFinish makes a press or release wait until the
 * running animation ends.
 */
package talteza.android.library.view.effects;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 触摸时缩小  触摸抬起时 自动还原
 */
public class TouchScale implements View.OnTouchListener{
	
	private int vWidth,vHeight;//触摸控件的宽度和高度
	private float minScale=0.95f;//最小缩放大小
	private boolean onAnimation=true;//动画开关
	
	boolean XbigY=false;//触摸点水平偏移大于垂直偏移时为true
	float RolateX=0;//触摸点相对中心的水平偏移
	float RolateY=0;//触摸点相对中心的垂直偏移
	private boolean isFinish=true;// 判断动画是否执行完毕
	
	private ImageView self;
	
	private boolean isActionMove=false;

	
	/**
	 * 开关设置
	 * @param onAnimation  true 开启  false 关闭
	 */
	public void SetAnimationOnOff(boolean onAnimation){
		this.onAnimation=onAnimation;
	}
	
	public TouchScale(ImageView self){
		this.self=self;
	}

	
	@Override
	public boolean onTouch(View view, MotionEvent event) {	
		// The view still handles the event itself; returning true afterwards keeps the rest of the
		// gesture coming here.
		view.onTouchEvent(event);
		if (!onAnimation) return true;//没有动画效果 默认执行onClickListener
		
		switch (event.getAction()& MotionEvent.ACTION_MASK)	{
		case MotionEvent.ACTION_DOWN:{//单点触摸
			vWidth=view.getWidth();
			vHeight=view.getHeight();
						
			float x=event.getX();
			float y=event.getY();		
			
			RolateX=vWidth/2-x;
			RolateY=vHeight/2-y;
			XbigY=Math.abs(RolateX)>Math.abs(RolateY);
		
			isActionMove=false;
			handler.sendEmptyMessage(1);			
			break;}
		case MotionEvent.ACTION_MOVE:{
			float x=event.getX();
			float y=event.getY();
			// Leaving the 0..width, 0..height box marks the gesture so release skips the click;
			// coming back inside clears the mark.
			if (x>vWidth||y>vHeight||x<0||y<0) {
				isActionMove=true;
			} else{
				isActionMove=false;
			}
			break;}
		case MotionEvent.ACTION_UP:
			handler.sendEmptyMessage(6);
			break;		
		// A cancelled gesture is treated like leaving the view: the shrink is undone but no click
		// is sent.
		case MotionEvent.ACTION_CANCEL:		
			//手指离开屏幕			
			isActionMove=true;
			handler.sendEmptyMessage(6);
			break;
		}
		return true;
	}
	
	/**
	 * Each call compounds onto the matrix passed in, which the handler reloads from the image
	 * before every message.
	 */
	private synchronized void BeginScale(Matrix matrix,float s) {
		matrix.postScale(s, s,(int) (vWidth * 0.5f), (int) (vHeight * 0.5f));
		self.setImageMatrix(matrix);		
	}
	
	private Handler handler = new Handler() {
		private float s;
		private Matrix matrix=new Matrix();
		int count=0;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			matrix.set(self.getImageMatrix());
			
			switch (msg.what) {
			// Messages 1 and 6 repost themselves until the running animation sets isFinish, so
			// press and release never interleave.
			case 6:
				//手指离开屏幕，等待按下动画结束后再还原
					if (!isFinish) {
						handler.sendEmptyMessage(6);
						break;
					}
				if (!isActionMove) {
					if (onclick!=null) {
						onclick.onClick(self);
					}
				}
					isFinish = false;
					count = 0;
					// The fourth root of 1/minScale is applied five times (here once, then four
					// times by message 2), giving (1/minScale)^1.25, which cancels the five press
					// steps.
					s = (float) Math.sqrt(Math
							.sqrt(1 / minScale));
					BeginScale(matrix,s);
					handler.sendEmptyMessage(2);
					break;				
			case 1:
				//手指按下屏幕			
				if (!isFinish) {
					handler.sendEmptyMessage(1);
					break;
				}
				isFinish = false;
				count = 0;
				// For 0.95 each step is about 0.9873, and five steps give 0.95^1.25, about 0.938
				// of the size.
				s = (float) Math.sqrt(Math.sqrt(minScale));

				BeginScale(matrix,s);
				handler.sendEmptyMessage(2);
				break;
			case 2:
				BeginScale(matrix,s);
				// count runs 0 to 3, so four steps follow the first before isFinish is set.
				if (count<3) {
					handler.sendEmptyMessage(2);
				}else {
					isFinish = true;
				}
				count++;
				break;
			default:
				break;
			}
			
		}
	};
	
	public void setOnClick(OnViewClick onClick){
		this.onclick=onClick;
	}

	private OnViewClick onclick=null;
	public interface OnViewClick{
		void onClick(View view);
	}
	
	
}

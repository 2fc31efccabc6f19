/*
 * Abstract render activity that wraps each VidyoEvent from its base class in a VideoEvent and
 * passes it to handleVideoOutEvent, which does nothing unless overridden.
 */
package com.talteza.android.framework.vidyo.decorate;

import com.talteza.android.framework.vidyo.core.BaseVidyoRenderActivity;
import com.talteza.android.framework.vidyo.core.VidyoEvent;

/**
 * <p>渲染界面
 */
public abstract class VideoRenderActivity extends BaseVidyoRenderActivity implements IRenderActivity{
	@Override
	protected void handleVidyoOutEvent(VidyoEvent vidyoEvent){
		handleVideoOutEvent(new VideoEvent(vidyoEvent));
	}
	
	protected void handleVideoOutEvent(VideoEvent videoEvent){
		
	}
}

package com.talteza.android.framework.vidyo.decorate;

/**
 * 标记：可由VideoHelper启动的视频渲染界面
 */
public interface IRenderActivity {
}

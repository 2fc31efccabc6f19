/*
 * Hosts a video conference inside an activity: it places an LmiDeviceManagerView on screen, reads
 * room details from the launching Intent, joins as a guest and then drives the video interface
 * from Android events. The view callback forwards render, resize, release and touch calls to
 * getVideoInterface(). Frames are drawn only while doRender is set, which happens in onResume or
 * on the join-success event. Accelerometer and magnetometer readings become one of four
 * orientations, while volume, headset and Bluetooth broadcasts retune speaker volume and audio
 * output. Phone call state mutes and later restores the microphone and speaker, and the receivers
 * and call listener registered in process() are released in onDestroy().
 */
package com.talteza.android.framework.vidyo.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vidyo.LmiDeviceManager.LmiDeviceManagerView;
import com.vidyo.LmiDeviceManager.LmiVideoCapturer;
import com.talteza.android.framework.utils.VidyoUtil;
import com.talteza.android.framework.vidyo.decorate.IVideoApplication;
import com.talteza.android.video.library.R;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.VolumeChangedReceiver;
import talteza.android.library.utils.AudioUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;

public abstract class BaseVidyoRenderActivity extends BaseVidyoActivity {
	
	/**
	 * Created in initView() and attached only when a container is found; getVideoView() and the
	 * visibility helpers use it, so they need initView() to have run first.
	 */
	private LmiDeviceManagerView bcView;
	/**
	 * 绘制视频帧
	 */
	private boolean doRender = false;
	/**
	 * Camera index passed to setCameraDevice on join success; onResume resets it to 1 every time.
	 */
	private int usedCamera = 1;

	/**
	 * Latest accelerometer vector, filled by onSensorChanged; getRotationMatrix combines it with
	 * mMData into mR.
	 */
	private float[] mGData = new float[3];
	private float[] mMData = new float[3];
	/**
	 * Rotation matrix shared by onSensorChanged and setOrientationWithDevice; the latter reads
	 * whatever the last successful sensor update left here.
	 */
	private float[] mR = new float[16];
	private float[] mI = new float[16];
	/**
	 * Azimuth, pitch and roll in radians from SensorManager.getOrientation; only pitch (index 1)
	 * and roll (index 2) are used.
	 */
	private float[] mOrientation = new float[3];
	/**
	 * Radians-to-degrees factor, about 57.3, so 0.8 rad of pitch becomes 45 after the int cast.
	 */
	private final float degreePerRadian = (float) (180 / Math.PI);
	private int curAudioOutput;
	private SensorManager sensorManager;
	private TelephonyManager telephonyManager;
	/** 标识是否打开旋转传感器 */
	private boolean openSensor = true;
	/**
	 * -1 matches none of the ORIENTATION_ values, so the first classified sensor reading always
	 * differs and is sent to the video interface.
	 */
	private int currentOrientation = -1;
	protected final int ORIENTATION_UP = 0;
	protected final int ORIENTATION_DOWN = 1;
	protected final int ORIENTATION_LEFT = 2;
	protected final int ORIENTATION_RIGHT = 3;
	/**
	 * Top of the video library's speaker volume scale, the same 65535 computeVideoVolume scales
	 * to.
	 */
	protected final int volumeMax = 65535;
	// 标识是否使用自定义布局
	protected boolean customLayout = false;

	private String entityId;
	private String roomURL;
	private String guestUserName;
	private String[] invitUserIds;
	private String roomPIN;

	/**
	 * Track whether mic and speaker are muted through the open/close methods below; the call-state
	 * listener reads them to decide what to mute.
	 */
	protected boolean muteMicrophone;
	protected boolean muteSpeaker;

	/**
	 * Set when a ringing call muted a device that was open, so returning to idle reopens only
	 * those devices.
	 */
	private boolean microphoneStateChanged;
	private boolean speakerStateChanged;

	/**
	 * Starts at 0, which is TelephonyManager.CALL_STATE_IDLE, so an idle report before any call
	 * restores nothing.
	 */
	private int oldCallState;
	/**
	 * Maximum of STREAM_VOICE_CALL, set in setupAudio(); stays 0 until the first onResume.
	 */
	private int deviceVolumeMax;

	protected LmiDeviceManagerView.Callback renderViewCallback = new LmiDeviceManagerView.Callback() {

		@Override
		public void LmiDeviceManagerViewRender() {
			// Render requests arriving before resume or join, or after destroy, are dropped.
			if (doRender) {
				getVideoInterface().render();
			}
		}

		@Override
		public void LmiDeviceManagerViewResize(int cx, int cy) {
			getVideoInterface().resize(cx, cy);
		}

		@Override
		public void LmiDeviceManagerViewRenderRelease() {
			getVideoInterface().renderRelease();
		}

		@Override
		public void LmiDeviceManagerViewTouchEvent(int x, int y, int action,
				int id) {
			// The video library gets the touch first, then subclasses see it through
			// onVideoViewTouchEvent.
			getVideoInterface().touchEvent(x, y, action, id);
			onVideoViewTouchEvent(x, y, action, id);
		}

	};

	@SuppressWarnings("javadoc")
	protected VidyoEventListener nativeLibCallback = new VidyoEventListener() {

		@Override
		public void onEvent(VidyoEvent vidyoEvent) {
			// Only the two codes below get built-in handling; every event, these included, is then
			// passed to handleVidyoOutEvent.
			switch (vidyoEvent.event) {
			// 加入会议失败
			case -1007:
				LogUtil.d("加入会议室时发生错误");
				break;
			// 加入会议成功
			case -1005:
				// On success the screen is kept on, media started, usedCamera selected, rendering
				// allowed, the orientation from the last rotation matrix pushed and share events
				// turned off, in that order.
				BaseVidyoRenderActivity.this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getVideoInterface().startConferenceMedia();
				getVideoInterface().setCameraDevice(usedCamera);
				startRender();
				setOrientationWithDevice();
				getVideoInterface().disableShareEvents();
				
				break;
			default:
				break;
			}
			handleVidyoOutEvent(vidyoEvent);
		}

	};

	protected VolumeChangedReceiver mVolumeChangedReceiver = new VolumeChangedReceiver() {

		@Override
		protected void onVolumeChangedReceive(Context context, Intent intent,
				int streamType, int current, int old) {
			// Each volume change is rescaled with the stream maximum read in setupAudio(); for
			// example current 3 of 5 sets 39321.
			getVideoInterface().setSpeakerVolume(computeVideoVolume(current));
		}
	};

	protected BaseBroadcastReceiver headsetChangedListener = new BaseBroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-runs automatic output selection; the chosen value is stored and reported through
			// onAudioOutputChanged.
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				changeAudioOutput(AudioUtil
						.autoSetOutputDevice(BaseVidyoRenderActivity.this));
			}

		}

		@Override
		protected String setActionString() {
			return Intent.ACTION_HEADSET_PLUG;
		}
	};

	/**
	 * Bluetooth link up and link down both re-run the same automatic output selection as headset
	 * plugging.
	 */
	private BaseBroadcastReceiver bluetoothHeadsetConnect = new BaseBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("蓝牙耳机已连接");
			changeAudioOutput(AudioUtil
					.autoSetOutputDevice(BaseVidyoRenderActivity.this));
		}

		@Override
		protected String setActionString() {
			return BluetoothDevice.ACTION_ACL_CONNECTED;
		}
	};

	private BaseBroadcastReceiver bluetoothHeadsetDisconnect = new BaseBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("蓝牙耳机已断开");
			changeAudioOutput(AudioUtil
					.autoSetOutputDevice(BaseVidyoRenderActivity.this));
		}

		@Override
		protected String setActionString() {
			return BluetoothDevice.ACTION_ACL_DISCONNECTED;
		}
	};

	protected Bundle savedInstanceState;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so process() can pass it to onCreateActivity().
		this.savedInstanceState = savedInstanceState;
		// 标记当前处于渲染Activity中
		if (!(getApplication() instanceof IVideoApplication)) {
			// The application flag is touched only when the app is not an IVideoApplication and
			// getVidyoApplication() is non-null; onDestroy clears it under the same test.
			BaseVidyoApplication vApplication = getVidyoApplication();
			if (vApplication != null)
				vApplication.isInRenderActivity = true;
		}

	}

	/**
	 * 初始化视频渲染界面
	 */
	@Override
	public void initView() {
		bcView = new LmiDeviceManagerView(this, renderViewCallback);
		// The default setCustomLayout() resets customLayout to false and returns 0, so only a
		// subclass returning a nonzero id other than -1 gets customLayout true; -1 leaves bcView
		// unattached.
		int layoutId = setCustomLayout();
		if (layoutId == -1) {
			return;
		} else if (layoutId != 0) {
			customLayout = true;
		}
		if (customLayout) {
			setContentView(layoutId);
			// With a custom layout, a container id of 0 leaves bcView detached, so no video is
			// shown.
			int containerId = setRenderViewContainer();
			if (containerId != 0) {
				((ViewGroup) findViewById(containerId)).addView(bcView);
			} else {
				return;
			}
		} else {
			// setControlPanel, setContainerViewBlack and the bottom-bar methods rely on ids from
			// this layout and do nothing when customLayout is true.
			setContentView(R.layout.activity_vidyo_render);
			((ViewGroup) findViewById(R.id.render_view_container))
					.addView(bcView);
		}
	}

	@Override
	public void process() {
		Intent mIntent = getIntent();
		// These extras feed joinConference() and the invite call; a missing extra leaves its field
		// null.
		roomURL = mIntent.getStringExtra("roomURL");
		roomPIN = mIntent.getStringExtra("roomPIN");
		guestUserName = mIntent.getStringExtra("guestUserName");
		invitUserIds = mIntent.getStringArrayExtra("invitUserIds");
		entityId = mIntent.getStringExtra("entityId");
		// 子类可通过切换true or false 来决定是否在创建Activity时，直接执行加入视频会议操作
		defaultExecuteJoin = executeJoinOnCreateActivity();
		// The sensor listeners are registered in onResume and unregistered in onPause.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Paired with the LISTEN_NONE call in onDestroy.
		telephonyManager
				.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Native events reach nativeLibCallback from here until destroyRenderActivity() removes
		// it.
		getVideoInterface().addOutputEventListener(nativeLibCallback);
		getVideoInterface().bindRenderActivity(this);
		ReceiverUtil.registReceiver(this, mVolumeChangedReceiver);
		ReceiverUtil.registReceiver(this, headsetChangedListener);
		ReceiverUtil.registReceiver(this, bluetoothHeadsetConnect);
		ReceiverUtil.registReceiver(this, bluetoothHeadsetDisconnect);

		// Subclass setup runs after all listeners exist and before the default join, so it can
		// still call joinConference() itself when executeJoinOnCreateActivity() returns false.
		onCreateActivity(savedInstanceState);

		// The invite that follows is sent whether or not the default join runs.
		if (defaultExecuteJoin)
			joinConference();
		// 发送邀请
		VidyoUtil.invit(BaseVidyoRenderActivity.this, null, entityId,
				invitUserIds);
	}

	/**
	 * 当{@link #executeJoinOnCreateActivity()}返回true 则会调用默认加入会议逻辑 如需要定制其他操作 请设置该方法返回false
	 * 接着可在{@link #onCreateActivity(Bundle)}中实现自定义操作 同时还可执行{@link #joinConference()}
	 * 方法来加入会议
	 * @return 默认true
	 */
	protected boolean executeJoinOnCreateActivity() {
		return true;
	};

	/**
	 * Copied from executeJoinOnCreateActivity() in process(); before that it reads false.
	 */
	protected boolean defaultExecuteJoin;

	/**
	 * 自定义Activity时回调
	 * @param savedInstanceState
	 */
	protected abstract void onCreateActivity(Bundle savedInstanceState);

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// While openSensor is false, readings are ignored entirely and neither vector is
			// updated.
			if (!openSensor)
				return;
			int orientation = currentOrientation;
			float[] data;
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				data = mGData;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				data = mMData;
				break;
			default:
				return;
			}
			// Only the buffer for this sensor type changes; the other keeps its last reading, so
			// each update pairs a fresh vector with a possibly older one.
			for (int i = 0; i < 3; i++) {
				data[i] = event.values[i];
			}
			boolean success = SensorManager.getRotationMatrix(mR, mI, mGData,
					mMData);
			// Without a matrix this reading changes nothing.
			if (!success)
				return;
			SensorManager.getOrientation(mR, mOrientation);
			// With a hard keyboard out, each case maps to the orientation a quarter turn away,
			// e.g. pitch -60 gives LEFT instead of UP.
			boolean isHardKeyboardShown = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
			int rotationV = (int) (mOrientation[1] * degreePerRadian);
			int rotationH = (int) (mOrientation[2] * degreePerRadian);
			// Pitch is tested first, so roll only counts when pitch is within -45..45. Pitch 10
			// with roll -90 gives RIGHT without a keyboard; roll such as 0 or 170 matches no case
			// and keeps the previous orientation.
			if (rotationV < -45) {
				// 正
				orientation = isHardKeyboardShown ? ORIENTATION_LEFT : ORIENTATION_UP;
			} else if (rotationV > 45) {
				// 倒
				orientation = isHardKeyboardShown ? ORIENTATION_RIGHT
						: ORIENTATION_DOWN;
			} else if (rotationH < -45 && rotationH > -135) {
				// 正
				orientation = isHardKeyboardShown ? ORIENTATION_UP : ORIENTATION_RIGHT;
			} else if (rotationH > 45 && rotationH < 135) {
				// 倒
				orientation = isHardKeyboardShown ? ORIENTATION_DOWN : ORIENTATION_LEFT;
			}
			// Only changes are pushed, so repeated readings in the same pose cause no calls.
			if (orientation != currentOrientation) {
				currentOrientation = orientation;
				getVideoInterface().setOrientation(orientation);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	/**
	 * 用于指定加入会议室的地址 如非必要 建议不要重写此方法以达到定制地址的功能
	 * 需了解视频接入地址请查阅Vidyo相关接入文档
	 */
	protected void joinConference() {
		// Without a room URL the join is skipped.
		if (TextUtils.isEmpty(roomURL))
			return;
		Uri uri = Uri.parse(roomURL);
		String host = uri.getHost();
		// The room key always comes from the key query parameter; the host stays the URL's own
		// host only when the URL contains flex.htm, otherwise it is the url query parameter, which
		// is null when absent.
		String portal = uri.getQueryParameter("key");
		if (!TextUtils.isEmpty(roomURL) && roomURL.indexOf("flex.htm") == -1) {
			host = uri.getQueryParameter("url");
		}

		LogUtil.d("url->" + roomURL + "\nguestName->" + guestUserName
				+ "\nhost->" + host + "\nroomKey->" + portal + "\nroomPIN->"
				+ roomPIN);
		// A null guest name is sent as an empty string; host, key and PIN are passed as they are,
		// possibly null.
		getVideoInterface().guestLoginWithPin(host,
				guestUserName != null ? guestUserName : "", portal, roomPIN);
	}

	/**
	 * 退出会议
	 */
	protected void exitConference() {
		getVideoInterface().leaveConference();
	}
	
	@Override
	public void onBackPressed() {
		// Leaves the conference before finishing; the listener and streams are torn down later in
		// onDestroy.
		exitConference();
		finish();
	}
	
	/**
	 * 定义Activity内的自定义布局, 返回-1则不设置布局, 返回0则使用默认布局
	 * 返回其他值时则使用自定义布局, 显示该布局文件
	 * default use <layout>activity_vidyo_render.xml
	 * @return
	 */
	protected int setCustomLayout() {
		customLayout = false;
		return 0;
	}
	
	/**
	 * 定义视频渲染view的容器,
	 * 如果返回0 则不添加视频渲染view
	 * @return
	 */
	protected int setRenderViewContainer() {
		return 0;
	}
	
	/**
	 * 返回视频渲染view
	 * @return
	 */
	protected View getVideoView() {
		return bcView;
	}
	
	/**
	 * 重写此方法用于处理vidyo内部消息
	 * @param vidyoEvent
	 */
	protected void handleVidyoOutEvent(VidyoEvent vidyoEvent){
	}
	
	
	/**
	 * @return default: user displayname
	 */
	protected String getDisplayName(){
		return guestUserName;
	}
	
	/**
	 * Overwrites the stored output without calling onAudioOutputChanged, unlike
	 * changeAudioOutput().
	 */
	public void setCurrentAduioOutputValue(int audioOutputValue){
		this.curAudioOutput = audioOutputValue;
	}
	
	public int getCurrentAudioOutputType(){
		return curAudioOutput;
	}
	
	/**
	 * A later sensor reading that classifies differently will replace this value while openSensor
	 * is true.
	 */
	protected void setOrientation(int currentOrientation){
		this.currentOrientation = currentOrientation;
		getVideoInterface().setOrientation(this.currentOrientation);
	}
	
	protected void setOrientationWithDevice(){
		// Reads whatever mR the sensor listener last left and, unlike onSensorChanged, sends the
		// result even when unchanged; if no case matches it resends the current value.
		SensorManager.getOrientation(mR, mOrientation);
		boolean isHardKeyboardShown = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
		int rotationV = (int) (mOrientation[1] * degreePerRadian);
		int rotationH = (int) (mOrientation[2] * degreePerRadian);
		if (rotationV < -45) {
			// 正
			currentOrientation = 		isHardKeyboardShown ? ORIENTATION_LEFT : ORIENTATION_UP;
		} else if (rotationV > 45) {
			// 倒
			currentOrientation = 			isHardKeyboardShown ? ORIENTATION_RIGHT
					: ORIENTATION_DOWN;
		} else if (rotationH < -45 && rotationH > -135) {
			// 正
			currentOrientation = 				isHardKeyboardShown ? ORIENTATION_UP : ORIENTATION_RIGHT;
		} else if (rotationH > 45 && rotationH < 135) {
			// 倒
			currentOrientation = 				isHardKeyboardShown ? ORIENTATION_DOWN : ORIENTATION_LEFT;
		}
		getVideoInterface().setOrientation(currentOrientation);
	}
	
	/**
	 * The video interface is updated first, then the flag, then the subclass hook with true for
	 * open.
	 */
	protected void openMicrophone() {
		getVideoInterface().closeMicrophone(false);
		muteMicrophone = false;
		onMicrophoneStateChanged(true);
	}

	protected void closeMicrophone() {
		getVideoInterface().closeMicrophone(true);
		muteMicrophone = true;
		onMicrophoneStateChanged(false);
	}
	
	protected void openSpeaker() {
		getVideoInterface().closeSpeaker(false);
		muteSpeaker = false;
		onSpeakerStateChanged(true);
	}

	protected void closeSpeaker() {
		getVideoInterface().closeSpeaker(true);
		muteSpeaker = true;
		onSpeakerStateChanged(false);
	}
	
	protected void onMicrophoneStateChanged(boolean open ){
		
	}
	
	protected void onSpeakerStateChanged(boolean open ){
		
	}
	
	/** 显示 */
	protected void setVideoViewVisible(){
		bcView.setVisibility(View.VISIBLE);
	}
	/** 隐藏 占据空间 */
	protected void setVideoViewInvisible(){
		bcView.setVisibility(View.INVISIBLE);
	}
	/** 隐藏 不占据空间 */
	protected void setVideoViewGone(){
		bcView.setVisibility(View.GONE);
	}
	
	
	protected void onVideoViewTouchEvent(int x,int y,int action, int id) {

	}

	/**
	 * doRender is set here on resume and on join success, and cleared only through
	 * destroyRenderActivity().
	 */
	private void startRender() {
		doRender = true;
	}

	private void stopRender() {
		doRender = false;
	}

	PhoneStateListener callStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Coming back to idle from ringing or off-hook reopens only what the ringing branch
			// closed.
			case TelephonyManager.CALL_STATE_IDLE:
				if (oldCallState != TelephonyManager.CALL_STATE_IDLE) {
					// 打开的麦克风
					if (microphoneStateChanged) {
						openMicrophone();
						microphoneStateChanged = false;
					}
					// 打开的扬声器
					if (speakerStateChanged) {
						openSpeaker();
						speakerStateChanged = false;
					}
				}
				oldCallState = TelephonyManager.CALL_STATE_IDLE;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// Mutes only devices that are open and records it, so devices the user muted stay
				// muted afterwards; a switch from idle straight to off-hook mutes nothing.
				if (!muteMicrophone) {
					microphoneStateChanged = true;
					closeMicrophone();
				}
				if (!muteSpeaker) {
					speakerStateChanged = true;
					closeSpeaker();
				}
				oldCallState = TelephonyManager.CALL_STATE_RINGING;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				oldCallState = TelephonyManager.CALL_STATE_OFFHOOK;
				break;
			}
		}
	};

	/**
	 * 音频输出设备改变时回调
	 */
	protected void onAudioOutputChanged(int outputTye) {
	}

	/**
	 * 销毁渲染Activity
	 */
	private void destroyRenderActivity() {
		// The listener is removed first so no further events reach this activity, then drawing
		// stops and streams are disabled.
		getVideoInterface().removeOutputEventListener(nativeLibCallback);
		stopRender();
		getVideoInterface().disableAllVideoStreams();
	}

	private void setupAudio() {
		// 音频设备
		AudioManager aManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Volume keys in this activity adjust the voice-call stream, the one whose level is read
		// below.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		int deviceVolume = aManager
				.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		deviceVolumeMax = aManager
				.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Speaker volume is recomputed on every resume from the current stream level, then the
		// output device is re-picked.
		getVideoInterface().setSpeakerVolume(computeVideoVolume(deviceVolume));
		changeAudioOutput(AudioUtil.autoSetOutputDevice(this));
	}

	private void changeAudioOutput(int output) {
		curAudioOutput = output;
		onAudioOutputChanged(curAudioOutput);
	}

	private int computeVideoVolume(int deviceVolume) {
		// Volume 0 is raised to 1, so the result is never 0: with a maximum of 5 it gives 13107.
		// If deviceVolumeMax is still 0 the float division gives infinity, the cast yields
		// Integer.MAX_VALUE and the clamp returns 65535.
		float current = deviceVolume < 1f ? 1f : deviceVolume;
		int vidyoVolume = (int) (65535 * ((float) (current / (float) deviceVolumeMax)));
		if (vidyoVolume > 65535) {
			vidyoVolume = 65535;
		}
		LogUtil.d("current" + current + ",deviceVolumeMax" + (float) deviceVolumeMax
				+ ",result" + vidyoVolume);
		return vidyoVolume;
	};

	protected View setControlPanel(int res) {
		return setControlPanel(res, -1, -1);
	}

	/**
	 * Under a custom layout nothing is added and null is returned; otherwise res is inflated and
	 * appended to the default layout's root with the given size, -1 meaning MATCH_PARENT as the
	 * one-argument form passes.
	 */
	protected View setControlPanel(int res, int w, int h) {
		if (customLayout)
			return null;
		View vc = LayoutInflater.from(this).inflate(res, null);
		((ViewGroup) findViewById(R.id.activity_vidyo_render)).addView(vc, w, h);
		return vc;
	}

	protected void setContainerViewBlack() {
		if (customLayout)
			return;
		findViewById(R.id.render_view_container).setBackgroundColor(
				Color.parseColor("#333333"));
	}

	/**
	 * Shows the default layout's bottom bar; dismissBottomMenuBar hides it, and both do nothing
	 * under a custom layout.
	 */
	protected void showBottomMenuBar() {
		if (customLayout)
			return;
		ViewUtil.visiable(this, R.id.layout_vp_container);
	}

	protected void dismissBottomMenuBar() {
		if (customLayout)
			return;
		ViewUtil.gone(this, R.id.layout_vp_container);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Capturer and view are resumed before rendering is re-enabled at the end of this method.
		LmiVideoCapturer.onActivityResume();
		if (bcView != null)
			bcView.onResume();
		usedCamera = 1;
		// Both sensors feed the same listener; registration here is undone in onPause().
		if (sensorManager != null) {
			sensorManager.registerListener(mSensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(mSensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		setupAudio();
		// 显示
		getVideoInterface().enableAllVideoStreams();
		startRender();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause stops only the view, capturer and sensors; doRender stays set and streams stay
		// enabled until onDestroy.
		if (bcView != null)
			bcView.onPause();
		LmiVideoCapturer.onActivityPause();
		if (sensorManager != null)
			sensorManager.unregisterListener(mSensorEventListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// telephonyManager is assigned only in process(), so this teardown needs process() to have
		// run.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		ReceiverUtil.unRegistReceiver(this, mVolumeChangedReceiver);
		ReceiverUtil.unRegistReceiver(this, headsetChangedListener);
		ReceiverUtil.unRegistReceiver(this, bluetoothHeadsetConnect);
		ReceiverUtil.unRegistReceiver(this, bluetoothHeadsetDisconnect);
		destroyRenderActivity();
		// 标记已离开渲染Activity
		if (!(getApplication() instanceof IVideoApplication)) {
			BaseVidyoApplication vApplication = getVidyoApplication();
			if (vApplication != null)
				vApplication.isInRenderActivity = false;
		}
	}

}

/*
 * Base screen for a video conference: it hosts an LmiDeviceManagerView render surface and connects
 * it to the engine returned by getVideoInterface(). onCreate builds the layout, then registers
 * sensor, call-state, native-event and broadcast listeners, and onDestroy unregisters them. A -1
 * layout or a 0 container from the subclass hooks stops onCreate before anything is registered.
 * Native events and onResume/onPause switch the doRender flag that gates every frame.
 * Accelerometer and magnetometer readings become one of four orientation codes for the engine, a
 * ringing phone mutes whatever audio is open, and volume and audio-route broadcasts update engine
 * volume and the output type.
 */
package com.talteza.android.framework.vidyo.core;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.vidyo.LmiDeviceManager.LmiDeviceManagerView;
import com.vidyo.LmiDeviceManager.LmiVideoCapturer;
import com.talteza.android.framework.vidyo.decorate.IVideoApplication;
import com.talteza.android.video.library.R;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.VolumeChangedReceiver;
import talteza.android.library.utils.AudioUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;

public abstract class BaseVidyoRenderFragmentActivity extends
		BaseVidyoFragmentActivity {
	/**
	 * Created in onCreate; its render, resize, release and touch callbacks go to
	 * renderViewCallback, and onResume/onPause are forwarded to it.
	 */
	private LmiDeviceManagerView bcView;

	private SensorManager sensorManager;

	/**
	 * Read by renderViewCallback on every frame; startRender sets it and stopRender clears it, so
	 * frames are drawn only between a -1005 event or onResume and the next -1006 event or onPause.
	 */
	private boolean doRender = false;

	/**
	 * Set only when a ringing call muted a microphone that was open, so the later idle state
	 * reopens just that one; cleared again after reopening.
	 */
	private boolean microphoneStateChanged;

	/**
	 * Same as microphoneStateChanged, for the speaker.
	 */
	private boolean speakerStateChanged;

	/**
	 * Set true on each -1005 event and false on -1006 or -1007; joinCount is incremented on each
	 * -1005 and nothing in this class resets it.
	 */
	public boolean startConference;

	public int joinCount;

	/**
	 * Latest accelerometer (mGData) and magnetometer (mMData) readings, combined by
	 * getRotationMatrix into mR; mI receives the inclination matrix and mOrientation azimuth,
	 * pitch and roll in radians.
	 */
	private float[] mGData = new float[3];
	private float[] mMData = new float[3];
	private float[] mR = new float[16];
	private float[] mI = new float[16];
	private float[] mOrientation = new float[3];
	/**
	 * 180 divided by pi, turning radian pitch and roll into whole degrees; for example -1.0 rad
	 * becomes -57.
	 */
	private final float degreePerRadian = 57.29578F;
	private boolean openSensor = true;
	/**
	 * -1 until a tilt first falls into one of the four ranges; the first such result therefore
	 * always differs and is sent to the engine.
	 */
	private int currentOrientation = -1;
	protected final int ORIENTATION_UP = 0;
	protected final int ORIENTATION_DOWN = 1;
	protected final int ORIENTATION_LEFT = 2;
	protected final int ORIENTATION_RIGHT = 3;

	protected boolean videoViewFullScreen;
	/**
	 * Field default 0 equals CALL_STATE_IDLE, so an IDLE report before any ring or call reopens
	 * nothing.
	 */
	private int oldCallState;

	/**
	 * Kept in step by the open/close methods; the ringing handler reads them to mute only what is
	 * currently open.
	 */
	protected boolean muteMicrophone;
	protected boolean muteSpeaker;

	private int curAudioOutput;
	/**
	 * Maximum step count of the voice-call stream, read in setupAudio and used as the divisor in
	 * computeVideoVolume.
	 */
	private int deviceVolumeMax;

	private TelephonyManager telephonyManager;

	/**
	 * Top of the engine volume range (65535) onto which device volume steps are scaled.
	 */
	protected final int volumeMax = 0xffff;

	/**
	 * True when setCustomLayout returned a nonzero id; the helpers that look up views of the
	 * default layout then do nothing or return null.
	 */
	protected boolean customLayout = false;

	private SensorEventListener mSensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (!openSensor) {
				return;
			}

			int oldOrientation = currentOrientation;

			float[] magneticField = null;
			// Stores the reading into the array for its sensor type; events from any other type
			// are dropped.
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				magneticField = mGData;
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magneticField = mMData;
				break;
			default:
				return;
			}
			for (int i = 0; i < 3; i++) {
				magneticField[i] = event.values[i];
			}

			// Uses both stored arrays, so an event is dropped until both sensors have supplied
			// readings that give a valid matrix.
			Boolean success = SensorManager.getRotationMatrix(mR, mI, mGData,
					mMData);
			if (!success) {
				return;
			}
			SensorManager.getOrientation(mR, mOrientation);
			boolean isProtrait = this.isProtrait();
			// Starts from the previous value so a tilt that matches no range keeps the current
			// orientation.
			int oritation = oldOrientation;

			int pitch = (int) (mOrientation[1] * degreePerRadian);
			int roll = (int) (mOrientation[2] * degreePerRadian);

			// Pitch beyond 45 degrees wins over roll, and roll counts only strictly between 45 and
			// 135 either way. Example: pitch -60 gives LEFT in portrait and UP otherwise; pitch 10
			// with roll -90 gives UP in portrait; pitch 10 with roll 20 or 170 keeps the old
			// value.
			if (pitch < -45) {
				// left
				oritation = isProtrait ? ORIENTATION_LEFT : ORIENTATION_UP;
			} else if (pitch > 45) {
				// right
				oritation = isProtrait ? ORIENTATION_RIGHT : ORIENTATION_DOWN;
			} else if (roll < -45 && roll > -135) {
				// top
				oritation = isProtrait ? ORIENTATION_UP : ORIENTATION_RIGHT;
			} else if (roll > 45 && roll < 135) {
				// buttom
				oritation = isProtrait ? ORIENTATION_DOWN : ORIENTATION_LEFT;
			}

			// The engine is told only about changes, not about every sensor event.
			if (oritation != currentOrientation) {
				currentOrientation = oritation;
				getVideoInterface().setOrientation(currentOrientation);
			}
		}

		// Portrait is decided from whether a hardware keyboard is exposed: HARDKEYBOARDHIDDEN_NO
		// gives true.
		private boolean isProtrait() {
			return BaseVidyoRenderFragmentActivity.this.getResources()
					.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The flag is set only for applications that do not implement IVideoApplication; onDestroy
		// clears it under the same condition.
		if (!(getApplication() instanceof IVideoApplication)) {
			BaseVidyoApplication application = getVidyoApplication();
			if (application != null) {
				application.isInRenderActivity = true;
			}
		}

		// Created before the layout checks, so getVideoView returns this view even when onCreate
		// returns early.
		bcView = new LmiDeviceManagerView(this, renderViewCallback);

		// -1 ends onCreate here with no content view, sensors, listeners or receivers; 0 selects
		// the default layout; any other value is used as a layout resource.
		int layout = setCustomLayout();
		if (layout == -1) {
			return;
		}
		if(layout != 0){
			customLayout = true;
		}

		if (customLayout) {
			setContentView(layout);
			// A container id of 0 also ends onCreate: the render view stays detached and nothing
			// below is registered.
			int container = setRenderViewContainer();
			if (container == 0) {
				return;
			} else {
				ViewGroup viewGroup = (ViewGroup) findViewById(container);
				viewGroup.addView(bcView);
			}
		} else {
			setContentView(R.layout.activity_vidyo_render);
			ViewGroup viewGroup = (ViewGroup) findViewById(R.id.render_view_container);
			viewGroup.addView(bcView);
		}

		
		
		/* Orientation Sensor gives us phone orientation */
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		final Sensor accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		final Sensor magnetic = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sensorManager.registerListener(mSensorEventListener, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(mSensorEventListener, magnetic,
				SensorManager.SENSOR_DELAY_NORMAL);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Every native event now reaches nativeLibCallback; onDestroy removes it again.
		getVideoInterface().addOutputEventListener(nativeLibCallback);

		getVideoInterface().bindRenderActivity(this);

		// setupAudio fills deviceVolumeMax, the divisor used by computeVideoVolume, before the
		// volume receiver below can deliver any change.
		setupAudio();

		ReceiverUtil.registReceiver(this, mVolumeChangedReceiver);
		ReceiverUtil.registReceiver(this, headsetChangedListener);
		ReceiverUtil.registReceiver(this, bluetoothHeadsetConnect);
		ReceiverUtil.registReceiver(this, bluetoothHeadsetDisconnect);
		// The subclass hook runs last, after all listeners and receivers are in place.
		onCreateActivity(savedInstanceState);
	}

	/**
	 * Hook whose default clears customLayout and returns 0; overrides return a layout resource, or
	 * -1 to stop onCreate.
	 */
	protected int setCustomLayout() {
		customLayout = false;
		return 0;
	}
	
	@Override
	public void onBackPressed() {
		// Leaves the conference before the activity finishes.
		exitConference();
		finish();
	}

	protected View getVideoView() {
		return bcView;
	}

	protected abstract void onCreateActivity(Bundle savedInstanceState);

	protected void exitConference() {
		getVideoInterface().leaveConference();
	}

	public void setCurrentAduioOutputValue(int value) {
		curAudioOutput = value;
	}

	public int getCurrentAudioOutputType() {
		return curAudioOutput;
	}

	protected void onAudioOutputChanged(int value) {

	}

	/**
	 * Sets the orientation directly; the next sensor change in a different range overwrites it.
	 */
	protected void setOrientation(int orientation) {
		currentOrientation = orientation;
		getVideoInterface().setOrientation(currentOrientation);
	}
	
	/**
	 * Recomputes from the rotation matrix last stored by the sensor listener, using the same
	 * thresholds, but always pushes the result even when it is unchanged.
	 */
	protected void setOrientationWithDevice(){
		SensorManager.getOrientation(mR, mOrientation);
		boolean isProtrait = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;

		int pitch = (int) (mOrientation[1] * degreePerRadian);
		int roll = (int) (mOrientation[2] * degreePerRadian);

		if (pitch < -45) {
			// left
			currentOrientation = isProtrait ? ORIENTATION_LEFT : ORIENTATION_UP;
		} else if (pitch > 45) {
			// right
			currentOrientation = isProtrait ? ORIENTATION_RIGHT
					: ORIENTATION_DOWN;
		} else if (roll < -45 && roll > -135) {
			// top
			currentOrientation = isProtrait ? ORIENTATION_UP : ORIENTATION_RIGHT;
		} else if (roll > 45 && roll < 135) {
			// buttom
			currentOrientation = isProtrait ? ORIENTATION_DOWN
					: ORIENTATION_LEFT;
		}
		
		getVideoInterface().setOrientation(currentOrientation);
	}

	protected VidyoEventListener nativeLibCallback = new VidyoEventListener() {

		@Override
		public void onEvent(VidyoEvent event) {
			// -1005 starts media, enables streams, starts drawing and pushes the device
			// orientation; -1006 disables streams and stops drawing; -1007 only clears the flag
			// and logs. Every event, including other codes, then reaches handleVidyoOutEvent.
			switch (event.event) {
			case -1005:
				startConference = true;
				joinCount++;
				getVideoInterface().startConferenceMedia();
				getVideoInterface().enableAllVideoStreams();
				startRender();
				setOrientationWithDevice();
				getVideoInterface().disableShareEvents();
				break;
			case -1007:
				startConference = false;
				LogUtil.d("加入会议室时发生错误");
				break;
			case -1006:
				startConference = false;
				getVideoInterface().disableAllVideoStreams();
				stopRender();
				break;
			}
			handleVidyoOutEvent(event);
		}
	};

	protected void handleVidyoOutEvent(VidyoEvent event) {
	}

	protected void openMicrophone() {
		// The engine is told first; the mute flag and the subclass callback follow, and the other
		// three methods keep the same order.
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

	protected void onMicrophoneStateChanged(boolean isOpening) {

	}

	protected void onSpeakerStateChanged(boolean isOpening) {

	}

	public void setVideoViewVisible() {
		bcView.setVisibility(View.VISIBLE);
	}

	public void setVideoViewInvisible() {
		bcView.setVisibility(View.INVISIBLE);
	}

	public void setVideoViewGone() {
		bcView.setVisibility(View.GONE);
	}

	/**
	 * Needs bcView to have layout params, which it gets when added to its container in onCreate.
	 */
	public void setVideoViewWidthHeight(int width, int height) {
		ViewGroup.LayoutParams lp = bcView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		bcView.setLayoutParams(lp);
		if (width == ViewGroup.LayoutParams.MATCH_PARENT
				&& height == ViewGroup.LayoutParams.MATCH_PARENT) {
			videoViewFullScreen = true;
		} else {
			videoViewFullScreen = false;
		}
	}

	/**
	 * Scales the current measured size; before layout getWidth and getHeight return 0, so the view
	 * would become 0 by 0.
	 */
	public void setVideoViewScale(float scale) {
		setVideoViewWidthHeight((int) (bcView.getWidth() * scale),
				(int) (bcView.getHeight() * scale));
	}

	public void setVideoViewHalfScreen() {
		WindowManager wm = getWindowManager();
		// Half the default display size in pixels, for example 1080 by 1920 gives 540 by 960.
		int halfWidth = wm.getDefaultDisplay().getWidth() / 2;
		int halfHeight = wm.getDefaultDisplay().getHeight() / 2;
		setVideoViewWidthHeight(halfWidth, halfHeight);
	}

	public void setVideoViewFullScreen() {
		setVideoViewWidthHeight(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	protected LmiDeviceManagerView.Callback renderViewCallback = new LmiDeviceManagerView.Callback() {

		@Override
		public void LmiDeviceManagerViewRender() {
			// The surface asks for frames regardless, but the engine draws only while doRender is
			// true.
			if (doRender)
				getVideoInterface().render();
		}

		@Override
		public void LmiDeviceManagerViewResize(int width, int height) {
			getVideoInterface().resize(width, height);
		}

		@Override
		public void LmiDeviceManagerViewRenderRelease() {
			getVideoInterface().renderRelease();
		}

		@Override
		public void LmiDeviceManagerViewTouchEvent(int x, int y, int width,
				int height) {
			// The engine handles the touch first, then the subclass hook.
			getVideoInterface().touchEvent(x, y, width, height);
			onVideoViewTouchEvent(x, y, width, height);
		}
	};
	
	/**
	 * Called for every touch on the video view, after the event has been
	 * passed on to the video engine.
	 */
	protected void onVideoViewTouchEvent(int x, int y, int width, int height) {

	}

	private void startRender() {
		doRender = true;
	}

	private void stopRender() {
		doRender = false;
	}

	private void setupAudio() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Hardware volume keys now adjust the voice-call stream, the same stream whose level is
		// scaled below.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		int deviceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		deviceVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		getVideoInterface().setSpeakerVolume(
				computeVideoVolume(deviceVolume));
		// Sets the starting output route and fires onAudioOutputChanged once.
		changeAudioOutput(AudioUtil.autoSetOutputDevice(this));
	}

	protected VolumeChangedReceiver mVolumeChangedReceiver = new VolumeChangedReceiver() {

		@Override
		protected void onVolumeChangedReceive(Context context, Intent intent,
				int streamType, int newVolume, int oldVolume) {
			// Every broadcast is scaled and sent; streamType is not checked here.
			getVideoInterface().setSpeakerVolume(
					computeVideoVolume(newVolume));
		}
	};

	protected BaseBroadcastReceiver headsetChangedListener = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return AudioManager.ACTION_HEADSET_PLUG;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				changeAudioOutput(AudioUtil.autoSetOutputDevice(BaseVidyoRenderFragmentActivity.this));
			}
		}

	};

	/**
	 * The only place the route changes internally, so onAudioOutputChanged fires on startup,
	 * headset plug and each Bluetooth connect or disconnect.
	 */
	private void changeAudioOutput(int value) {
		curAudioOutput = value;
		onAudioOutputChanged(curAudioOutput);
	}

	/**
	 * Reacts to any Bluetooth ACL connection, not only headsets, and re-detects the output route.
	 */
	private BaseBroadcastReceiver bluetoothHeadsetConnect = new BaseBroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("蓝牙耳机已连接");
			changeAudioOutput(AudioUtil.autoSetOutputDevice(BaseVidyoRenderFragmentActivity.this));
		}

		@SuppressLint("NewApi")
		@Override
		protected String setActionString() {
			return BluetoothDevice.ACTION_ACL_CONNECTED;
		}

	};

	/**
	 * Same as the connect receiver, for ACL disconnections.
	 */
	private BaseBroadcastReceiver bluetoothHeadsetDisconnect = new BaseBroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		protected String setActionString() {
			return BluetoothDevice.ACTION_ACL_DISCONNECTED;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("蓝牙耳机已断开");
			changeAudioOutput(AudioUtil.autoSetOutputDevice(BaseVidyoRenderFragmentActivity.this));
		}

	};

	PhoneStateListener callStateListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only a ringing phone mutes the call, and only the microphone or speaker that was
			// open gets muted and flagged. Flagged ones are reopened on IDLE after RINGING or
			// OFFHOOK, so a ring that is answered (RINGING, OFFHOOK, IDLE) reopens them too.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (oldCallState != TelephonyManager.CALL_STATE_IDLE) {
					if (microphoneStateChanged) {
						openMicrophone();
						microphoneStateChanged = false;
					}
					if (speakerStateChanged) {
						openSpeaker();
						speakerStateChanged = false;
					}
				}
				oldCallState = TelephonyManager.CALL_STATE_IDLE;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				oldCallState = TelephonyManager.CALL_STATE_OFFHOOK;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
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
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		LmiVideoCapturer.onActivityResume();
		/* Tell the video engine it is active */
		if (bcView != null)
			bcView.onResume();
		getVideoInterface().enableAllVideoStreams();
		// Pairs with onPause: streams and drawing resume together whenever the activity returns to
		// the foreground.
		startRender();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LmiVideoCapturer.onActivityPause();
		/* Tell the video engine it is in the background */
		if (bcView != null)
			bcView.onPause();
		getVideoInterface().disableAllVideoStreams();
		stopRender();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// telephonyManager and sensorManager are still null when onCreate stopped early, so these
		// checks skip listeners that were never registered.
		if (telephonyManager != null) {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
		if (sensorManager != null) {
			sensorManager.unregisterListener(mSensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
			sensorManager.unregisterListener(mSensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
			sensorManager = null;
		}
		getVideoInterface().removeOutputEventListener(nativeLibCallback);
		ReceiverUtil.unRegistReceiver(this, mVolumeChangedReceiver);
		ReceiverUtil.unRegistReceiver(this, headsetChangedListener);
		ReceiverUtil.unRegistReceiver(this, bluetoothHeadsetConnect);
		ReceiverUtil.unRegistReceiver(this, bluetoothHeadsetDisconnect);
		if (!(getApplication() instanceof IVideoApplication)) {
			BaseVidyoApplication application = getVidyoApplication();
			if (application != null) {
				application.isInRenderActivity = false;
			}
		}
	}

	/**
	 * Maps device steps onto 0..volumeMax. Example with deviceVolumeMax 7: volume 3 gives
	 * 3/7*65535 = 28086, 0 is raised to 1 and gives 9362, and 7 gives 65535.
	 */
	private int computeVideoVolume(int number) {
		float current = number;
		float max = deviceVolumeMax;
		// volumes below 1 are treated as 1
		float scale = (current < 1.0f ? 1.0f : current) / max;
		int value = (int) (scale * volumeMax);
		// Caps the result so volumes above the device maximum still give at most 65535.
		if(value > volumeMax)
			value = volumeMax;
		LogUtil.d("current" + current + ",deviceVolumeMax" + max + ",result" + value);
		return value;
	}

	/**
	 * Overridable flag whose default answer is true.
	 */
	protected boolean executeJoinOnCreateActivity() {
		return true;
	}

	protected View setControlPanel(int controlPanelResID) {
		return setControlPanel(controlPanelResID, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Returns null under a custom layout; otherwise inflates the panel without a parent and adds
	 * it with the given size to the root view of the default layout.
	 */
	protected View setControlPanel(int controlPanelResID, int width, int height) {
		if (customLayout)
			return null;
		LayoutInflater layoutInflater = LayoutInflater.from(BaseVidyoRenderFragmentActivity.this);
		View view = layoutInflater.inflate(controlPanelResID, null);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.activity_vidyo_render);
		viewGroup.addView(view, width, height);
		return view;
	}

	/**
	 * Only for the default layout, whose render container gets a dark grey background.
	 */
	protected void setContainerViewBlack() {
		if (customLayout)
			return;
		View view = findViewById(R.id.render_view_container);
		view.setBackgroundColor(Color.parseColor("#333333"));
	}

	/**
	 * 显示信息条
	 */
	protected void showBottomMenuBar() {
		// Like dismissBottomMenuBar, this toggles layout_vp_container of the default layout and
		// does nothing under a custom layout.
		if (customLayout)
			return;
		ViewUtil.visiable(BaseVidyoRenderFragmentActivity.this,
				R.id.layout_vp_container);
	}

	/**
	 * 隐藏信息条
	 */
	protected void dismissBottomMenuBar() {
		if (customLayout)
			return;
		ViewUtil.gone(BaseVidyoRenderFragmentActivity.this,
				R.id.layout_vp_container);
	}
	
	/**
	 * Hook giving the id of the ViewGroup that receives the render view under a custom layout; the
	 * default 0 makes onCreate stop right after setContentView.
	 */
	protected int setRenderViewContainer(){
		return 0;
	}
}

package com.talteza.android.videoconference.base.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.talteza.android.shadows.ShadowVidyoCoreInterface;
import com.talteza.android.videoconference.base.activity.InCallTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneStateJobTest extends InCallTestBase {

	@Test
	public void ringingCallMutesTheConferenceUntilItStops() throws Exception {
		join("来电", "");
		ShadowVidyoCoreInterface sdk = sdk();
		assertFalse(sdk.microphoneClosed || sdk.speakerClosed);
		phone(TelephonyManager.CALL_STATE_RINGING, false);
		assertTrue(sdk.microphoneClosed && sdk.speakerClosed);
		phone(TelephonyManager.CALL_STATE_IDLE, false);
		assertFalse(sdk.microphoneClosed || sdk.speakerClosed);
		// a ring that is answered opens them again when the call ends
		phone(TelephonyManager.CALL_STATE_RINGING, false);
		phone(TelephonyManager.CALL_STATE_OFFHOOK, false);
		phone(TelephonyManager.CALL_STATE_IDLE, false);
		assertFalse(sdk.microphoneClosed || sdk.speakerClosed);
	}

	@Test
	public void answeredIncomingCallMutesTheSdkUntilItEnds() throws Exception {
		phone(TelephonyManager.CALL_STATE_RINGING, true);
		assertFalse(sdk().microphoneClosed);
		phone(TelephonyManager.CALL_STATE_OFFHOOK, true);
		assertTrue(sdk().microphoneClosed && sdk().speakerClosed);
		phone(TelephonyManager.CALL_STATE_IDLE, true);
		assertFalse(sdk().microphoneClosed || sdk().speakerClosed);
	}

	/** The phone's call state changes (listeners hear it); with broadcast, the system also sends PHONE_STATE. */
	private static void phone(int state, boolean broadcast) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephonyManager tm = Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setCallState(state, "10086");
		if (broadcast) {
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "10086"));
		}
		ShadowLooper.idleMainLooper();
	}

	/** The SDK stand-in lives as long as the JVM: leave its microphone and speaker open for the tests that follow. */
	@After
	public void reopen() {
		sdk().microphoneClosed = false;
		sdk().speakerClosed = false;
	}
}

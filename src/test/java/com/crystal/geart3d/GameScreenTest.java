/*
 * Drives GameActivity's own input and checks what reaches the engine, read back through engine()
 * as logged call strings. Touch goes through dispatchTouchEvent or
 * GTGLSurfaceView.onViewTouchEvent, shake through accelerometer events from shake(), keys through
 * onKeyDown and dispatchKeyEvent. Shake delivery depends on the pause and resume order and on the
 * fake clock, which SystemClock.sleep advances. Dialog tests click the shown AlertDialog's
 * positive button and check the effect.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;

/** The game screen's own input: touch, keys, shake, pause and resume, and the loading dialog. */
public class GameScreenTest extends GameTestBase {
	/**
	 * The y value is g times standard gravity, so shake(3) is three times Earth gravity along one
	 * axis.
	 */
	private void shake(float g) {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {0, g * SensorManager.GRAVITY_EARTH, 0}).build());
	}

	@Test
	public void touchReachesEngineAsOneSerializedEvent() throws Exception {
		// On a down event the previous point equals the current one, as the expected string shows.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12.5f, 200f, 0);
		game.dispatchTouchEvent(down);
		assertEquals(Arrays.asList("nativeOnEvent(type=0, code=0, count=1, point(12.5,200.0), previous(12.5,200.0))"),
				engine());
	}

	@Test
	public void secondPointerIsSentOnMoveAndAloneOnItsOwnUp() throws Exception {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		ids[1].id = 1;
		at[0].x = 10;
		at[0].y = 100;
		at[1].x = 30;
		at[1].y = 300;
		// The pointer index goes in the index bits, so this is pointer 1 lifting while pointer 0
		// stays down.
		int up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		for (int action : new int[] {MotionEvent.ACTION_MOVE, up}) {
			// A move sends both pointers with code 1; the pointer-up sends only the lifted pointer
			// with code 2 and count 1.
			view.onViewTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		assertEquals(Arrays.asList(
				"nativeOnEvent(type=0, code=1, count=2, point(10.0,100.0), point(30.0,300.0), previous(10.0,100.0), previous(30.0,300.0))",
				"nativeOnEvent(type=0, code=2, count=1, point(30.0,300.0), previous(30.0,300.0))"), engine());
	}

	@Test
	public void shakeReachesEngineOnlyWhileResumedAndOncePerQuietTime() throws Exception {
		// Half a g sends nothing; the first 3 g shake sends one event and the second, straight
		// after it, is dropped.
		shake(0.5f);
		shake(3);
		shake(3);
		assertEquals(Arrays.asList("nativesendrokeevent()"), engine());
		game.onPause();
		// A second of fake time passes, and the shake sent while paused must still not reach the
		// engine.
		SystemClock.sleep(1000);
		shake(3);
		game.onResume();
		assertEquals(Arrays.asList("nativesendrokeevent()", "nativePause()", "nativeResume()"), engine());
		shake(3);
		// After resume the next shake is the fourth call logged, so the earlier quiet time has run
		// out.
		assertEquals("nativesendrokeevent()", engine().get(3));
	}

	@Test
	public void volumeKeysChangeMusicVolume() {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backWithNoInputOpenAsksToExit() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定退出游戏吗？", shadowOf(exit).getMessage());
		// The positive button ends the process, which the shadow records instead of killing the
		// test.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void initFinishedTakesTheLoadingDialogAway() throws Exception {
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// initFinished runs on the GL thread; the dialog is dismissed only after the UI thread
		// runs what it posts, hence drainGl then idle.
		view.queueEvent(nativeInterface::initFinished);
		drainGl();
		idle();
		assertFalse(loading.isShowing());
	}
}

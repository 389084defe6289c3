/*
 * Starts a GameActivity through Robolectric before each test and exposes its GL view and native
 * interface, read from private fields by reflection. Media and the accelerometer are set up first,
 * since the activity uses them when it starts. After startup the GL queue is drained and the log
 * cleared, so engine() shows only the calls a test causes. idle, await and drainGl let a test wait
 * on the UI thread, other threads and the GL thread in that order of strength.
 */
package com.crystal.geart3d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.jalvalia.xsm.GameActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** A running GameActivity, as the startup screen hands on to it, with the host's media and sensor. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected GameActivity game;
	protected GTGLSurfaceView view;
	protected GTNativeInterface nativeInterface;

	@Before
	public void startGame() throws Exception {
		// Any media source is given a 60000 ms duration and no preparation delay, so players can
		// start without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Without an added accelerometer getDefaultSensor returns null and shake events would have
		// no sensor.
		shadowOf((SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = (GTGLSurfaceView) field(game, "mView");
		nativeInterface = (GTNativeInterface) field(game, "mNativeInterface");
		drainGl();
		// Cleared after drainGl so the engine calls made during startup don't appear in engine().
		ShadowLog.clear();
	}

	protected static Object field(Object owner, String name) throws Exception {
		// Walks up the class chain until some class declares the field; the loop ends only by
		// returning or by an exception once the chain runs out.
		for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the UI thread's messages until another thread has done its part, for ten seconds at most. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms make the ten seconds; on timeout it returns without failing, so
		// callers assert afterwards.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
	}

	/** Runs the UI thread's messages, then waits until the GL thread has run all that was queued. */
	protected void drainGl() throws InterruptedException {
		idle();
		CountDownLatch done = new CountDownLatch(1);
		// The GL queue runs events in order, so this countdown fires only after everything queued
		// before it.
		view.queueEvent(done::countDown);
		if (!done.await(5, TimeUnit.SECONDS)) {
			throw new AssertionError("GL thread stuck");
		}
	}

	/** What the engine stand-in was handed, after the UI and GL threads have caught up. */
	protected List<String> engine() throws InterruptedException {
		drainGl();
		return ShadowLog.getLogsForTag("libGame").stream().map(l -> l.msg).collect(Collectors.toList());
	}
}

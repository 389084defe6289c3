/*
 * Runs the app's screens in turn under Robolectric. Each activity is built from the intent its
 * predecessor started and given up to two seconds of main-looper time. Then its dialogs, view
 * tree, external-storage files and libGame log lines are printed. The loop ends when a screen
 * starts no further activity in that time, and it asserts nothing.
 */
package com.crystal.geart3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the app in Robolectric, its host, as a user would: the launcher activity, then each
 * screen that it hands on to, printing what each shows and what the engine stand-in was handed.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: media for MediaPlayer and an accelerometer; Robolectric's network is up.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Cleared so that the poll below can tell whether this screen hands on.
			intent = null;
			// until the screen hands on to the next one, or for two seconds
			for (int i = 0; i < 200 && intent == null; i++) {
				Thread.sleep(10);
				// The sleeps let worker threads make progress while idle runs what they posted to
				// the main looper.
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(screen).getNextStartedActivity();
			}
			System.out.println("== " + screen.getClass().getName());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Only dialogs still showing are printed, and the cast expects every one to be an
				// AlertDialog.
				if (dialog.isShowing()) {
					AlertDialog alert = (AlertDialog) dialog;
					System.out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage());
				}
			}
			print(screen.findViewById(android.R.id.content), "");
			Path res = Environment.getExternalStorageDirectory().toPath();
			// Every file on external storage is listed each time, so files from earlier screens
			// appear again.
			Files.walk(res).filter(Files::isRegularFile).forEach(f -> System.out.println("on storage: " + res.relativize(f)));
			ShadowLog.getLogsForTag("libGame").forEach(l -> System.out.println("engine stand-in: " + l.msg));
			// Clearing per screen prints each log line under the screen that produced it.
			ShadowLog.clear();
		}
	}

	private static void print(View view, String indent) {
		// Indent grows by two spaces per depth, and "hidden" marks both INVISIBLE and GONE views.
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}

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

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

/**
 * Starts the app in Robolectric, its host, as a user would: the launcher activity, then the screen
 * that it hands on to. Prints what each screen shows and what the engine stand-in was handed.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The host's part: media for MediaPlayer, an accelerometer for the shake detector.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		while (intent != null) {
			Activity screen = Robolectric
					.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(screen).getNextStartedActivity();
			for (int i = 0; i < 100 && intent == null && !screen.getClass().getName().endsWith("GameActivity"); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(screen).getNextStartedActivity();
			}
			System.out.println("== screen " + screen.getClass().getName());
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog.isShowing()) {
					System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
							+ shadowOf((AlertDialog) dialog).getMessage());
				}
			}
			print(screen.findViewById(android.R.id.content), "  ");
			File res = new File(Environment.getExternalStorageDirectory(), "xsm");
			if (res.exists()) {
				System.out.println("  extracted: " + Files.walk(res.toPath()).filter(Files::isRegularFile)
						.map(p -> res.toPath().relativize(p).toString()).collect(Collectors.joining(", ")));
			}
			System.out.println("  engine stand-in: " + ShadowLog.getLogsForTag("libGame").stream()
					.map(l -> l.msg).collect(Collectors.joining(", ")));
		}
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

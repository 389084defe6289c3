/*
 * Runs GTResDownloaderActivity, which copies the game's assets under RESPATH on external storage,
 * writes RES_VERSION_CODE into the version file, then starts GameActivity and finishes. A version
 * file already holding the current code skips the copy; an empty one copies again, and a failed
 * copy still starts the game but leaves the version file as it was. With no network the activity
 * asks for one instead, and its positive button opens the wireless settings and ends the process.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalvalia.xsm.GameActivity;
import com.jalvalia.xsm.GameGlobalVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

/** The startup screen: extraction of the game's resources, then the hand-on to GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	private GTResDownloaderActivity startup;

	/**
	 * Waits up to ten seconds for the startup screen, which works off the UI thread, to start the
	 * next activity.
	 */
	private Intent launchAndAwaitGame() throws InterruptedException {
		startup = Robolectric.buildActivity(GTResDownloaderActivity.class).setup().get();
		GameTestBase.await(() -> shadowOf(startup).peekNextStartedActivity() != null);
		return shadowOf(startup).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void extractsTheResourcesThenStartsTheGame() throws Exception {
		Intent game = launchAndAwaitGame();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(startup.isFinishing());
		File res = new File(Environment.getExternalStorageDirectory(), GameGlobalVar.RESPATH);
		assertEquals(GameGlobalVar.RES_VERSION_CODE, read(new File(res, GameGlobalVar.RES_VERSION_FILE)));
		// The asset under xsm/ lands under RESPATH without that prefix, with the same text.
		assertEquals(new String(startup.getAssets().open("xsm/res/ui/title.txt").readAllBytes(), StandardCharsets.UTF_8),
				read(new File(res, "res/ui/title.txt")));
		assertTrue(new File(res, "res/config.txt").isFile());
		// The view fills the landscape display, so the full bar's fill is among what it draws.
		View view = (View) GameTestBase.field(startup, "mResDownloaderView");
		DisplayMetrics display = startup.getResources().getDisplayMetrics();
		assertEquals(Arrays.asList(display.widthPixels, display.heightPixels), Arrays.asList(view.getWidth(), view.getHeight()));
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		int[] pixels = new int[view.getWidth() * view.getHeight()];
		drawn.getPixels(pixels, 0, view.getWidth(), 0, 0, view.getWidth(), view.getHeight());
		// The fill colour is taken from the top-left pixel of progress.png, and one drawn pixel of
		// that exact colour shows the bar was drawn.
		int fill = BitmapFactory.decodeStream(startup.getAssets().open("progress.png")).getPixel(0, 0);
		assertTrue(IntStream.of(pixels).anyMatch(pixel -> pixel == fill));
	}

	@Test
	public void currentResourcesAreNotCopiedAgain() throws Exception {
		File res = new File(Environment.getExternalStorageDirectory(), GameGlobalVar.RESPATH);
		res.mkdirs();
		// Writing the current version code first makes the startup take the path that skips the
		// copy.
		Files.writeString(new File(res, GameGlobalVar.RES_VERSION_FILE).toPath(), GameGlobalVar.RES_VERSION_CODE);
		assertEquals(GameActivity.class.getName(), launchAndAwaitGame().getComponent().getClassName());
		// No res folder means nothing was extracted.
		assertFalse(new File(res, "res").exists());
	}

	@Test
	public void emptyVersionFileExtractsAgainAndAFailedExtractionWritesNone() throws Exception {
		File res = new File(Environment.getExternalStorageDirectory(), GameGlobalVar.RESPATH);
		res.mkdirs();
		File marker = new File(res, GameGlobalVar.RES_VERSION_FILE);
		marker.createNewFile();
		new File(res, "res").createNewFile(); // a file where the resources' folder goes: the copy fails
		assertEquals(GameActivity.class.getName(), launchAndAwaitGame().getComponent().getClassName());
		// The marker stays empty, so the version file is written only after a successful copy.
		assertEquals("", read(marker));
	}

	@Test
	public void withNoNetworkAsksForOneAndOpensWirelessSettings() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Every network is set to disconnected, so the startup finds no connection.
		for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		startup = Robolectric.buildActivity(GTResDownloaderActivity.class).setup().get();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络状态不可用，请设置网络连接", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(startup).getNextStartedActivity().getAction());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}

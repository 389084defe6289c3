/*
 * Serves a known 20000-byte body from an HttpServer on this machine, points
 * GameGlobalVar.apkUpdateURL at it and calls DownloadNewVersion, then waits on the UI thread until
 * an activity start shows up. It checks the install intent, the bytes written to APP_FILE_FULLNAME
 * and the GTResDownloaderView left on top of mLayout. A second test points the URL at a port with
 * no listener and expects the view to be added, then removed, with no installer started.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.jalvalia.xsm.GameGlobalVar;
import com.melvarex.GTResDownloaderView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

/** The new-version download, from DownloadNewVersion, against a server on this machine. */
public class DownloadTest extends GameTestBase {
	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void downloadedVersionIsHandedToTheInstaller() throws Exception {
		// Filling with the index cast to byte gives a pattern that repeats every 256 bytes, so a
		// truncated or shifted copy fails the byte comparison.
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The length is sent up front; mDownloadedSize is later expected to equal it.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		try {
			GameGlobalVar.apkUpdateURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/new.apk";
			nativeInterface.DownloadNewVersion();
			// await gives up silently after ten seconds, and then install is null and the next
			// lines fail.
			await(() -> shadowOf(game).peekNextStartedActivity() != null);
			Intent install = shadowOf(game).getNextStartedActivity();
			// The absolute path is used because the intent's Uri is compared with a file Uri built
			// from it.
			File file = new File(GameGlobalVar.APP_FILE_FULLNAME).getAbsoluteFile();
			assertEquals(Uri.fromFile(file), install.getData());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
			RelativeLayout layout = (RelativeLayout) field(game, "mLayout");
			// The downloader view is taken as the last child because it is added on top of the
			// layout's existing children.
			GTResDownloaderView shown = (GTResDownloaderView) layout.getChildAt(layout.getChildCount() - 1);
			assertEquals(apk.length, GTResDownloaderView.mDownloadedSize);
			assertEquals(GTResDownloaderView.HINT_UPDATE_DONE, field(shown, "mProcessId"));
			DisplayMetrics display = game.getResources().getDisplayMetrics();
			assertEquals(Arrays.asList(display.widthPixels, display.heightPixels), Arrays.asList(shown.getWidth(), shown.getHeight()));
			// the logo is drawn whole, at its own size, 50 px in from the top left
			Bitmap logo = BitmapFactory.decodeStream(game.getAssets().open("logo.png"));
			// An ARGB_8888 bitmap the size of the view serves as the canvas, so single pixels of
			// what the view draws can be read.
			Bitmap drawn = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
			shown.draw(new Canvas(drawn));
			assertEquals(logo.getPixel(0, 0), drawn.getPixel(40 + logo.getWidth(), 40 + logo.getHeight()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails; 0 means no wait for
			// open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void failedDownloadTakesTheUpdateViewAway() throws Exception {
		int closedPort;
		// Opening a socket on port 0 and closing it at once gives a port nothing listens on, so
		// the download's connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		GameGlobalVar.apkUpdateURL = "http://127.0.0.1:" + closedPort + "/new.apk";
		RelativeLayout layout = (RelativeLayout) field(game, "mLayout");
		int children = layout.getChildCount();
		nativeInterface.DownloadNewVersion();
		// Running the posted UI work first lets the view be added before it is looked for.
		idle();
		assertTrue(layout.getChildAt(children) instanceof GTResDownloaderView);
		// await does not fail by itself, so the child count is asserted again after it.
		await(() -> layout.getChildCount() == children);
		assertEquals(children, layout.getChildCount());
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}

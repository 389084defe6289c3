/*
 * Calls GTNativeInterface's methods directly, with no engine running, and checks what each returns
 * or changes on the device. The helpers make files in the cache directory that the calls are
 * expected to consume: font() copies a font from the host and asserts GEFontManagerCreateMyFont
 * deletes it, and tempFile writes a one-byte file for calls that read then delete their source.
 * Font tests read pixel arrays and the width and height the calls write back; audio tests follow
 * one MediaPlayer or AudioTrack through its calls in order.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.SystemClock;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

/** The engine's calls that GTNativeInterface answers by itself. */
public class EngineCallsTest extends GameTestBase {
	/**
	 * The font is copied from a fixed path on the host, so the test needs that file to exist
	 * there.
	 */
	private Typeface font() throws Exception {
		File ttf = new File(game.getCacheDir(), "game.ttf");
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), ttf.toPath());
		Typeface font = nativeInterface.GEFontManagerCreateMyFont(ttf.getPath());
		assertFalse(ttf.exists());
		return font;
	}

	/**
	 * One byte is enough for the calls under test to take the path as an existing file and delete
	 * it.
	 */
	private File tempFile(String name) throws Exception {
		File file = new File(game.getCacheDir(), name);
		Files.write(file.toPath(), new byte[] {1});
		return file;
	}

	@Test
	public void fontItemIsWhiteTextOnTransparentPixelsOfTheSizeItReports() throws Exception {
		assertNotNull(nativeInterface.GEFontManagerCreateSystemFont("sans-serif"));
		// wh is an in/out argument: the call writes the item's width and height into it, and the
		// pixel array is row-major with width wh[0].
		int[] wh = {0, 0};
		int[] pixels = nativeInterface.GEFontManagerCreateFontItem(font(), "Hi", 20, 0, wh);
		assertEquals(wh[0] * wh[1], pixels.length);
		int opaque = 0;
		for (int pixel : pixels) {
			// Every pixel is either fully clear or white in its colour bits, so the text is white
			// and only alpha varies at glyph edges.
			assertTrue(Integer.toHexString(pixel), pixel == 0 || (pixel & 0xFFFFFF) == 0xFFFFFF);
			opaque += pixel == 0xFFFFFFFF ? 1 : 0;
		}
		assertTrue(opaque > 10);
	}

	@Test
	public void fontItemWrapsAlignsAndMeasures() throws Exception {
		Typeface font = font();
		int[] line = {0, 0};
		nativeInterface.GEFontManagerCreateFontItem(font, "Hi Hi Hi", 20, 0, line);
		// Under 128|512 the width passed in wh[0] is the wrap width; here half of the single-line
		// width.
		int[] wrapped = {line[0] / 2, 0};
		// With these flags the call returns a one-element array, so only the measurements in
		// wrapped are checked.
		assertEquals(1, nativeInterface.GEFontManagerCreateFontItem(font, "Hi Hi Hi", 20, 128 | 512, wrapped).length);
		assertTrue(wrapped[0] <= line[0] / 2);
		// Three words in half the width become three lines, each 20 taller: a one-line height of
		// 23 gives 63.
		assertEquals(line[1] + 2 * 20, wrapped[1]);
		// a glyph wider than the wrap width gets a line of its own
		int[] narrow = {1, 0};
		int[] broken = {0, 0};
		nativeInterface.GEFontManagerCreateFontItem(font, "Hi", 20, 128 | 512, narrow);
		// An explicit line break under 512 alone must measure the same as wrapping at width 1.
		nativeInterface.GEFontManagerCreateFontItem(font, "H\ni", 20, 512, broken);
		assertArrayEquals(broken, narrow);
		// the second, shorter line starts further right for centred (0x4), then right (0x2) alignment
		int[] starts = new int[3];
		int[] alignments = {0, 0x4, 0x2};
		for (int a = 0; a < 3; a++) {
			int[] wh = {0, 0};
			int[] pixels = nativeInterface.GEFontManagerCreateFontItem(font, "HHHH\nH", 20, alignments[a], wh);
			// Three rows above the bottom crosses the second, one-letter line.
			int bottom = wh[1] - 3;
			starts[a] = wh[0];
			// Scanning right to left and keeping each x with ink ends on the leftmost inked
			// column; a row with no ink leaves wh[0].
			for (int x = wh[0] - 1; x >= 0; x--) {
				starts[a] = pixels[bottom * wh[0] + x] != 0 ? x : starts[a];
			}
		}
		// Left alignment puts ink within the first 3 pixels, and centring and right alignment each
		// move it further right.
		assertTrue(starts[0] < 3 && starts[0] < starts[1] && starts[1] < starts[2]);
	}

	@Test
	public void stringsConvertBetweenGb2312Utf8AndUtf16() throws Exception {
		byte[] utf8 = "游戏".getBytes("utf-8");
		// The second argument names the source encoding and the third the target: 1 is UTF-8, 0
		// GB2312 and 2 UTF-16, as the round trip shows.
		byte[] gb = nativeInterface.GEStringStringConvert(utf8, 1, 0);
		assertArrayEquals("游戏".getBytes("gb2312"), gb);
		byte[] utf16 = nativeInterface.GEStringStringConvert(gb, 0, 2);
		// Java's "utf-16" encoder writes a big-endian byte-order mark first, so the converter's
		// output must start with one as well.
		assertArrayEquals("游戏".getBytes("utf-16"), utf16);
		assertArrayEquals(utf8, nativeInterface.GEStringStringConvert(utf16, 2, 1));
	}

	@Test
	public void musicLoopsAndPausesForTheHelperClip() throws Exception {
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		nativeInterface.GEAudioManagerSetVolume(0.5f);
		// Half of the music stream's maximum, with integer division: a maximum of 15 gives 7.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		File source = tempFile("music.mp3");
		// Creating the player makes it loop and deletes the source file.
		MediaPlayer music = nativeInterface.GEAudioManagerMediaPlayerCreate(source.getPath());
		assertTrue(music.isLooping());
		assertFalse(source.exists());
		nativeInterface.GEAudioManagerMediaPlayerPlay(music);
		assertTrue(nativeInterface.GEAudioManagerMediaPlayerIsPlaying(music));
		// PlayHelperByMediaPlayer is called by reflection with setAccessible.
		Method helper = GTNativeInterface.class.getDeclaredMethod("PlayHelperByMediaPlayer", String.class);
		helper.setAccessible(true);
		helper.invoke(nativeInterface, tempFile("helper.mp3").getPath());
		// Playing the helper clip pauses the background music, and releasing the helper resumes
		// it.
		assertFalse(music.isPlaying());
		nativeInterface.GEAudioManagerMediaPlayerReleasehelper();
		assertTrue(music.isPlaying());
		nativeInterface.GEAudioManagerMediaPlayerPause(music);
		assertFalse(music.isPlaying());
		nativeInterface.GEAudioManagerMediaPlayerStop(music);
		nativeInterface.GEAudioManagerMediaPlayerRelease(music);
		// Release also clears the playermpbg field.
		assertNull(nativeInterface.playermpbg);
	}

	@Test
	public void soundEffectIsReadFromAWaveFile() {
		// The buffer is a 44-byte PCM wave header followed by 800 zero bytes: 2 channels, 8000 Hz,
		// 16 bits, so 4 bytes a frame and 32000 a second.
		ByteBuffer wav = ByteBuffer.allocate(44 + 800).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes()).putInt(36 + 800).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(8000).putInt(8000 * 4).putShort((short) 4).putShort((short) 16)
				.put("data".getBytes()).putInt(800);
		int[] frames = {0};
		AudioTrack track = nativeInterface.GEAudioManagerAudioTrackCreate(wav.array(), frames);
		// 800 data bytes at 4 bytes a frame give 200 frames.
		assertEquals(200, frames[0]);
		assertEquals(2, track.getChannelCount());
		nativeInterface.GEAudioManagerAudioTrackPlay(track);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, nativeInterface.GEAudioManagerAudioTrackGetPlayState(track));
		assertTrue(nativeInterface.GEAudioManagerAudioTrackGetCurrentFrame(track) >= 0);
		nativeInterface.GEAudioManagerAudioTrackStop(track);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, nativeInterface.GEAudioManagerAudioTrackGetPlayState(track));
		nativeInterface.GEAudioManagerAudioTrackRelease(track);
	}

	@Test
	public void platformCalls() throws Exception {
		// With no browser installed, the intent is still aimed at the package com.android.browser.
		nativeInterface.PlatformAPIOpenURL("http://127.0.0.1/news");
		Intent browse = shadowOf(game).getNextStartedActivity();
		assertEquals("http://127.0.0.1/news", browse.getDataString());
		assertEquals("com.android.browser", browse.getComponent().getPackageName());
		// with no stock browser, the browser the device has opens the link
		shadowOf(game.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("http");
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(browser, view);
		nativeInterface.PlatformAPIOpenURL("http://127.0.0.1/news");
		assertEquals("http://127.0.0.1/news", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals("1.0", nativeInterface.PlatformAPIGetAppVersion());
		assertEquals("com.jalvalia.xsm.uc", nativeInterface.PlatformAPIGetBundleID());
		assertTrue(nativeInterface.PlatformAPIGetWifiMacAddress().matches("[0-9A-F]{12}"));
		assertTrue(nativeInterface.GenerateUUID().matches("[0-9a-f]{32}"));
		// Two calls give the same id, so GenerateUUID returns a stable value, not a fresh random
		// one each time.
		assertEquals(nativeInterface.GenerateUUID(), nativeInterface.GetUUID());
		Calendar now = Calendar.getInstance();
		SystemClock.setCurrentTimeMillis(now.getTimeInMillis()); // the host's clock starts in 1970
		assertEquals(now.get(Calendar.YEAR), nativeInterface.GetTimeYear());
		// Calendar.MONTH is zero-based, so GetTimeMonth must be zero-based as well.
		assertEquals(now.get(Calendar.MONTH), nativeInterface.GetTimeMonth());
		assertEquals(now.get(Calendar.DAY_OF_MONTH), nativeInterface.GetTimeDay());
		// A 5-second tolerance covers the time between reading the clock and the call.
		assertEquals(now.getTimeInMillis() / 1000, nativeInterface.GetTimeTotalSec(), 5);
		File file = tempFile("save.dat");
		nativeInterface.GEFileDeleteFile(file.getPath());
		assertFalse(file.exists());
	}
}

/*
 * Loads the native game library and gathers the Android services it works with: rendering text
 * into pixel arrays, converting string encodings, playing looping music and in-memory WAV sounds,
 * reading device and app facts, and reaching the clipboard and an SDK singleton. Dialogs, text
 * fields, pickers, web views, alerts and logins are not touched here; each request is packed into
 * a Message for the GTActivityHandler given to setHandler, so setHandler must run before any of
 * those methods. The music methods share the playermpbg and playerhelper pair, and the time
 * getters share one snapshot taken by GetTimeYear. The native declarations at the end are entry
 * points into the loaded library.
 */
package com.crystal.geart3d;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

import com.crystal.geart3d.GTActivityHandler.MESSAGE;
import com.jalvalia.ju.GameVersionInfo;
import com.jalvalia.ju.SDKInterface;
import com.jalvalia.xsm.GameGlobalVar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

public class GTNativeInterface {
	/**
	 * Source of the system services, package info and activity starts below; initFinished also
	 * requires it to be a GTActivity.
	 */
	private final Context mContext;
	static {
		// Runs once when the class is first initialized, so the library is linked before any
		// native method can be called; if loading fails the class cannot be initialized.
		System.loadLibrary("Game");
	}

	public GTNativeInterface(Context context) {
		mContext = context;
	}

	private String m_strUUID;
	private GTActivityHandler mHandler;

	public void setHandler(GTActivityHandler handler) {
		mHandler = handler;
	}

	// GEFontManager
	public Typeface GEFontManagerCreateMyFont(String ttf) {
		// The font file is deleted as soon as the Typeface is built from it, so the same path
		// cannot be loaded twice.
		File temp_file = new File(ttf);
		Typeface typeface = Typeface.createFromFile(temp_file);
		temp_file.delete();
		return typeface;
	}

	public Typeface GEFontManagerCreateSystemFont(String ttf) {
		return Typeface.create(ttf, Typeface.NORMAL);
	}

	/**
	 * wh is both input and output: with bit 128 set, wh[0] is the wrap width, and on return wh
	 * holds the bitmap width and height. Bit 512 measures only and returns a one-element array;
	 * otherwise the result is wh[0] * wh[1] ARGB pixels, row by row.
	 */
	public int[] GEFontManagerCreateFontItem(Typeface typeface, String text, int fontSize,
			int alignment, int[] wh) {
		// Both CRLF and lone CR become LF first, so the split below sees a single line-break
		// character; an empty string yields one empty line and a trailing break yields an empty
		// last line.
		text = text.replace("\r\n", "\n");
		text = text.replace('\r', '\n');
		Vector<StringBuffer> texts = new Vector<StringBuffer>();
		for (int pos = 0; (pos = text.indexOf('\n', 0)) >= 0;) {
			texts.add(new StringBuffer(text.substring(0, pos)));
			text = text.substring(pos + 1, text.length());
		}
		texts.add(new StringBuffer(text));

		// Without bit 128 the limit is so large that no line is wrapped in practice.
		float layoutWidth = 65536;
		if ((alignment & 128) != 0) {
			layoutWidth = wh[0];
		}
		Paint p = new Paint();
		p.setTextSize(fontSize);
		p.setARGB(255, 255, 255, 255);
		p.setAntiAlias(true);
		p.setTypeface(typeface);

		for (int i = 0; i < texts.size(); i++) {
			int pos = 0;
			StringBuffer text_i = texts.get(i);
			float[] widths = new float[text_i.length()];
			p.getTextWidths(text_i.toString(), widths);
			float width = 0;
			for (int j = 0; j < text_i.length(); j++) {
				// Inserting a break before the character that overflowed shifts the rest of the
				// buffer right by one. pos counts the breaks inserted so far, so j - pos still
				// indexes the original widths, and that character is measured again as the first
				// of the new line. The loop bound grows with each insert. A character wider than
				// the limit on its own gets no break before it, and so a line of its own.
				width += widths[j - pos];
				if (width > layoutWidth && width > widths[j - pos]) {
					text_i.insert(j, '\n');
					pos++;
					width = 0;
				}
			}
		}

		// Splits again, now also on the breaks inserted by wrapping, so each entry of strs is one
		// drawn line.
		Vector<String> strs = new Vector<String>();
		for (int i = 0; i < texts.size(); i++) {
			String text_i = texts.get(i).toString();
			for (int pos = 0; (pos = text_i.indexOf('\n', 0)) >= 0;) {
				strs.add(text_i.substring(0, pos));
				text_i = text_i.substring(pos + 1, text_i.length());
			}
			strs.add(text_i);
		}

		// The widest ink extent across all lines becomes the bitmap width; bound.left can be
		// nonzero, so width is right minus left, not just right.
		int x_min = 65536;
		int x_max = -65536;
		Vector<Rect> bounds = new Vector<Rect>();
		for (int i = 0; i < strs.size(); i++) {
			String text_i = strs.get(i);
			Rect bound = new Rect();
			p.getTextBounds(text_i, 0, text_i.length(), bound);
			bounds.add(bound);
			if (bound.left < x_min) {
				x_min = bound.left;
			}
			if (bound.right > x_max) {
				x_max = bound.right;
			}
		}

		wh[0] = x_max - x_min;
		// Height is one fontSize step per line after the first, plus the first line's ascent and
		// the last line's descent. Example: 3 lines at fontSize 20, first top -15, last bottom 4
		// gives 40 + 15 + 4 = 59.
		wh[1] = (int) ((strs.size() - 1) * fontSize + Math.abs(bounds.firstElement().top)
				+ Math.abs(bounds.lastElement().bottom));

		if ((alignment & 512) == 0) {
			Bitmap bm = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);
			bm.eraseColor(0x00000000);
			Canvas c = new Canvas(bm);
			// The baseline of the first line sits at its ascent, so the tallest glyph touches row
			// 0.
			float y = Math.abs(bounds.firstElement().top);
			for (int i = 0; i < strs.size(); i++) {
				// Left alignment shifts by -x_min so the leftmost ink of all lines lands at column
				// 0.
				float x = -x_min;
				if ((alignment & 0x2) != 0) {
					x = wh[0] - bounds.get(i).right;
				} else if ((alignment & 0x4) != 0) {
					// Centering example: wh[0] 100, line bounds left 2, right 62 gives (100 - 60)
					// / 2 - 2 = 18, so the ink spans 20 to 80.
					x = (wh[0] - (bounds.get(i).right - bounds.get(i).left)) / 2 - bounds.get(i).left;
				}
				c.drawText(strs.get(i), x, y, p);
				y += fontSize;
			}

			int[] pixels = new int[wh[0] * wh[1]];
			// Stride is wh[0], so pixels holds rows packed end to end with no padding.
			bm.getPixels(pixels, 0, wh[0], 0, 0, wh[0], wh[1]);
			return pixels;
		} else {
			return new int[1];
		}
	}

	/**
	 * Encodings are chosen by index: 0 gb2312, 1 utf-8, 2 utf-16; any other index throws from the
	 * Vector lookup. If the platform rejects a charset, the trace is printed and null is returned.
	 */
	public byte[] GEStringStringConvert(byte[] src, int src_encode, int dest_encode) {
		byte[] dest = null;
		Vector<String> codes = new Vector<String>();
		codes.add(0, "gb2312");
		codes.add(1, "utf-8");
		codes.add(2, "utf-16");
		String encode = codes.get(src_encode);
		String decode = codes.get(dest_encode);
		try {
			String str = new String(src, encode);
			dest = str.getBytes(decode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return dest;
	}

	// GEFileManager
	public void GEFileDeleteFile(String fname) {
		File f = new File(fname);
		f.delete();
	}

	// GEMediaManager
	MediaPlayer playermpbg, playerhelper;

	public void GEAudioManagerSetVolume(float volume) {
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// volume is a fraction of the music stream maximum and is truncated: max 15 and volume 0.5
		// set level 7.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * volume), 0);
	}

	/**
	 * Stores the new player in playermpbg as the background music that helper clips pause and
	 * resume. The source file is deleted only after a successful prepare.
	 */
	public MediaPlayer GEAudioManagerMediaPlayerCreate(String path) throws IllegalArgumentException,
			IllegalStateException, IOException {
		playermpbg = new MediaPlayer();
		playermpbg.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			playermpbg.setDataSource(path);
			playermpbg.setLooping(true);
			playermpbg.prepare();
		} catch (IOException | RuntimeException e) {
			// A player that cannot be prepared is released and not kept as the background music.
			playermpbg.release();
			playermpbg = null;
			throw e;
		}
		new File(path).delete();
		return playermpbg;
	}

	/**
	 * Pauses background music, if any, before starting the helper clip;
	 * GEAudioManagerMediaPlayerReleasehelper is the call that restarts it.
	 */
	private void PlayHelperByMediaPlayer(String path) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		Log.i("playerhelper create", "");
		playerhelper = new MediaPlayer();
		playerhelper.setDataSource(path);
		playerhelper.prepare();
		if (playermpbg != null)
			playermpbg.pause();
		playerhelper.start();

	}

	public void GEAudioManagerMediaPlayerReleasehelper() {
		Log.i("playerhelper release", "");
		if (playerhelper != null) {
			playerhelper.release();
		}
		// Resumes background music only while playermpbg is still set; a release through
		// GEAudioManagerMediaPlayerRelease clears it.
		if (playermpbg != null) {
			playermpbg.start();
		}
	}

	public void GEAudioManagerMediaPlayerPlay(MediaPlayer player) {
		if (!player.isPlaying())
			player.start();
	}

	public boolean GEAudioManagerMediaPlayerIsPlaying(MediaPlayer player) {
		return player.isPlaying();
	}

	public void GEAudioManagerMediaPlayerPause(MediaPlayer player) {
		player.pause();
	}

	public void GEAudioManagerMediaPlayerStop(MediaPlayer player) {
		player.stop();
	}

	public void GEAudioManagerMediaPlayerRelease(MediaPlayer player) {
		// Clears the background reference whatever player is passed, so later helper releases no
		// longer restart any music.
		player.release();
		playermpbg = null;
	}

	/**
	 * Reads a canonical 44-byte WAV header with the data chunk directly after a 16-byte fmt chunk;
	 * samples are taken to start at byte 44. frameCount is an out parameter set to the number of
	 * sample frames.
	 */
	public AudioTrack GEAudioManagerAudioTrackCreate(byte[] waveFileData, int[] frameCount) {

		// The view is limited to the 44 header bytes; reading past them throws.
		ByteBuffer byteBuffer = ByteBuffer.wrap(waveFileData, 0, 44);

		byte[] ChunkID = new byte[4];
		byteBuffer.get(ChunkID);

		// WAV fields are little-endian while ByteBuffer reads big-endian by default, so every
		// multi-byte field is byte-reversed. The IDs and sizes other than the data size only
		// advance the position.
		int ChunkSize = Integer.reverseBytes(byteBuffer.getInt());

		byte[] Format = new byte[4];
		byteBuffer.get(Format);

		byte[] Subchunk1ID = new byte[4];
		byteBuffer.get(Subchunk1ID);

		int Subchunk1Size = Integer.reverseBytes(byteBuffer.getInt());

		short AudioFormatCode = Short.reverseBytes(byteBuffer.getShort());

		short NumChannels = Short.reverseBytes(byteBuffer.getShort());

		int SampleRate = Integer.reverseBytes(byteBuffer.getInt());

		int ByteRate = Integer.reverseBytes(byteBuffer.getInt());

		short BlockAlign = Short.reverseBytes(byteBuffer.getShort());

		short BitsPerSample = Short.reverseBytes(byteBuffer.getShort());

		byte[] Subchunk2ID = new byte[4];
		byteBuffer.get(Subchunk2ID);

		int Subchunk2Size = Integer.reverseBytes(byteBuffer.getInt());

		int channelConfig;
		int audioFormat;

		// Counts other than 1 or 2 channels, and sample sizes other than 8 or 16 bits, pass 0 to
		// AudioTrack.
		if (NumChannels == 1) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		} else if (NumChannels == 2) {
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		} else {
			channelConfig = 0;
		}

		if (BitsPerSample == 8) {
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (BitsPerSample == 16) {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			audioFormat = 0;
		}

		// BlockAlign is bytes per frame across channels: 16-bit stereo gives 4, so 44100 data
		// bytes make 11025 frames. A header with BlockAlign 0 divides by zero here.
		frameCount[0] = Subchunk2Size / BlockAlign;

		// Static mode with a buffer exactly the data size, so the whole clip is written once below
		// and replayed from memory.
		AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SampleRate,
				channelConfig, audioFormat, Subchunk2Size, AudioTrack.MODE_STATIC);

		audioTrack.write(waveFileData, 44, Subchunk2Size);

		return audioTrack;
	}

	public void GEAudioManagerAudioTrackStop(AudioTrack player) {

		player.stop();
	}

	public void GEAudioManagerAudioTrackPlay(AudioTrack player) {

		player.play();
	}

	public void GEAudioManagerAudioTrackRelease(AudioTrack player) {

		player.release();
	}

	public int GEAudioManagerAudioTrackGetCurrentFrame(AudioTrack player) {

		return player.getPlaybackHeadPosition();
	}

	public int GEAudioManagerAudioTrackGetPlayState(AudioTrack player) {

		return player.getPlayState();
	}

	public void PlatformAPIOpenURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Prefers one specific browser activity. Where it is not installed, the link opens in
		// whichever activity views it.
		intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			mContext.startActivity(intent);
		}
	}

	public String PlatformAPIGetDeviceName() {
		return Build.MODEL;
	}

	public String PlatformAPIGetSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public String PlatformAPIGetAppVersion() {
		String code = "null";
		try {
			// If the package cannot be found the literal string "null" is returned, not a null
			// reference.
			code = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return code;
	}

	public String PlatformAPIGetBundleID() {
		return mContext.getPackageName();
	}

	@SuppressLint("DefaultLocale")
	public String PlatformAPIGetWifiMacAddress() {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Strips the separators and uppercases, so six colon-separated hex pairs become twelve
		// uppercase hex digits.
		return info.getMacAddress().replace(":", "").toUpperCase();
	}

	public void PlatformAPIPopAlertView(String[] strs) {
		// Each UI request follows this pattern: a Message whose what is the MESSAGE ordinal,
		// values in a Bundle, sent to mHandler. The key strings are how the values travel, so any
		// reader must look them up by these exact names.
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_POP_ALERT_VIEW.ordinal());
		Bundle data = new Bundle();
		data.putStringArray("strs", strs);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	// text field
	public void GETextFieldCreate(int key, boolean multiLine) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_CREATE_ONLY.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("multiLine", multiLine);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldSetRect(int key, float x, float y, float w, float h) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_RECT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putFloat("x", x);
		data.putFloat("y", y);
		data.putFloat("w", w);
		data.putFloat("h", h);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public boolean GETextFieldCanCreate() {
		// When canBeWait is false, a CAN_CREATE message is also posted and false is returned at
		// once.
		boolean can = mHandler.canBeWait();
		if (!can)
			mHandler.sendEmptyMessage(MESSAGE.MESSAGE_TEXT_FIELD_CAN_CREATE.ordinal());
		return can;
	}

	public void GETextFieldCreate(int key, int x, int y, int w, int h, int keyboard_type, int line_type,
			int alignment) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_CREATE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("w", w);
		data.putInt("h", h);
		data.putInt("keyboard_type", keyboard_type);
		data.putInt("line_type", line_type);
		data.putInt("alignment", alignment);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldRelease(int key) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_RELEASE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldHide(int key, boolean hide) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_HIDE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("hide", hide);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldEdit(int key, boolean edit) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_EDIT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("edit", edit);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldSetTextColor(int key, int RGBA8) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_TEXT_COLOR.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("RGBA8", RGBA8);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldSetBackgroundColor(int key, int RGBA8) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_BACKGROUND_COLOR.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("RGBA8", RGBA8);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldSetFontSize(int key, int size) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_FONT_SIZE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("size", size);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldSetText(int key, String str) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_TEXT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putString("str", str);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GETextFieldSetPosition(int key, int x, int y) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_POSITION.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("x", x);
		data.putInt("y", y);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	/**
	 * Delegates to the handler and passes its InterruptedException through to the caller.
	 */
	public boolean GETextFieldIsEditing(int key) throws InterruptedException {
		return mHandler.isTextFieldEditing(key);
	}

	public String GETextFieldGetText(int key) throws InterruptedException {
		return mHandler.getTextFieldText(key);
	}

	public void GETextFieldSetSecureTextEntry(int key, boolean secure) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_TEXT_FIELD_SET_SECURE_TEXT_ENTRY.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("secure", secure);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	// list label
	public void GEPickerViewCreate(int key, String[][] dataSource, String button) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_PICKER_VIEW_CREATE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("arrayCount", dataSource.length);
		for (int i = 0; i < dataSource.length; i++) {
			data.putStringArray("dataSource_" + i, dataSource[i]);
		}
		data.putString("button", button);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GEPickerViewRelease(int key) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_PICKER_VIEW_RELEASE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GEPickerViewHide(int key, boolean hide) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_PICKER_VIEW_HIDE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("hide", hide);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void GEPickerViewSelect(int key, int row) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_PICKER_VIEW_SELECT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("row", row);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public int GEPickerViewSelected(int key) throws InterruptedException {
		return mHandler.getPickerSelected(key);
	}

	public void DownloadNewVersion() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_DOWNLOAD_NEWVIRSION.ordinal());
		mHandler.sendMessage(msg);
	}

	public void PlatfromCheckVersion() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_PLATFORM_CHECK_VIRSION.ordinal());
		mHandler.sendMessage(msg);
	}

	public void CreateWebView(String url, int x, int y, int width, int height) {
		Log.e("whq", "CreateWebView1111111111111");
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_WEBVIEW_CREATE.ordinal());
		// Web view requests carry a WebViewData object in msg.obj instead of a Bundle; this one
		// uses type 0.
		WebViewData data = new WebViewData();
		data.x = x;
		data.y = y;
		data.width = width;
		data.height = height;
		data.url = url;
		msg.obj = data;
		data.type = 0;
		mHandler.sendMessage(msg);
	}

	public void CreateNotifyWebView(float x, float y, float width, float height, int type,
			int serverNum) {
		Log.e("whq", "CreateWebView1111111111111");
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_NOTIFYWEBVIEW_CREATE.ordinal());
		WebViewData data = new WebViewData();
		// Float coordinates are cast to int, dropping the fraction; no url is set on this request.
		data.x = (int) x;
		data.y = (int) y;
		data.width = (int) width;
		data.height = (int) height;
		data.type = type;
		data.serverNum = serverNum;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	public class WebViewData {
		int x;
		int y;
		int width;
		int height;
		String url;
		int type;
		int serverNum;
	}

	public void ShowWebView() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_WEBVIEW_SHOW.ordinal());
		mHandler.sendMessage(msg);
	}

	public void HideWebView() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_WEBVIEW_HIDE.ordinal());
		mHandler.sendMessage(msg);
	}

	public void ReleaseWebView() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_WEBVIEW_RELEASE.ordinal());
		mHandler.sendMessage(msg);
	}

	public class InputData {
		String strInit;
		int nLength;
		boolean bMulLine;
	}

	public int m_nPointJniEditText = 0;

	public void ShowInputWindow(String strInit, int nLength, boolean bMulLine, int nPointJniEditText) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_SHOW_INPUTWINDOW.ordinal());
		InputData data = new InputData();
		data.strInit = strInit;
		data.nLength = nLength;
		data.bMulLine = bMulLine;
		msg.obj = data;
		// The pointer value is stored before the message is sent, so it is already in place when
		// the handler processes the request.
		m_nPointJniEditText = nPointJniEditText;
		mHandler.sendMessage(msg);
	}

	public void EnterPlatformCenter() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_ENTER_PLATFORM_CENTER.ordinal());
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * True as soon as any known network reports CONNECTED; a missing service or network list
	 * counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] nis = cm.getAllNetworkInfo();
            if (nis != null) {
                for (NetworkInfo info : nis) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	/**
	 * A random UUID with its dashes removed, leaving 32 hex digits; it is kept so GetUUID returns
	 * the same value.
	 */
	public String GenerateUUID() {
		UUID uuid = UUID.randomUUID();
		String str1 = uuid.toString();
		String[] str = str1.split("-");
		String com = "";
		for (String e : str) {
			com += e;
		}
		m_strUUID = com;
		return m_strUUID;
	}

	/**
	 * Returns null until GenerateUUID has run once.
	 */
	public String GetUUID() {
		return m_strUUID;
	}

	public String ThirdPlantformName() {
		return GameGlobalVar.THIRD_NAME;
	}

	public String OurPlantformName() {
		return GameGlobalVar.OUR_NAME;
	}

	public String GameServerName() {
		return GameGlobalVar.SERVER_IP;
	}

	/**
	 * Country and language codes come from the default locale and can be empty strings.
	 */
	public String Device_nation() {
		return Locale.getDefault().getCountry();
	}
	public String Device_Id(){
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public String Device_language() {
		return Locale.getDefault().getLanguage();
	}

	public String Device_type() {
		return android.os.Build.MODEL;
	}

	public String Android_SDK() {
		return android.os.Build.VERSION.RELEASE;
	}

	public int Download_Way() {
		Log.v("LEO", "----Download_Way111111111111==");
		// Returns a fixed value; the literal always parses as a short.
		short load = Short.parseShort("17001");
		Log.v("LEO", "----Download_Way==" + load);
		return load;
	}

	ClipboardManager clipboard;

	public void SetCopyContent(String CopyContent) {
		// a thread may prepare its Looper only once
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		// The ClipboardManager is fetched once and reused for later copies.
		if (clipboard == null) {
			clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		ClipData tmpContent = ClipData.newPlainText("InviteCopy", CopyContent);
		clipboard.setPrimaryClip(tmpContent);
	}

	public void GetCopyContent() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_GET_COPYCONTENT.ordinal());
		mHandler.sendMessage(msg);
	}

	private Time mTime;

	/**
	 * Takes the local-time snapshot the other GetTime getters read, so it must be called first;
	 * before any call mTime is null.
	 */
	public int GetTimeYear() {
		mTime = new Time();
		mTime.setToNow();
		return mTime.year;
	}

	public int GetTimeMonth() {
		// Month is zero-based, January being 0, as in Time.
		return mTime.month;
	}

	public int GetTimeDay() {
		return mTime.monthDay;
	}

	public int GetTimeHour() {
		return mTime.hour;
	}

	public int GetTimeMin() {
		return mTime.minute;
	}

	public int GetTimeSec() {
		return mTime.second;
	}

	/**
	 * Calendar.set changes only year, month and day, keeping the current clock time from
	 * getInstance, so the result is seconds since the epoch at this moment's time of day on the
	 * snapshot's date. Both use zero-based months, so they agree.
	 */
	public int GetTimeTotalSec() {
		Calendar c = Calendar.getInstance();
		int expireYear = mTime.year;
		int expireMonth = mTime.month;
		int expireDay = mTime.monthDay;
		c.set(expireYear, expireMonth, expireDay);
		return (int) (c.getTime().getTime() / 1000);

	}

	public void PayInDownJoyWindow(float money, String orderId) {
		Bundle data = new Bundle();
		data.putFloat("money", money);
		data.putString("orderId", orderId);
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_PAY_IN_DOWNJOY.ordinal());
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	public void LoginDownJoyWindow(int nLoginOption) {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_LOGIN_DOWNJOY.ordinal());
		// arg1 carries the login option; login and logout below send the same message code with
		// fixed options.
		msg.arg1 = nLoginOption;
		mHandler.sendMessage(msg);
	}

	public int getPlatformFlag() {
		return GameVersionInfo.getPlatformFlag();
	}

	public void requestUpdateNotice() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_SHOW_UPDATE_NOTICE.ordinal());
		mHandler.sendMessage(msg);
	}

	public void login() {
		// Uses the same message code as LoginDownJoyWindow: arg1 DOWNJOY_AUTO_LOGIN logs in and
		// DOWNJOY_CHANGE_USERID logs out.
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_LOGIN_DOWNJOY.ordinal());
		msg.arg1 = GameGlobalVar.DOWNJOY_AUTO_LOGIN;
		mHandler.sendMessage(msg);
	}

	public void logout() {
		Message msg = mHandler.obtainMessage(MESSAGE.MESSAGE_LOGIN_DOWNJOY.ordinal());
		msg.arg1 = GameGlobalVar.DOWNJOY_CHANGE_USERID;
		mHandler.sendMessage(msg);
	}

	public void pay(int money, String orderId) {
		// SDK calls go straight to the SDKInterface singleton on the calling thread, without the
		// handler.
		SDKInterface.getInstance().pay(money, orderId);
	}

	public void postRoleInfo(int flag, int serverId, int roleLv, int roleMoney, String roleId, String roleName,
			String serverName) {
		SDKInterface.getInstance().postRoleInfo(flag, serverId, roleLv, roleMoney, roleId, roleName, serverName);
	}

	public void openFurom() {
		SDKInterface.getInstance().openFurom();
	}

	public void openOnLineService() {
		SDKInterface.getInstance().openOnLineService(mContext);
	}

	public void openStrategy() {
		SDKInterface.getInstance().openStrategy(mContext);
	}

	/**
	 * Implemented in the library loaded by the static block; each returns an int status from
	 * native code.
	 */
	public native int nativePause();
	public native int nativeResume();
	public native int nativeUpdate();
	public native int nativeDraw();
	public native int nativeInit(int w, int h, String dir);
	public native int nativeDeinit();
	public native int nativeOnEvent(byte[] gteve);
	public native int nativeLoginCallback(String name, String token);
	public native int nativePayCallback(String orderNo, int real_amount);
	public native int nativeLogoutFromUserCent();
	public native int nativeGetCopycontent(String cpCotent);
	public native int nativesendrokeevent();
	public native int nativeInputCallback(String str, boolean has, int ptr);
	public native int nativeUpdateNoticeCallback(int result);
	public native int nativeNdNoUpdate();
	
	/**
	 * Casts mContext to GTActivity, so this throws ClassCastException when the interface was built
	 * with any other Context.
	 */
	public void initFinished() {
		((GTActivity) mContext).setProgressDialogFinish();
	}
}

/*
 * Turns numbered requests into Android UI work on the main thread. The sender puts an enum ordinal
 * in msg.what and its arguments in the message's Bundle or obj, and handleMessage picks the case.
 * Text fields and pickers are kept in maps under the engine's integer key, so later messages and
 * the getters can find them. Results the native code waits for go back through mView.queueEvent,
 * so native callbacks run on the GL thread. The getters read the maps and mCanCreate from outside
 * the UI thread.
 */
package com.crystal.geart3d;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.jalvalia.ju.SDKInterface;
import com.jalvalia.xsm.GameGlobalVar;
import com.jalvalia.xsm.TpEditText;
import com.jalvalia.xsm.TpInputContext;
import com.jalvalia.xsm.uc.R;
import com.melvarex.GTResDownloaderView;
import com.melvarex.UpdaterGlobalVar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Does on the UI thread what GTNativeInterface asks for by message: dialogs, text fields, pickers,
 * the web view, the input window, the clipboard, sign-in, payment and the new-version download.
 * Calls into native code go to the GL thread through the view's queueEvent.
 */
public class GTActivityHandler extends Handler {
	/**
	 * Senders pass ordinal() as msg.what and handleMessage maps it back with values(), so the
	 * order of these constants is the protocol: inserting or reordering one changes which case
	 * every later message reaches.
	 */
	public enum MESSAGE {
		MESSAGE_POP_ALERT_VIEW,
		MESSAGE_TEXT_FIELD_CREATE_ONLY,
		MESSAGE_TEXT_FIELD_CREATE,
		MESSAGE_TEXT_FIELD_CAN_CREATE,
		MESSAGE_TEXT_FIELD_SET_RECT,
		MESSAGE_TEXT_FIELD_SET_POSITION,
		MESSAGE_TEXT_FIELD_RELEASE,
		MESSAGE_TEXT_FIELD_HIDE,
		MESSAGE_TEXT_FIELD_EDIT,
		MESSAGE_TEXT_FIELD_SET_TEXT_COLOR,
		MESSAGE_TEXT_FIELD_SET_BACKGROUND_COLOR,
		MESSAGE_TEXT_FIELD_SET_FONT_SIZE,
		MESSAGE_TEXT_FIELD_SET_TEXT,
		MESSAGE_TEXT_FIELD_SET_SECURE_TEXT_ENTRY,
		MESSAGE_PICKER_VIEW_CREATE,
		MESSAGE_PICKER_VIEW_RELEASE,
		MESSAGE_PICKER_VIEW_HIDE,
		MESSAGE_PICKER_VIEW_SELECT,
		MESSAGE_WEBVIEW_CREATE,
		MESSAGE_NOTIFYWEBVIEW_CREATE,
		MESSAGE_WEBVIEW_SHOW,
		MESSAGE_WEBVIEW_HIDE,
		MESSAGE_WEBVIEW_RELEASE,
		MESSAGE_SHOW_INPUTWINDOW,
		MESSAGE_GET_COPYCONTENT,
		MESSAGE_LOGIN_DOWNJOY,
		MESSAGE_PAY_IN_DOWNJOY,
		MESSAGE_ENTER_PLATFORM_CENTER,
		MESSAGE_PLATFORM_CHECK_VIRSION,
		MESSAGE_SHOW_UPDATE_NOTICE,
		MESSAGE_DOWNLOAD_NEWVIRSION
	}

	private final GTActivity mActivity;
	private final GTGLSurfaceView mView;
	private final GTNativeInterface mNativeInterface;
	private final RelativeLayout mLayout;
	// Filled on the UI thread, read by the engine on the GL thread.
	private final Map<Integer, TpEditText> mTextFields = new ConcurrentHashMap<Integer, TpEditText>();
	/**
	 * Each value is a LinearLayout whose children are the NumberPicker columns followed by the
	 * close button.
	 */
	private final Map<Integer, LinearLayout> mPickers = new ConcurrentHashMap<Integer, LinearLayout>();
	/**
	 * At most one web view at a time; it is created, shown and released only on the UI thread.
	 */
	private WebView mWebView = null;
	private volatile boolean mCanCreate = false;

	public GTActivityHandler(GTActivity activity, GTGLSurfaceView view, GTNativeInterface nativeInterface,
			RelativeLayout layout) {
		// Binding to the main looper, whatever thread builds the handler, makes every
		// handleMessage and post run on the UI thread.
		super(Looper.getMainLooper());
		mActivity = activity;
		mView = view;
		mNativeInterface = nativeInterface;
		mLayout = layout;
		// Takes the focus that a text field gives up, so that no field goes on being edited.
		mLayout.setFocusableInTouchMode(true);
		// SDKInterface needs the activity, view and native interface before any login, pay or
		// version message arrives, because its methods use them.
		SDKInterface.getInstance().init(activity, view, nativeInterface);
	}

	/**
	 * True once the UI thread has handled MESSAGE_TEXT_FIELD_CAN_CREATE.
	 */
	public boolean canBeWait() {
		return mCanCreate;
	}

	/**
	 * key must name a field still in the map; before creation or after MESSAGE_TEXT_FIELD_RELEASE,
	 * get returns null and this throws NullPointerException.
	 */
	public String getTextFieldText(int key) {
		return mTextFields.get(key).getText().toString();
	}

	/**
	 * Editing means holding focus, which MESSAGE_TEXT_FIELD_EDIT gives or clears.
	 */
	public boolean isTextFieldEditing(int key) {
		return mTextFields.get(key).isFocused();
	}

	/**
	 * Only the first column is reported, as a row index starting at 0.
	 */
	public int getPickerSelected(int key) {
		return firstColumn(key).getValue();
	}

	@Override
	public void handleMessage(Message msg) {
		// A missing "key" reads as 0 from the Bundle, so such a message acts on field or picker 0.
		Bundle data = msg.getData();
		int key = data.getInt("key");
		// A what outside the enum's range throws ArrayIndexOutOfBoundsException here.
		MESSAGE what = MESSAGE.values()[msg.what];
		switch (what) {
		case MESSAGE_POP_ALERT_VIEW: {
			// strs holds the title, the message and the button text, in that order; the button
			// only dismisses the dialog.
			String[] strs = data.getStringArray("strs");
			new AlertDialog.Builder(mActivity).setTitle(strs[0]).setIcon(R.drawable.icon).setMessage(strs[1])
					.setPositiveButton(strs[2], null).show();
			break;
		}
		case MESSAGE_TEXT_FIELD_CREATE_ONLY:
			// The flag is inverted: multiLine true makes a field that is not single-line.
			createTextField(key, !data.getBoolean("multiLine"));
			break;
		case MESSAGE_TEXT_FIELD_CREATE: {
			// line_type 0 gives a single-line field; any other value allows several lines.
			TpEditText field = createTextField(key, data.getInt("line_type") == 0);
			int alignment = data.getInt("alignment");
			// Bit 0x2 is tested first, so alignment 0x6 gives right, and with neither bit set the
			// text is left-aligned; vertically it is always centred.
			int horizontal = (alignment & 0x2) != 0 ? Gravity.RIGHT
					: (alignment & 0x4) != 0 ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT;
			field.setGravity(horizontal | Gravity.CENTER_VERTICAL);
			place(field, data.getInt("x"), data.getInt("y"), data.getInt("w"), data.getInt("h"));
			break;
		}
		case MESSAGE_TEXT_FIELD_CAN_CREATE:
			mCanCreate = true;
			break;
		case MESSAGE_TEXT_FIELD_SET_RECT:
			// The float coordinates are truncated toward zero, so an x of 5.5 becomes a left
			// margin of 5.
			place(mTextFields.get(key), (int) data.getFloat("x"), (int) data.getFloat("y"),
					(int) data.getFloat("w"), (int) data.getFloat("h"));
			break;
		case MESSAGE_TEXT_FIELD_SET_POSITION: {
			TpEditText field = mTextFields.get(key);
			// place replaces the layout params, so the current width and height are copied over to
			// keep the size.
			place(field, data.getInt("x"), data.getInt("y"), field.getLayoutParams().width,
					field.getLayoutParams().height);
			break;
		}
		case MESSAGE_TEXT_FIELD_RELEASE:
			// remove both forgets the key and returns the field to take off the screen.
			mLayout.removeView(mTextFields.remove(key));
			break;
		case MESSAGE_TEXT_FIELD_HIDE:
			// INVISIBLE keeps the field's space in the layout, unlike the GONE used for pickers.
			mTextFields.get(key).setVisibility(data.getBoolean("hide") ? View.INVISIBLE : View.VISIBLE);
			break;
		case MESSAGE_TEXT_FIELD_EDIT: {
			TpEditText field = mTextFields.get(key);
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (data.getBoolean("edit")) {
				// Focus goes first, because the soft keyboard is shown for the focused view.
				field.requestFocus();
				imm.showSoftInput(field, 0);
			} else {
				field.clearFocus();
				// The window token identifies the window whose keyboard is hidden.
				imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
			}
			break;
		}
		case MESSAGE_TEXT_FIELD_SET_TEXT_COLOR:
			// setTextColor takes ARGB, so the engine's 0xFF000080 is converted to 0x80FF0000.
			mTextFields.get(key).setTextColor(argb(data.getInt("RGBA8")));
			break;
		case MESSAGE_TEXT_FIELD_SET_BACKGROUND_COLOR:
			mTextFields.get(key).setBackgroundColor(argb(data.getInt("RGBA8")));
			break;
		case MESSAGE_TEXT_FIELD_SET_FONT_SIZE:
			// The size is in raw pixels, not scaled by density.
			mTextFields.get(key).setTextSize(TypedValue.COMPLEX_UNIT_PX, data.getInt("size"));
			break;
		case MESSAGE_TEXT_FIELD_SET_TEXT:
			mTextFields.get(key).setText(data.getString("str"));
			break;
		case MESSAGE_TEXT_FIELD_SET_SECURE_TEXT_ENTRY: {
			TpEditText field = mTextFields.get(key);
			// Only the multi-line flag survives from the old type; the class is reset to text,
			// with the password variation added when secure is true.
			int multiLine = field.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			field.setInputType(InputType.TYPE_CLASS_TEXT | multiLine
					| (data.getBoolean("secure") ? InputType.TYPE_TEXT_VARIATION_PASSWORD : 0));
			break;
		}
		case MESSAGE_PICKER_VIEW_CREATE:
			createPicker(key, data);
			break;
		case MESSAGE_PICKER_VIEW_RELEASE:
			mLayout.removeView(mPickers.remove(key));
			break;
		case MESSAGE_PICKER_VIEW_HIDE:
			mPickers.get(key).setVisibility(data.getBoolean("hide") ? View.GONE : View.VISIBLE);
			break;
		case MESSAGE_PICKER_VIEW_SELECT:
			// Only the first column is set; row is the 0-based index.
			firstColumn(key).setValue(data.getInt("row"));
			break;
		case MESSAGE_WEBVIEW_CREATE:
		case MESSAGE_NOTIFYWEBVIEW_CREATE: {
			// Both cases read the WebViewData in msg.obj; the notify case ignores web.url.
			GTNativeInterface.WebViewData web = (GTNativeInterface.WebViewData) msg.obj;
			// Releasing first keeps a single web view: creating twice destroys the first one.
			releaseWebView();
			mWebView = new WebView(mActivity);
			place(mWebView, web.x, web.y, web.width, web.height);
			mLayout.addView(mWebView);
			mWebView.loadUrl(what == MESSAGE.MESSAGE_WEBVIEW_CREATE ? web.url
					: GameGlobalVar.NOTIFY_URL + web.type + "&serverNum=" + web.serverNum);
			break;
		}
		case MESSAGE_WEBVIEW_SHOW:
		case MESSAGE_WEBVIEW_HIDE:
			// A show or hide that arrives with no web view does nothing.
			if (mWebView != null) {
				mWebView.setVisibility(what == MESSAGE.MESSAGE_WEBVIEW_SHOW ? View.VISIBLE : View.INVISIBLE);
			}
			break;
		case MESSAGE_WEBVIEW_RELEASE:
			releaseWebView();
			break;
		case MESSAGE_SHOW_INPUTWINDOW: {
			GTNativeInterface.InputData input = (GTNativeInterface.InputData) msg.obj;
			// The single-line argument is the inverse of bMulLine.
			TpInputContext.GetInstance().ShowInApp(mActivity, input.strInit, input.nLength, !input.bMulLine,
					mNativeInterface, mView);
			break;
		}
		case MESSAGE_GET_COPYCONTENT: {
			ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard.getPrimaryClip();
			// An empty clipboard yields ""; otherwise only the first item is read, coerced to text
			// so that non-text clips still give a string.
			final String content = clip == null ? "" : clip.getItemAt(0).coerceToText(mActivity).toString();
			mView.queueEvent(new Runnable() {
				public void run() {
					mNativeInterface.nativeGetCopycontent(content);
				}
			});
			break;
		}
		case MESSAGE_LOGIN_DOWNJOY:
			// arg1 carries the mode; values other than these two constants do nothing.
			if (msg.arg1 == GameGlobalVar.DOWNJOY_AUTO_LOGIN) {
				SDKInterface.getInstance().login();
			} else if (msg.arg1 == GameGlobalVar.DOWNJOY_CHANGE_USERID) {
				SDKInterface.getInstance().logout();
			}
			break;
		case MESSAGE_PAY_IN_DOWNJOY:
			// money arrives as a float and is truncated, so 6.9 is sent as 6.
			SDKInterface.getInstance().pay((int) data.getFloat("money"), data.getString("orderId"));
			break;
		case MESSAGE_ENTER_PLATFORM_CENTER:
			SDKInterface.getInstance().openUserCenter();
			break;
		case MESSAGE_PLATFORM_CHECK_VIRSION:
			SDKInterface.getInstance().checkVersion();
			break;
		case MESSAGE_SHOW_UPDATE_NOTICE:
			// The dialog is not cancelable, so the player must press one of the two buttons; the
			// positive one sends 1 and the negative one sends 0 to the engine.
			new AlertDialog.Builder(mActivity).setTitle(GameGlobalVar.GAME_NAME).setIcon(R.drawable.icon)
					.setMessage(UpdaterGlobalVar.TISHI1_NAME).setCancelable(false)
					.setPositiveButton("确定", updateNoticeAnswer(1))
					.setNegativeButton("取消", updateNoticeAnswer(0)).show();
			break;
		case MESSAGE_DOWNLOAD_NEWVIRSION:
			downloadNewVersion();
			break;
		}
	}

	/** The engine's colours are RGBA8, red in the high byte; Android's are ARGB. */
	private static int argb(int rgba8) {
		// rgba8 >>> 8 moves RGB into the low three bytes and << 24 moves alpha to the top, so
		// 0x00FF00FF gives 0xFF00FF00, which is opaque green.
		return (rgba8 >>> 8) | (rgba8 << 24);
	}

	private static void place(View view, int x, int y, int width, int height) {
		// New params are built on each call, so earlier rules on the view are dropped; x and y
		// become the left and top margins.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}

	private TpEditText createTextField(int key, boolean singleLine) {
		TpEditText field = new TpEditText(mActivity);
		field.setSingleLine(singleLine);
		// The field wraps its content until a place call gives it a size.
		mLayout.addView(field, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		// A repeated key replaces the map entry, while the earlier field stays in the layout.
		mTextFields.put(key, field);
		return field;
	}

	/** One NumberPicker a column, then the button that closes the picker. */
	private void createPicker(int key, Bundle data) {
		final LinearLayout picker = new LinearLayout(mActivity);
		// The columns come from dataSource_0, dataSource_1 and so on, and each column's values
		// index its rows, so three rows give a maximum of 2.
		for (int i = 0; i < data.getInt("arrayCount"); i++) {
			String[] rows = data.getStringArray("dataSource_" + i);
			NumberPicker column = new NumberPicker(mActivity);
			column.setMinValue(0);
			column.setMaxValue(rows.length - 1);
			column.setDisplayedValues(rows);
			picker.addView(column);
		}
		Button close = new Button(mActivity);
		close.setText(data.getString("button"));
		// Close only hides the picker; it stays in mPickers and keeps its selection for
		// getPickerSelected.
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				picker.setVisibility(View.GONE);
			}
		});
		picker.addView(close);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The picker spans the full width, pinned to the bottom edge.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLayout.addView(picker, params);
		mPickers.put(key, picker);
	}

	private NumberPicker firstColumn(int key) {
		// Child 0 is the first column added in createPicker; the close button is always the last
		// child.
		return (NumberPicker) mPickers.get(key).getChildAt(0);
	}

	private void releaseWebView() {
		if (mWebView != null) {
			mLayout.removeView(mWebView);
			mWebView.destroy();
			// Nulling the field turns later show, hide and release messages into no-ops.
			mWebView = null;
		}
	}

	/**
	 * Each button's result is fixed when the dialog is built; the click arrives on the UI thread
	 * and is forwarded to the GL thread.
	 */
	private DialogInterface.OnClickListener updateNoticeAnswer(final int result) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mView.queueEvent(new Runnable() {
					public void run() {
						mNativeInterface.nativeUpdateNoticeCallback(result);
					}
				});
			}
		};
	}

	/**
	 * Downloads the new version of the app on a worker thread while the update view covers the
	 * game, then opens the package installer on it. A failed download takes the view away again.
	 */
	private void downloadNewVersion() {
		final GTResDownloaderView updateView = new GTResDownloaderView(mActivity);
		// The version-check hint shows until the connection answers.
		updateView.setProcessId(GTResDownloaderView.HINT_VERSION_CHECK);
		mLayout.addView(updateView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		new Thread(new Runnable() {
			public void run() {
				final File apk = new File(GameGlobalVar.APP_FILE_FULLNAME).getAbsoluteFile();
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(GameGlobalVar.apkUpdateURL)
							.openConnection();
					connection.setConnectTimeout(UpdaterGlobalVar.NET_TIME_OUT);
					connection.setReadTimeout(UpdaterGlobalVar.NET_TIME_OUT);
					// Connection and HTTP failures surface here as IOException, before any
					// progress is shown.
					InputStream in = connection.getInputStream();
					// getContentLength returns -1 when the server sends no length.
					GTResDownloaderView.setTotalSize(connection.getContentLength());
					updateView.setResCount(1);
					updateView.setCurNum(1);
					updateView.setProcessId(GTResDownloaderView.HINT_DOWNLOADING);
					// Creates the target folder; FileOutputStream overwrites an existing file.
					apk.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					long size = 0;
					for (int len; (len = in.read(buffer)) != -1;) {
						out.write(buffer, 0, len);
						size += len;
						// Progress is pushed after every chunk of up to 8192 bytes, from this
						// worker thread.
						updateView.setDownloadSize(size);
					}
					out.close();
					in.close();
					updateView.setProcessId(GTResDownloaderView.HINT_UPDATE_DONE);
					// postInvalidate is used because this thread may not redraw the view directly.
					updateView.postInvalidate();
					// post runs on the main looper, where startActivity and view changes belong.
					post(new Runnable() {
						public void run() {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mActivity.startActivity(install);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// On failure only the overlay is removed, on the UI thread, and the game
					// carries on.
					post(new Runnable() {
						public void run() {
							mLayout.removeView(updateView);
						}
					});
				}
			}
		}).start();
	}
}

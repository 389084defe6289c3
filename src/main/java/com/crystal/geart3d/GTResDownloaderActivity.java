/*
 * Entry screen that checks connectivity, then shows GTResDownloaderView while resources are
 * extracted. When the view's worker posts a message, it opens GameActivity with a fade and
 * finishes. With no network it shows a dialog whose button opens wireless settings and kills the
 * process, and no content view is built.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.jalvalia.xsm.GameActivity;
import com.jalvalia.xsm.GameGlobalVar;
import com.jalvalia.xsm.uc.R;

import java.lang.ref.WeakReference;

public class GTResDownloaderActivity extends Activity {

	private GTResDownloaderView mResDownloaderView;

	private int CheckNetState() {
		if (!GTNativeInterface
				.isNetworkAvailable(GTResDownloaderActivity.this)) {
			new AlertDialog.Builder(GTResDownloaderActivity.this)
					.setTitle(GameGlobalVar.GAME_NAME)
					.setIcon(R.drawable.icon).setMessage("网络状态不可用，请设置网络连接")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GTResDownloaderActivity.this
									.startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}).show();
			// -1 makes initGame skip building the view; the process is only killed once the user
			// presses the button.
			return -1;
		}

		return 0;
	}

	private void initGame() {
		if (CheckNetState() == 0) {
			getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mResDownloaderView = new GTResDownloaderView(this);
			// setHandler also starts the extraction thread, so the handler is in place before any
			// message can be sent.
			mResDownloaderView
					.setHandler(new DownloadCompleteHandler(GTResDownloaderActivity.this));
			setContentView(mResDownloaderView);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Static, holding the activity only weakly, so a pending message does not keep it alive. It is
	 * built on the main thread, so handleMessage runs there. Any message, whatever its what value,
	 * starts the game.
	 */
	static class DownloadCompleteHandler extends Handler {
		WeakReference<GTResDownloaderActivity> mActivity = null;

		public DownloadCompleteHandler(GTResDownloaderActivity activity) {
			mActivity = new WeakReference<GTResDownloaderActivity>(activity);
		}

		public void handleMessage(Message msg) {
			Intent intent = new Intent(mActivity.get(), GameActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a GameActivity already in the task instead of
			// stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.get().startActivity(intent);
			mActivity.get().overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			mActivity.get().finish();
		}
	}
}

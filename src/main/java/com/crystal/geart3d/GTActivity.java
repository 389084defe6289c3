/*
 * Hosts the game's native OpenGL view and routes device input to it. onCreate shows a
 * non-cancelable loading dialog and builds a GTNativeInterface. It binds a GTGLSurfaceView to that
 * interface, gives the interface a GTActivityHandler, and puts the view in a RelativeLayout.
 * Touches are copied and queued to the GL thread, and a shake sends a native event. Volume keys
 * drive the music stream, and Back either completes open text input or asks SDKInterface to exit.
 * The dialog stays up until setProgressDialogFinish is called.
 */
package com.crystal.geart3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvalia.ju.SDKInterface;
import com.jalvalia.ju.ShakeDetector;
import com.jalvalia.xsm.GameGlobalVar;
import com.jalvalia.xsm.TpInputContext;
import com.jalvalia.xsm.uc.R;

public class GTActivity extends Activity {
	private ProgressDialog mDialog = null;
	private GTGLSurfaceView mView;
	private RelativeLayout mLayout;
	private GTActivityHandler mHandler;
	private GTNativeInterface mNativeInterface;
	private ShakeDetector mShakeDetector = null;
	public static String strNikeName;
	public static String strUid;
	static public int state;



	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mDialog = ProgressDialog.show(this, "", "正在加载资源, 请耐心等候...",
				true);
		mDialog.setCancelable(false);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mNativeInterface = new GTNativeInterface(this);
		mView = new GTGLSurfaceView(this);
		mView.setNativeInterface(mNativeInterface);
		mLayout = new RelativeLayout(this);
		mLayout.addView(mView);

		mHandler = new GTActivityHandler(this, mView, mNativeInterface, mLayout);
		mNativeInterface.setHandler(mHandler);
		setContentView(mLayout);
		// init shake(yaoyiyao) start
		
		mShakeDetector = new ShakeDetector(this);
		// Each shake is forwarded straight to the native interface. The detector only listens
		// between the start() in onResume and the stop() in onPause.
		mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
			@Override
			public void onShake() {
				mNativeInterface.nativesendrokeevent();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mView.onPause();
		mShakeDetector.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		mShakeDetector.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Static, so any context can show it. It returns 0 at once, before the user answers. "Yes"
	 * kills the whole process rather than finishing the activity, and "No" only dismisses the
	 * dialog.
	 */
	public static int ShowExitCommitDialog(Context cnt) {
		new AlertDialog.Builder(cnt)
				.setTitle(GameGlobalVar.GAME_NAME)
				.setIcon(R.drawable.icon)
				.setMessage("您确定退出游戏吗？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						})
				.setNegativeButton("否", null).show();
		return 0;
	}

	/**
	 * Every key is consumed by returning true, so the default Back handling that would finish the
	 * activity never runs. Keys other than volume and Back are swallowed with no effect.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int adjust_val=0;
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				adjust_val = AudioManager.ADJUST_LOWER;
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				adjust_val = AudioManager.ADJUST_RAISE;
			}
			AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			// STREAM_MUSIC is adjusted whatever is playing, and FLAG_SHOW_UI shows the system
			// volume panel.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjust_val, AudioManager.FLAG_SHOW_UI);
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While text input is open, Back commits that input instead of exiting.
            if (TpInputContext.getbInputOpen()) {
				TpInputContext.GetInstance().InputComplete(TpInputContext.getbSingleLine(), true);
			} else {
				SDKInterface.getInstance().exitGame();
			}
			
		}

		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@SuppressLint("Recycle")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// A copy is needed because the runnable runs later on the GL thread, after this method has
		// returned and the framework may have reused the original event.
		final MotionEvent event_obtain = MotionEvent.obtain(event);
		mView.queueEvent(new Runnable() {
			public void run() {
				mView.onViewTouchEvent(event_obtain);
			}
		});

		return true;
	}

	public void setProgressDialogFinish() {
		// mDialog starts null, hence the check.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}
}

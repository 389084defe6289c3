/*
 * Runs the game's GLES 2.0 render loop and turns Android touches into a packed byte array for
 * native code. When a surface is created, the Renderer calls nativeInit with the size stored by
 * onSizeChanged and a resource path on external storage. After that, each frame calls nativeUpdate
 * then nativeDraw, capped near 30 frames per second. setNativeInterface must run before the render
 * thread starts, since every callback uses mNativeInterface.
 */
package com.crystal.geart3d;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.jalvalia.xsm.GameGlobalVar;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GTGLSurfaceView extends GLSurfaceView {
	private final Renderer mRenderer;
	private GTNativeInterface mNativeInterface;

	public GTGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		mRenderer = new Renderer();
		setRenderer(mRenderer);
	}

	public void onPause() {
		// Queued so nativePause runs on the GL thread like every other native call here, and
		// queued before super.onPause() pauses that thread.
		queueEvent(new Runnable() {
			public void run() {
				mNativeInterface.nativePause();
			}
		});
		super.onPause();
	}

	public void onResume() {
		queueEvent(new Runnable() {
			public void run() {
				mNativeInterface.nativeResume();
			}
		});
		super.onResume();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is only stored for onSurfaceCreated to pass to nativeInit; onSurfaceChanged is
		// empty, so native code learns the size only there.
		mRenderer.setScreenWidthAndHeight(w, h);
	}

	public void setNativeInterface(GTNativeInterface nativeInterface) {
		mNativeInterface = nativeInterface;
	}

	private class Renderer implements GLSurfaceView.Renderer {
		private int mWidth;
		private int mHeight;

		/**
		 * Start of the previous frame's work in milliseconds; zero at first, so the first frame
		 * never sleeps.
		 */
		long begin = 0;
		long end = 0;

		@Override
		public void onDrawFrame(GL10 gl) {

			end = System.currentTimeMillis();
			long time = end - begin;
			// Frame cap of 33 ms: if the previous frame began 20 ms ago, the thread sleeps 13 ms.
			// begin is taken after the sleep, so each interval covers native update, draw and
			// buffer swap.
			if (time < 33) {
				try {
					Thread.sleep(33 - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			begin = System.currentTimeMillis();

			mNativeInterface.nativeUpdate();
			mNativeInterface.nativeDraw();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			String mSdcard = Environment.getExternalStorageDirectory()
					.getPath();
			// Same RESPATH folder on external storage that GTResDownloaderView extracts into, plus
			// "res": a storage root of /sdcard gives /sdcard/<RESPATH>/res.
			String savepath = mSdcard + File.separator + GameGlobalVar.RESPATH
					+ File.separator + "res";
			Log.e("LEO", "Game savepath=" + savepath);
			mNativeInterface.nativeInit(mWidth, mHeight, savepath);
		}

		public void setScreenWidthAndHeight(int w, int h) {
			mWidth = w;
			mHeight = h;
		}
	}

	/**
	 * Runs on the GL thread, queued by GTActivity.onTouchEvent. Down, up, pointer-down, pointer-up
	 * and cancel each send one point, the pointer at the action index, while move sends every
	 * pointer. The previous list gets the same objects, so native code receives identical current
	 * and previous coordinates.
	 */
	public void onViewTouchEvent(MotionEvent e) {
		final int action = e.getAction();
		final int count = e.getPointerCount();
		// Pointer index bits of the action: a second finger's ACTION_POINTER_DOWN gives 1, while
		// plain DOWN and UP give 0.
		final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		int touchPointCount = 0;
		GTEvent eve = new GTEvent();
		eve.setType(GTEvent.EVENT_TYPE.EVENT_TYPE_TOUCH);
		Vector<GTEvent.Pointf> points = new Vector<GTEvent.Pointf>();
		Vector<GTEvent.Pointf> pointsPrevious = new Vector<GTEvent.Pointf>();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_CANCEL: // same as ACTION_POINTER_UP, index
										// indicate which pointer
			Log.e("onTouchEvent", "ACTION_CANCEL:" + Integer.toString(index)
					+ " count:" + Integer.toString(count));
			GTEvent.Pointf point_cancel = new GTEvent.Pointf();
			point_cancel.x = e.getX(index);
			point_cancel.y = e.getY(index);
			points.add(point_cancel);
			pointsPrevious.add(point_cancel);

			touchPointCount = 1;
			eve.setCode(GTEvent.EVENT_CODE.EVENT_CODE_TOUCH_CANCEL);
			break;
		case MotionEvent.ACTION_DOWN: // same as ACTION_POINTER_DOWN, index
										// indicate which pointer
			Log.e("onTouchEvent", "ACTION_DOWN:" + Integer.toString(index)
					+ " count:" + Integer.toString(count));
			GTEvent.Pointf point_down = new GTEvent.Pointf();
			point_down.x = e.getX(index);
			point_down.y = e.getY(index);

			touchPointCount = 1;
			eve.setCode(GTEvent.EVENT_CODE.EVENT_CODE_TOUCH_DOWN);
			points.add(point_down);
			pointsPrevious.add(point_down);
			break;
		case MotionEvent.ACTION_MOVE:
			touchPointCount = count;
			eve.setCode(GTEvent.EVENT_CODE.EVENT_CODE_TOUCH_MOVE);
			for (int i = 0; i < count; i++) {
				GTEvent.Pointf point_move = new GTEvent.Pointf();
				point_move.x = e.getX(i);
				point_move.y = e.getY(i);
				points.add(point_move);
				pointsPrevious.add(point_move);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.e("onTouchEvent", "ACTION_POINTER_DOWN:" + Integer.toString(index)
					+ " count:" + Integer.toString(count));
			GTEvent.Pointf pointf = new GTEvent.Pointf();
			pointf.x = e.getX(index);
			pointf.y = e.getY(index);

			touchPointCount = 1;
			eve.setCode(GTEvent.EVENT_CODE.EVENT_CODE_TOUCH_DOWN);
			points.add(pointf);
			pointsPrevious.add(pointf);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.e("onTouchEvent", "ACTION_POINTER_UP:" + Integer.toString(index)
					+ " count:" + Integer.toString(count));
			GTEvent.Pointf point_up = new GTEvent.Pointf();
			point_up.x = e.getX(index);
			point_up.y = e.getY(index);
			points.add(point_up);
			pointsPrevious.add(point_up);

			touchPointCount = 1;
			eve.setCode(GTEvent.EVENT_CODE.EVENT_CODE_TOUCH_UP);
			break;
		case MotionEvent.ACTION_UP: // same as ACTION_POINTER_UP, index
									// indicate
									// which pointer
			Log.e("onTouchEvent",
					"ACTION_UP:" + Integer.toString(index) + " count:"
							+ Integer.toString(count));
			GTEvent.Pointf pointf_up = new GTEvent.Pointf();
			pointf_up.x = e.getX(index);
			pointf_up.y = e.getY(index);
			points.add(pointf_up);
			pointsPrevious.add(pointf_up);

			touchPointCount = 1;
			eve.setCode(GTEvent.EVENT_CODE.EVENT_CODE_TOUCH_UP);
			break;
		default:
			Log.e("onTouchEvent", "ACTION_UNKNOWN:" + Integer.toString(index)
					+ " count:" + Integer.toString(count));
			break;
		}

		// Unknown actions leave touchPointCount at 0, so nothing is sent.
		if (touchPointCount > 0) {
			eve.setPoints(touchPointCount, points, pointsPrevious);

			ByteBuffer buffer;
			// Layout: type, code and count as ints, then count x,y float pairs for current points,
			// then the same for previous points. Each value is 4 bytes in ByteBuffer's default
			// big-endian order. Two pointers give (3 + 2*2*2)*4 = 44 bytes, which the writes fill
			// exactly.
			buffer = ByteBuffer.allocate((3 + touchPointCount * 2 * 2) * 4);
			buffer.putInt(eve.getType());
			buffer.putInt(eve.getCode());
			buffer.putInt(eve.getPointCount());
			for (int i = 0; i < touchPointCount; i++) {
				GTEvent.Pointf point = eve.getPoints().get(i);
				buffer.putFloat(point.x);
				buffer.putFloat(point.y);
			}
			for (int i = 0; i < touchPointCount; i++) {
				GTEvent.Pointf point = eve.getPointsPrevious().get(i);
				buffer.putFloat(point.x);
				buffer.putFloat(point.y);
			}

			mNativeInterface.nativeOnEvent(buffer.array());
		}
	}
}

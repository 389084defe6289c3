/*
 * Extracts the resources under assets/RESPATH in the APK to the same path on external storage, on
 * a background thread, and draws a scaled progress screen meanwhile. setHandler stores the handler
 * and starts that thread. The thread skips extraction when the version marker matches and writes
 * the marker after a successful copy. It always ends by setting progress to full and sending an
 * empty message. Progress is a fixed-point fraction of FULL_SIZE in a volatile field that the
 * worker writes and onDraw reads.
 */
package com.crystal.geart3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.jalvalia.xsm.GameGlobalVar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GTResDownloaderView extends ImageView {
	private final Context mContext;
	static public class FileInfo 
	{
		FileInfo(String name)
		{
			this.name = name;
			this.size = 0;
		}
		public String name;	// relative path file name
		public int size;	// file size
		public byte[] md5;	// file md5 code
	}
	private volatile long mDownloadedSize = 0;
	private Thread mThread = null;
	private volatile boolean mCompleted = false;
	private final int mWidth;
	private final int mHeight;
	private final Bitmap mBitmap;
	/**
	 * 2^30, the fixed-point scale for progress: mDownloadedSize/FULL_SIZE is the fraction done,
	 * and the >>30 in onDraw divides by it.
	 */
	private final long FULL_SIZE = 1024*1024*1024;

	private Bitmap mBG = null;
	private Bitmap mBarBG = null;
	private Bitmap mBar = null;
	private Bitmap mLogo = null;
	
	private float mBarBgPosX = 0.0f;
	private float mBarBgPosY = 0.0f;
	private float mBarPosX = 0.0f;
	private float mBarPosY = 0.0f;

	private Handler mHandler;

	public GTResDownloaderView(Context context) {
		super(context);

		mContext = context;
		mDownloadedSize = 0;
		mCompleted = false;
		// Display size in pixels; the cast requires the context to be an Activity.
		mWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		mHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getHeight();
		// A blank display-sized bitmap is set as the image so the view has full-screen content;
		// the progress screen is drawn over it in onDraw.
		mBitmap = Bitmap
				.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		setImageBitmap(mBitmap);
		try {
			mBG = (new BitmapDrawable(context.getResources(), 
					mContext.getAssets().open("bg.jpg")))
					.getBitmap();
			mBar = (new BitmapDrawable(context.getResources(), 
					mContext.getAssets().open("progress.png")))
					.getBitmap();
			mBarBG = (new BitmapDrawable(context.getResources(), 
					mContext.getAssets().open("progressBg.png")))
					.getBitmap();
			mLogo = (new BitmapDrawable(context.getResources(), 
					mContext.getAssets().open("logo.png")))
					.getBitmap();
		} catch (IOException e) {
		}
		
		// Positions are in the background image's pixel space and get scaled in onDraw. Integer
		// division centers the bar background: a 1280-wide background and an 800-wide bar
		// background give 240.
		mBarBgPosX = (mBG.getWidth() - mBarBG.getWidth()) / 2;
		mBarBgPosY = 602;

		// The fill bar sits 132 and 45 pixels inside the bar background.
		mBarPosX = mBarBgPosX + 132;
		mBarPosY = mBarBgPosY + 45;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;

		// Each call starts a new worker thread.
		mThread = new Thread(new Runnable() {
			// Bytes copied so far, summed across all files.
			long mSize = 0;
			String mSdcard = Environment.getExternalStorageDirectory()
					.getPath();
			
			// True only when the first token of res_version.txt equals RES_VERSION_CODE; a missing
			// or empty file or a mismatch triggers full extraction.
			private boolean verifyVersion()
			{
				File res_version_file = new File(mSdcard + File.separator + GameGlobalVar.RESPATH + File.separator + GameGlobalVar.RES_VERSION_FILE);
				if (res_version_file.exists() && res_version_file.isFile()) 
				{
					try {
						FileInputStream fis = new FileInputStream(res_version_file);
						Scanner s = new Scanner(fis);
						String code = s.hasNext() ? s.next() : "";
						s.close();
						if (code.compareTo(GameGlobalVar.RES_VERSION_CODE) == 0) 
						{
							return true;
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
			
			// Written only after the copy succeeds, so a run killed or failed mid-copy leaves no
			// marker and extracts again next time.
			private void createResVersionFile()
			{
				try {
					PrintStream ps = new PrintStream(new FileOutputStream(mSdcard + File.separator + GameGlobalVar.RESPATH + File.separator + GameGlobalVar.RES_VERSION_FILE));
					ps.print(GameGlobalVar.RES_VERSION_CODE);
					ps.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			private boolean copyFilesFromAssetsToSDCard() {
				ApplicationInfo appInfo = mContext.getApplicationInfo();
				// The APK is opened as a zip so the assets under RESPATH can be streamed entry by
				// entry. Closing it closes the entries' streams too.
				try (ZipFile zf = new ZipFile(appInfo.sourceDir)) {

					Enumeration<? extends ZipEntry> zem = zf.entries();

					byte[] buffer = new byte[8192];
					while (zem.hasMoreElements()) {
						ZipEntry ze = zem.nextElement();
						String entryName = ze.getName();
						// Only entries under assets/RESPATH are extracted:
						// assets/<RESPATH>/res/a.png is written to <storage>/<RESPATH>/res/a.png.
						if (entryName.startsWith("assets" + File.separator
								+ GameGlobalVar.RESPATH)) {
							BufferedInputStream bis = new BufferedInputStream(
									zf.getInputStream(ze));
							String outName = mSdcard
									+ entryName.substring("assets".length());
							// Directory entries are skipped; each file creates its own parent
							// directories from its output path.
							if (!ze.isDirectory()) {
								String dirName = outName.substring(0,outName.lastIndexOf(File.separator));
								File dir = new File(dirName);
								if(!dir.exists())
								{
									dir.mkdirs();
								}
								

								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(outName));
								int len = 0;

								while ((len = bis.read(buffer)) != -1) {
									mSize += len;
									// Progress as a FULL_SIZE fraction of
									// GameGlobalVar.mTotalSize, refreshed per read of up to 8 KB.
									// With mTotalSize 1000 and 250 bytes copied it is 2^28, a
									// quarter. postInvalidate is used because this runs off the UI
									// thread.
									mDownloadedSize = FULL_SIZE * mSize / GameGlobalVar.mTotalSize;
									postInvalidate();
									bos.write(buffer, 0, len);
								}
								bis.close();
								bos.close();
							}
						}
					}

				} catch (IOException e1) {
					e1.printStackTrace();
					return false;
				}
				return true;
			}

			public void run() {
				// Whether extraction is skipped, succeeds or fails, the handler is still notified.
				if (!verifyVersion()) 
				{
					if (copyFilesFromAssetsToSDCard())
						createResVersionFile();
				}
				

				// Forces the bar to full, since the skip path never updates progress.
				mDownloadedSize = FULL_SIZE;
				mCompleted = true;
				mHandler.sendEmptyMessage(0);
			}
		});

		mThread.start();
	}

	public boolean isCompleted() {
		return mCompleted;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Scale factors from background pixels to screen pixels. A 1280x720 background on a
		// 1920x1080 screen gives 1.5 each way, placing the bar background at (360, 903).
		float zoomX = (float)mWidth / (float)mBG.getWidth();
		float zoomY = (float)mHeight / (float)mBG.getHeight();
		canvas.drawBitmap(mBG, new Rect(0, 0, mBG.getWidth(), mBG.getHeight()), new RectF(0,0,mWidth,mHeight), null);		
		canvas.drawBitmap(mLogo, new Rect(0, 0, mLogo.getWidth(), mLogo.getHeight()), new RectF(0,0,mLogo.getWidth()*zoomX,mLogo.getHeight()*zoomY), null);

		// The source rectangle is cut to this width, so the bar reveals its left part instead of
		// stretching. The clamp keeps progress above FULL_SIZE from overdrawing.
		float width = mBar.getWidth() * mDownloadedSize / ((float) FULL_SIZE);
		float height = mBar.getHeight();
		
		if (width > mBar.getWidth()) {
			width = mBar.getWidth();
		}
		
		canvas.drawBitmap(mBarBG, new Rect(0, 0, mBarBG.getWidth(), mBarBG.getHeight()), new RectF(mBarBgPosX*zoomX,mBarBgPosY*zoomY,(mBarBgPosX+mBarBG.getWidth())*zoomX ,(mBarBgPosY+mBarBG.getHeight())*zoomY), null);
		canvas.drawBitmap(mBar, new Rect(0, 0, (int) width, (int) height), new RectF(mBarPosX*zoomX,mBarPosY*zoomY,(mBarPosX+width)*zoomX ,(mBarPosY+height)*zoomY), null);
		
		
		Paint p = new Paint();
		p.setTextSize(30 * zoomY);
        p.setARGB(255, 255, 255, 0);
		p.setAntiAlias(true);
		p.setTypeface(Typeface.DEFAULT);
		float text_x = 410;
		float text_y = 590;
		// Percent without floats: a quarter done gives 2^28*100>>30 = 25.
		canvas.drawText("正在解压资源: " + (mDownloadedSize * 100 >> 30) + "%...",  text_x * zoomX, text_y * zoomY, p);
        p.setARGB(255, 255, 255, 0);
	}
}

/*
 * A full-screen loading view draws a background and logo, then progress state on top according to
 * a shared process id: a rotating six-frame spinner during version check and resource update, or a
 * cropped progress bar with a text line during download. Most progress values are static fields,
 * so callers update them through setters and any instance reads them on its next draw; only
 * setDownloadSize also requests a redraw. Layout values are given in background-image pixels and
 * scaled to the screen in onDraw. Detaching recycles the bitmaps, releases the looping music
 * player and resets the process id.
 */
package com.melvarex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.jalvalia.xsm.uc.R;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Loading screen that shows the version check, resource download progress and update state.
 */
@SuppressLint("UseSparseArrays")
public class GTResDownloaderView extends ImageView{
	/**
	 * Values passed to setProcessId; onDraw's switch chooses its extra drawing by them, and
	 * HINT_UPDATE_DONE falls to the default branch, drawing only background and logo.
	 */
	public static final int HINT_VERSION_CHECK = 0; 
	public static final int HINT_DOWNLOADING   = 1;	
	public static final int HINT_UPDATE_RES    = 2;	
	public static final int HINT_UPDATE_DONE   = 3;

	private final Context mContext;
	
	private final int m_nSwitchLength = 200;
	private BitmapDrawable[] mDrawable = null; 
	private Bitmap[] mLoadingBmp= null;
	MediaPlayer 	m_mediaPlayer01;
	private final int mWidth;
	private final int mHeight;
	double counter = 0.01, checkCounter = 0.01;
	int spinnerFrame = 0, m_nCurLoadIndex = 0;
	
	/**
	 * Screen-sized ARGB bitmap set as the image content; recycled on detach.
	 */
	private final Bitmap mBitmap;
	/**
	 * Starts at 1 so the bar-width and percentage divisions in onDraw have a nonzero divisor
	 * before setTotalSize is called.
	 */
	private static long mTotalSize = 1;
	public static long mDownloadedSize = 0;
	private static int  mResCount      = 0;
	private static int  mCurNum        = 0;
	/**
	 * -1 matches no hint constant, so onDraw draws only background and logo until a state is set.
	 */
	private static int  mProcessId     = -1;
	private Bitmap mBG ;
	private Bitmap mBar ;
	private Bitmap mBarBG ;
	private Bitmap mLogo;
	/**
	 * Positions in background-image pixels; onDraw multiplies them by the screen scale factors.
	 */
	private float mBarBgPosX = 0.0f;
	private float mBarBgPosY = 0.0f;
	private float mBarPosX   = 0.0f;
	private float mBarPosY   = 0.0f;

	private static final String TAG = "GTResDownloaderView";
	
	public GTResDownloaderView(Context context) 
	{
		super(context);
        mContext = context;
        mDownloadedSize = 0;
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		mHeight = dm.heightPixels;
		mWidth = dm.widthPixels;
		mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		setImageBitmap(mBitmap);
		try 
		{
			mBG = new BitmapDrawable(mContext.getResources(), mContext.getAssets().open("bg.jpg")).getBitmap();
			mBar = new BitmapDrawable(mContext.getResources(), mContext.getAssets().open("progress.png")).getBitmap();
			mBarBG = new BitmapDrawable(mContext.getResources(), mContext.getAssets().open("progressBg.png")).getBitmap();
			mLogo = new BitmapDrawable(mContext.getResources(), mContext.getAssets().open("logo.png")).getBitmap();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		initDrawable();
		mCurNum = 1;
		PlayBgMusicByMediaPlayer();// start the looping background music
		// Width difference is halved in integer arithmetic before widening, e.g. (1280 - 801) / 2
		// = 239, centring the bar background horizontally.
		mBarBgPosX = (mBG.getWidth() - mBarBG.getWidth()) / 2;
		mBarBgPosY = 602.0f;
		// The bar sits at fixed offsets inside its background, so both move together if mBarBgPosX
		// or mBarBgPosY changes.
		mBarPosX   = mBarBgPosX + 132.0f;
		mBarPosY   = mBarBgPosY + 45.0f;
	}
	
	private int PlayBgMusicByMediaPlayer()
	{
		m_mediaPlayer01 = MediaPlayer.create(mContext, R.raw.feng_hua_men);
		m_mediaPlayer01.setLooping(true);
		m_mediaPlayer01.start();
		return 0;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas)
	{		
		super.onDraw(canvas);
		// scale factors from background image coordinates to screen coordinates
		float scalew = (float)mWidth / mBG.getWidth();
		float scaleh = (float)mHeight / mBG.getHeight();
		// Same asset as mBG, loaded separately and stretched over the whole view.
		Bitmap tmpBitmap = mLoadingBmp[0];
		canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), new RectF(0.0f, 0.0f, mWidth, mHeight), null);
		canvas.drawBitmap(mLogo, new Rect(0, 0, mLogo.getWidth(), mLogo.getHeight())
				, new RectF(50.0f, 50.0f, 50.0f + mLogo.getWidth(), 50.0f + mLogo.getHeight()), null);
		// Counts draws and wraps to 0 once it reaches 1200.
		m_nCurLoadIndex ++;
		if (1200 <= m_nCurLoadIndex)
		{
			m_nCurLoadIndex = 0;
		}
		float fBarWidth = 0.0f;
		if (mProcessId == HINT_UPDATE_DONE)
		{
			fBarWidth = mBar.getWidth();
		}
		else if (mProcessId == HINT_DOWNLOADING)
		{
			// visible bar width in proportion to the downloaded bytes
			fBarWidth = (float)(mBar.getWidth() * mDownloadedSize) / mTotalSize;
		}
		float fSourceWidth = mBar.getWidth();
		float fSourceHeight = mBar.getHeight();
		// Keeps the source crop inside the bar image when the downloaded size exceeds the total.
		if (fBarWidth > fSourceWidth)
		{
			fBarWidth = fSourceWidth;
		}
		Paint p = new Paint();
		Typeface font = Typeface.create("\u5b8b\u4f53", Typeface.BOLD);
	    p.setTypeface(font);
		p.setTextSize(UpdaterGlobalVar.TEXT_SIZE * scaleh);
		p.setARGB(255, 255, 255, 0);
		p.setFakeBoldText(true);
		p.setAntiAlias(true);
		switch (mProcessId) {
		case HINT_VERSION_CHECK:
			// Advances one frame per draw, so the spinner turns only as often as the view is
			// invalidated.
			tmpBitmap = mDrawable[spinnerFrame % 6].getBitmap();
			canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), new RectF((mBG.getWidth() - tmpBitmap.getWidth()) / 2 * scalew, 
					(mBG.getHeight() - tmpBitmap.getHeight()) / 2 * scaleh, (mBG.getWidth() + tmpBitmap.getWidth()) / 2 * scalew, 
					(mBG.getHeight() + tmpBitmap.getHeight()) / 2 * scaleh), null);

			spinnerFrame ++;
			if (spinnerFrame >=6)
			{
				spinnerFrame = 0;
			}
			break;
		case HINT_DOWNLOADING:
		{
			Log.e(TAG,"HINT_DOWNLOADING");
			canvas.drawBitmap(mBarBG, new Rect(0, 0, mBarBG.getWidth(), mBarBG.getHeight()), 
					new RectF(mBarBgPosX * scalew, mBarBgPosY * scaleh, (mBarBgPosX + mBarBG.getWidth()) * scalew, (mBarBgPosY + mBarBG.getHeight()) * scaleh), null);
			// The source rectangle is cropped to fBarWidth, so the bar reveals its left part
			// instead of squeezing the whole image.
			canvas.drawBitmap(mBar, new Rect(0, 0, (int)fBarWidth, (int)fSourceHeight), 
					new RectF(mBarPosX * scalew, mBarPosY * scaleh, (mBarPosX + fBarWidth) * scalew, (mBarPosY + fSourceHeight) * scaleh), null);
			
	        // The percentage uses long integer division, e.g. 250 * 100 / 1000 = 25.
	        String hintString = "\u6b63\u5728\u4e0b\u8f7d\u8d44\u6e90  " + mCurNum + "/" + mResCount + "  " + mDownloadedSize * 100 / mTotalSize + "%..." + FormatFileSize(mDownloadedSize); 
	        // Centred horizontally; the baseline at 595 in background units lies just above the
	        // bar background at 602.
	        canvas.drawText(hintString, (mWidth - p.measureText(hintString)) / 2, 595.0f * scaleh, p);
		}
		break;
		case HINT_UPDATE_RES:
			tmpBitmap = mDrawable[spinnerFrame % 6].getBitmap();
			canvas.drawBitmap(tmpBitmap, new Rect(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight()), new RectF((mBG.getWidth() - tmpBitmap.getWidth()) / 2 * scalew, 
					(mBG.getHeight() - tmpBitmap.getHeight()) / 2 * scaleh, (mBG.getWidth() + tmpBitmap.getWidth()) / 2 * scalew, 
					(mBG.getHeight() + tmpBitmap.getHeight()) / 2 * scaleh), null);

			spinnerFrame ++;
			if (spinnerFrame >=6)
			{
				spinnerFrame = 0;
			}
			break;
		default:
			break;
		}

	}
	
	@Override
    protected void onDetachedFromWindow()
	{
	        super.onDetachedFromWindow();
	        // Each check avoids recycling a bitmap twice if the view is detached again.
	        if(!mBitmap.isRecycled()){
	        	 mBitmap.recycle();
	        }
	        if(!mBG.isRecycled()){
	        	mBG.recycle();
	        }
	        if(!mBar.isRecycled()){
	        	mBar.recycle();
	        }
	        if(!mBarBG.isRecycled()){
	        	mBarBG.recycle();
	        }
	        if(!mLoadingBmp[0].isRecycled()){
	        	mLoadingBmp[0].recycle();
	        }
	        m_mediaPlayer01.release();
	        // Static, so resetting it makes the next instance start in the background-only state.
	        mProcessId = -1;
	}
	
	public void setDownloadSize(long aSize){
		mDownloadedSize = aSize;
		// postInvalidate lets a worker thread reporting progress schedule the redraw.
		postInvalidate();
	}
	/**
	 * Sets the total number of bytes to download.
	 * @param aSize long byte count
	 */
	public static void setTotalSize(long aSize)
	{
		// Does not redraw; the new total is used on the next draw.
		mTotalSize = aSize;
		Log.i(TAG, "setTotalSize() = " + mTotalSize);
	}
	public void setResCount(int aCount)
	{
		mResCount = aCount;
	}
	public void setCurNum(int aCurNum)
	{
		mCurNum = aCurNum;
	}

	public void setProcessId(int aProcessId)
	{
		// No invalidate here; the new state appears at the next redraw, for example one triggered
		// by setDownloadSize.
		mProcessId = aProcessId;
		
	}

	public void setUnzippedSize(int aZipedSize)
	{
	}
	
	 public String FormatFileSize(long fileS) {// formats a byte count with a B/K/M/G suffix
	        // "#.00" keeps two decimals, so 1536 bytes gives "1.50K" and 500 gives "500.00B".
	        DecimalFormat df = new DecimalFormat("#.00");  
	        String fileSizeString = "";  
	        if (fileS < 1024) {  
	            fileSizeString = df.format((double) fileS) + "B";  
	        } else if (fileS < 1048576) {  
	            fileSizeString = df.format((double) fileS / 1024) + "K";  
	        } else if (fileS < 1073741824) {  
	            fileSizeString = df.format((double) fileS / 1048576) + "M";  
	        } else {  
	            fileSizeString = df.format((double) fileS / 1073741824) + "G";  
	        }  
	        return fileSizeString;  
	    } 
	 
	private void initDrawable()
	{
		mDrawable = new BitmapDrawable[6];
		// The six frames cycled by spinnerFrame; the cast requires each resource to be a bitmap
		// drawable.
		mDrawable[0] = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.progressbar_1);
		mDrawable[1] = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.progressbar_2);
		mDrawable[2] = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.progressbar_3);
		mDrawable[3] = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.progressbar_4);
		mDrawable[4] = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.progressbar_5);
		mDrawable[5] = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.progressbar_6);
	    
	    mLoadingBmp = new Bitmap[1];
	    try {
			// Decodes bg.jpg a second time, separately from mBG.
			mLoadingBmp[0] = new BitmapDrawable(mContext.getResources(), mContext.getAssets().open("bg.jpg")).getBitmap();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds a name, a size that starts at 0 and a digest that the constructor leaves null.
	 */
	public static class FileInfo{
		public String name;
		public int    size;
		public byte[] md5;

		FileInfo(String aName){
			name = aName;
			size = 0;
		}
	}
	
}

/*
 * Shows a text entry box over the game's GL view and hands the typed text back to native code.
 * ShowInApp must run first: it stores the context, GL view and native interface, replaces any
 * earlier entry view, attaches a fresh one to the activity window and toggles the soft keyboard.
 * Input ends through the editor action listener, the key listener or the button; each path closes
 * the view, clears bInputOpen (touching the keyboard only if it was set) and queues
 * nativeInputCallback on the GL thread with the text. One static instance and static flags keep
 * this state between calls.
 */
package com.jalvalia.xsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crystal.geart3d.GTGLSurfaceView;
import com.crystal.geart3d.GTNativeInterface;
import com.jalvalia.xsm.uc.R;

public class TpInputContext implements View.OnKeyListener
{
	public Context m_context;
	private GTNativeInterface m_nativeInterface;
	private GTGLSurfaceView m_view;	
	private EditText m_editHideView;
	private Button m_button;
	/**
	 * Static, so these outlive each call; a non-null m_inputView means an entry view is currently
	 * attached.
	 */
	private static LinearLayout adLinLayout = null;
	private static View m_inputView = null;
	/**
	 * Created eagerly at class load; GetInstance always returns this same object.
	 */
	public static TpInputContext s_tpInputContext = new TpInputContext(); 
	private InputMethodManager inputMethodManager;	
	/**
	 * Set by ShowInApp and cleared by each completion path; it decides whether completion touches
	 * the keyboard.
	 */
	private static boolean bInputOpen = false;
	private static boolean m_bSingleLine = false;
	public static TpInputContext GetInstance()
	{
		return s_tpInputContext;
	}
	
	/**
	 * cnt must be an Activity, because the view is attached through its window; nLength caps the
	 * text length, and bSingleLine is both stored and captured by the listeners below.
	 */
	public int ShowInApp(Context cnt, String strInit , int nLength,final boolean bSingleLine, GTNativeInterface nativeInterface, GTGLSurfaceView view)
	{
		//保存当前Activity对象和EditText对象
		m_context = cnt;
		m_view = view;
		m_nativeInterface=nativeInterface;
		m_bSingleLine=bSingleLine;
       
        
        if(null == adLinLayout){
			adLinLayout = new LinearLayout(m_context);
		}
		// Closing the previous view first keeps at most one entry view tracked in m_inputView.
		if(m_inputView != null)
		{
			CloseView();
		}
		m_inputView = LayoutInflater.from(m_context).inflate(R.layout.input_edit_text, null);  
		m_editHideView = m_inputView.findViewById(R.id.editText1); 
		m_button = m_inputView.findViewById(R.id.button1);

		//初始化EditText对象
		m_editHideView.setText(strInit);
		//设置最大长度
		m_editHideView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nLength)});
		//设置是否为单行
		m_editHideView.setSingleLine(bSingleLine); 
		
		// Full width and wrapped height, added on top of the existing window content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		((Activity)m_context).getWindow().addContentView(m_inputView,params);
		
		//输入结束监听
		m_editHideView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// Done, next and unspecified all end input; returning false still lets the
				// editor's default action handling run.
				if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)
				{
					InputComplete(bSingleLine,false);
				}
				else if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
				{
					InputComplete(bSingleLine,false);
				}				
				return false;
			} 
		});
		m_editHideView.setOnKeyListener(this);
		m_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				buttonComplete(bSingleLine);
			}
		});
		m_editHideView.setFocusable(true);
		m_editHideView.requestFocus();
		inputMethodManager = (InputMethodManager)m_context.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    
		Log.i("LEO","bInputOpen===="+bInputOpen);
		// A toggle rather than a show call: it flips the current keyboard state.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        AlertDialog t = new AlertDialog.Builder(cnt)
        .setTitle(GameGlobalVar.GAME_NAME)
        .setIcon(R.drawable.icon)
        .setMessage("您确定退出游戏吗？")
        .setPositiveButton("是", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	android.os.Process.killProcess(android.os.Process.myPid());
            }
        })
        .setNegativeButton("否", null).show();
        t.dismiss();
		
		bInputOpen = true;
		return GameGlobalVar.S_OK;
	}
	public static boolean getbSingleLine(){
		return m_bSingleLine;
	}
	public static boolean getbInputOpen(){
		return bInputOpen;
	}
	
	/**
	 * Button path: hides the keyboard through the edit view's window token, then sends the text to
	 * native code.
	 */
	public int buttonComplete(final boolean bSingleLine)
	{
		CloseView();
		if (bInputOpen)
		{
			inputMethodManager.hideSoftInputFromWindow(m_editHideView.getWindowToken(), 0);
			bInputOpen = false;
		}
		//输入结束，将结果通过回调函数传递给C++
		m_view.queueEvent(new Runnable(){
			@Override
			public void run() {
				m_nativeInterface.nativeInputCallback(m_editHideView.getText().toString(),bSingleLine,m_nativeInterface.m_nPointJniEditText);
			}
		});
		return GameGlobalVar.S_OK;
	}
	/**
	 * With fromgtactivity true only the flag is cleared: no keyboard change and no callback to
	 * native code.
	 */
	public int InputComplete(final boolean bSingleLine, final boolean fromgtactivity)
	{
		CloseView();
		if(!fromgtactivity){
			if (bInputOpen)
			{
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				bInputOpen = false;
			}
			//输入结束，将结果通过回调函数传递给C++
			m_view.queueEvent(new Runnable(){
				@Override
				public void run() {
					m_nativeInterface.nativeInputCallback(m_editHideView.getText().toString(),bSingleLine,m_nativeInterface.m_nPointJniEditText);
				}
			});
			
		}else{
			bInputOpen = false;
		}
		
		return GameGlobalVar.S_OK;
	}

	/**
	 * Does nothing when no view is attached, so a second call in a row has no effect.
	 */
	public int CloseView()
	{
		if(m_inputView != null)
		{
			adLinLayout.removeView(m_inputView);
			m_inputView.setVisibility(View.INVISIBLE);
			m_inputView = null;
		}
		return GameGlobalVar.S_OK;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// HOME, BACK and ENTER end input on key down and are consumed, down and up; other keys
		// are left to other handlers.
		if(keyCode == KeyEvent.KEYCODE_HOME  
				|| keyCode == KeyEvent.KEYCODE_BACK 
				|| keyCode == KeyEvent.KEYCODE_ENTER)
		{
			// Acting only on ACTION_DOWN makes one press end input once rather than again on key
			// up.
			if(event.getAction() == KeyEvent.ACTION_DOWN)
				InputComplete(m_bSingleLine,false);
			return true;
		}
		return false;
	}
}

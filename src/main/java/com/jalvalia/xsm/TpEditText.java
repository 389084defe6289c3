/*
 * EditText that consumes every key-down by returning true, so presses never reach default editing.
 */
package com.jalvalia.xsm;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

public class TpEditText extends EditText
{
	public TpEditText(Context context) 
	{
		super(context);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//屏蔽所有按键事件
		return true;
	}
}

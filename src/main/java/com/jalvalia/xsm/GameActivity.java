/*
 * Game activity that adds nothing of its own; creation is left to GTActivity.
 */
package com.jalvalia.xsm;

import android.os.Bundle;

import com.crystal.geart3d.GTActivity;

public class GameActivity extends GTActivity
{ 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);//调用基类的onCreate函数
	}
}

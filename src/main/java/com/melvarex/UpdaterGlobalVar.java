/*
 * Shared constants for an updater: the storage root path, a network timeout, the config file name,
 * position and text-size values, and a prompt message.
 */
package com.melvarex;

import android.os.Environment;

import java.io.File;

public class UpdaterGlobalVar {
	/**
	 * External storage root with a trailing separator, so a file name can be appended directly.
	 */
	public static final String DIR_PATH = Environment.getExternalStorageDirectory().getPath()
		+ File.separator;
	/**
	 * Thirty seconds in milliseconds (1000 * 30 = 30000).
	 */
	public final static int NET_TIME_OUT = 1000*30;
	public final static String CONFIG_FILE_NAME = "update.xml";
	public static final int X_LOCATION = 248;
	public static final int Y_LOCATION = 650;
	public static final int CIRCLE_X_LOCATION = 550;
	public static final int CIRCLE_Y_LOCATION = 350;
	public static final int TEXT_X_LOCATION = 380;
	public static final int TEXT_Y_LOCATION = 700;
	public static final int TEXT_SIZE = 30;
	/**
	 * Prompt saying the resource pack is not yet downloaded, suggesting WiFi and noting that
	 * downloads resume.
	 */
	public static final String TISHI1_NAME = "亲，发现你还没下载最新的资源哦！资源包不小，建议您使用WIFI下载，下载支持断点续传，请耐心等待，精彩即将开始...";
}

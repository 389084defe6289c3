/*
 * Shared constants for the game: status codes, update and notify endpoints, request parameter
 * names and values, event and action codes, and file paths. Values taken from GameVersionInfo are
 * computed once, when the class first loads, and stay fixed after that.
 */
package com.jalvalia.xsm;

import com.jalvalia.ju.GameVersionInfo;

public class GameGlobalVar
{
	public static final String TAG = "TpPayPlatform";
	/**
	 * Status returned by every TpInputContext method.
	 */
	public static final int S_OK = 0;
	public static final int E_DATA_NULL = -1;

	// 游戏名称
	public static final String GAME_NAME = GameVersionInfo.getGameName();

	public static final String updateUrl = "http://z.res-update.example/resapi.php";
	public static final int UPDATE_TIMER = 0x01;
	public static final int UPDATE_DATAERROR = -1; // 数据错误的更新相关返回内容

	public static final String NOTIFY_URL = "http://www.game-notify.example/nc_game/game.php?platform=1&appid=4&type=";

	public static final String APP_PACKAGE = GameVersionInfo.getResName();
	/**
	 * Built by plain concatenation, so a resource name of abc gives mnt/sdcard/abc/ here and
	 * mnt/sdcard/abc/abc.apk as APP_FILE_FULLNAME.
	 */
	public static final String APP_FILE_FULLPATH = "mnt/sdcard/" + APP_PACKAGE + "/";
	public static final String APP_FILE_NAME = APP_PACKAGE + ".apk";
	public static final String APP_FILE_FULLNAME = APP_FILE_FULLPATH + APP_FILE_NAME;

	/** 资源版本文件名 **/
	public static final String RES_VERSION_FILE = "res_version.txt";
	/** 资源版本号 **/
	public static final String RES_VERSION_CODE = GameVersionInfo.getResVersionCode();
	/**
	 * Resource size from GameVersionInfo, read once at class load.
	 */
	public static final long mTotalSize = GameVersionInfo.getResSize();
	/**
	 * Same getter as APP_PACKAGE, so the two always hold the same value.
	 */
	public static final String RESPATH = GameVersionInfo.getResName();

	/** 第三方推广单位id **/
	public static final String adMid = "17001";
	/** 参数:平台id **/
	public static final String PLATFORM_KEY = "platform";
	/** 平台id参数值 **/
	public static final String PLATFORM_VALUE = "17001";
	/** 应用id参数名 **/
	public static final String APPID_KEY = "appid";
	/** 应用id参数值 **/
	public static final String APPID_VALUE = "dwl";
	/** 应用版本号参数名 **/
	public static final String APPVER_KEY = "appver";
	/** 应用版本号参数值 **/
	public static final String APPVER_VALUE = GameVersionInfo.getGameVersion();

	/**第三方平台**/
	public static final String THIRD_NAME = GameVersionInfo.getLoginPlatform();
	/**自有平台**/
	public static final String OUR_NAME = GameVersionInfo.getPayPlatform();

	public static final String SERVER_IP = GameVersionInfo.getServerIp();

	// 点击"后的URL传递的Data字段中的参数名
	public static final String KEY_SESSIONID = "SessionId";
	public static final String KEY_EVENT = "Event";
	public static final String KEY_POSITION = "Position";

	// 点击"后需要执行的事件
	public static final int ACTION_OPEN_POPUP = 1; // 打开对话框
	public static final int ACTION_OPEN_BROWSER = 2; // 用浏览器打开URL
	public static final int ACTION_OPEN_APP = 3; // 启动游戏

	public static final int SCALE_BUTTON_CLOSE = 15;

	/**
	 * Not final, unlike the other URLs here, so code may reassign it at run time.
	 */
	public static String apkUpdateURL = "http://z.res-update.example/daapi.php?platform=17001&appid=zs";
	
	public static final int DOWNJOY_SUBMIT_FAILED = -1;
	public static final int DOWNJOY_SUBMIT_OK = 1;
	/**
	 * EVENT_ codes 4 to 6 follow the ACTION_ codes 1 to 3, so all six values stay distinct.
	 */
	public static final int EVENT_CLICK = 4;
	public static final int EVENT_ALARM_REPEATING = 5;
	public static final int EVENT_NOTICE_CLICK = 6;

	public static final int DOWNJOY_AUTO_LOGIN = 1;
	public static final int DOWNJOY_CHANGE_USERID = 2;
	
	/**
	 * One minute in milliseconds: 60 * 1000 = 60000.
	 */
	public static final int TIME_REPEATING_UNIT_MINUTE = 60*1000;
}

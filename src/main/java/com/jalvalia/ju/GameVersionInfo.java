/*
 * Fixed game settings, exposed through static getters. Every value is a compile-time constant, so
 * changing one needs a rebuild.
 */
package com.jalvalia.ju;

/**
 * The game's settings, read by GameGlobalVar and GTNativeInterface.
 */
public class GameVersionInfo
{
	private static final String GAME_NAME = "XSM";
	/** Folder of the game's resources, under assets/ in the APK and on external storage. */
	private static final String RES_NAME = "xsm";
	/**
	 * Kept as a string and handed out unchanged by getResVersionCode.
	 */
	private static final String RES_VERSION_CODE = "1";
	/** Byte total of the files under assets/RES_NAME; the startup screen divides by it. */
	private static final long RES_SIZE = 70;
	/** Matches the manifest's versionName. */
	private static final String GAME_VERSION = "1.0";
	/**
	 * The sign-in and payment platforms are named separately, and here they differ.
	 */
	private static final String LOGIN_PLATFORM = "sdk";
	private static final String PAY_PLATFORM = "xsm";
	/** The game server handed to the engine. */
	private static final String SERVER_IP = "127.0.0.1";
	private static final int PLATFORM_FLAG = 1;

	public static String getGameName()
	{
		return GAME_NAME;
	}

	public static String getResName()
	{
		return RES_NAME;
	}

	public static String getResVersionCode()
	{
		return RES_VERSION_CODE;
	}

	public static long getResSize()
	{
		return RES_SIZE;
	}

	public static String getGameVersion()
	{
		return GAME_VERSION;
	}

	public static String getLoginPlatform()
	{
		return LOGIN_PLATFORM;
	}

	public static String getPayPlatform()
	{
		return PAY_PLATFORM;
	}

	public static String getServerIp()
	{
		return SERVER_IP;
	}

	public static int getPlatformFlag()
	{
		return PLATFORM_FLAG;
	}
}

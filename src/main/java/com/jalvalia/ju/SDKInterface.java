/*
 * One shared instance forwards login, logout, payment, version check, role info and page openings
 * to SignInPayPlatform, and turns the results into native callbacks on the GL thread. init must
 * run first: every method reads the activity, view or native interface it stores, and these are
 * null before init.
 */
package com.jalvalia.ju;

import android.content.Context;

import com.crystal.geart3d.GTActivity;
import com.crystal.geart3d.GTGLSurfaceView;
import com.crystal.geart3d.GTNativeInterface;

import platform.SignInPayPlatform;

/**
 * Bridge to the sign-in and billing platform. The platform's answers reach the engine on the GL
 * thread, through the view's queueEvent.
 */
public class SDKInterface
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final SDKInterface sInstance = new SDKInterface();

	private GTActivity mActivity;
	private GTGLSurfaceView mView;
	private GTNativeInterface mNativeInterface;

	public static SDKInterface getInstance()
	{
		return sInstance;
	}

	/** Learns the running game screen; GTActivityHandler's constructor calls it. */
	public void init(GTActivity activity, GTGLSurfaceView view, GTNativeInterface nativeInterface)
	{
		mActivity = activity;
		mView = view;
		mNativeInterface = nativeInterface;
	}

	public void exitGame()
	{
		GTActivity.ShowExitCommitDialog(mActivity);
	}

	public void login()
	{
		// The platform's result comes back before anything is stored; the uid and name go into
		// GTActivity's static fields before the engine hears of the login.
		final SignInPayPlatform.Account account = SignInPayPlatform.login(mActivity);
		GTActivity.strUid = account.uid;
		GTActivity.strNikeName = account.name;
		mView.queueEvent(new Runnable() {
			public void run() {
				mNativeInterface.nativeLoginCallback(account.name, account.token);
			}
		});
	}

	public void logout()
	{
		// Only a successful logout clears the stored account and tells the engine; a refused one
		// changes nothing.
		if (SignInPayPlatform.logout())
		{
			GTActivity.strUid = null;
			GTActivity.strNikeName = null;
			mView.queueEvent(new Runnable() {
				public void run() {
					mNativeInterface.nativeLogoutFromUserCent();
				}
			});
		}
	}

	/** Only a paid answer reaches the engine. */
	public void pay(int money, final String orderId)
	{
		final int paid = SignInPayPlatform.pay(money, orderId);
		// A result of 0 or below queues nothing.
		if (paid > 0)
		{
			mView.queueEvent(new Runnable() {
				public void run() {
					mNativeInterface.nativePayCallback(orderId, paid);
				}
			});
		}
	}

	public void checkVersion()
	{
		// From here the engine hears only the no-update case; when a newer version exists, nothing
		// is queued.
		if (!SignInPayPlatform.hasNewerVersion())
		{
			mView.queueEvent(new Runnable() {
				public void run() {
					mNativeInterface.nativeNdNoUpdate();
				}
			});
		}
	}

	public void postRoleInfo(int flag, int serverId, int roleLv, int roleMoney, String roleId, String roleName,
			String serverName)
	{
		SignInPayPlatform.postRoleInfo(flag, serverId, roleLv, roleMoney, roleId, roleName, serverName);
	}

	public void openUserCenter()
	{
		SignInPayPlatform.openPage(mActivity, "usercenter");
	}

	public void openFurom()
	{
		SignInPayPlatform.openPage(mActivity, "forum");
	}

	public void openOnLineService(Context context)
	{
		// Uses the caller's context, unlike openUserCenter and openFurom, which use the stored
		// activity.
		SignInPayPlatform.openPage(context, "service");
	}

	public void openStrategy(Context context)
	{
		SignInPayPlatform.openPage(context, "strategy");
	}
}

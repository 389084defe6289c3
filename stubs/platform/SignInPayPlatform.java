/*
 * Stand-in for the sign-in and billing platform, an outside service that is not rebuilt here.
 * It gives SDKInterface the calls it makes: sign-in answers a guest account made for this device,
 * sign-out answers done, billing answers unpaid unless a test has set it to answer paid, the
 * version check answers that there is no newer version, and pages and role info are only logged.
 */
package platform;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class SignInPayPlatform
{
	private static final String TAG = "SignInPayPlatform";

	public static final class Account
	{
		public final String uid;
		public final String name;
		public final String token;

		Account(String uid, String name, String token)
		{
			this.uid = uid;
			this.name = name;
			this.token = token;
		}
	}

	private static String sDeviceUid;
	private static boolean sAnswersPaid = false;

	private SignInPayPlatform()
	{
	}

	/** Billing answers unpaid until a test's own call sets this. */
	public static void setAnswersPaid(boolean paid)
	{
		sAnswersPaid = paid;
	}

	public static synchronized Account login(Context context)
	{
		if (sDeviceUid == null)
		{
			sDeviceUid = Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 16);
		}
		Log.i(TAG, "login uid=" + sDeviceUid);
		return new Account(sDeviceUid, "guest" + sDeviceUid.substring(0, 6), UUID.randomUUID().toString());
	}

	/** @return true once signed out */
	public static boolean logout()
	{
		Log.i(TAG, "logout");
		return true;
	}

	/** @return the amount paid: money when answering paid, else 0 */
	public static int pay(int money, String orderId)
	{
		Log.i(TAG, "pay " + money + " for " + orderId + (sAnswersPaid ? ": paid" : ": unpaid"));
		return sAnswersPaid ? money : 0;
	}

	public static boolean hasNewerVersion()
	{
		return false;
	}

	public static void openPage(Context context, String page)
	{
		Log.i(TAG, "open page " + page);
	}

	public static void postRoleInfo(int flag, int serverId, int roleLv, int roleMoney, String roleId,
			String roleName, String serverName)
	{
		Log.i(TAG, "role info flag=" + flag + " server=" + serverId + "/" + serverName + " role=" + roleId + "/"
				+ roleName + " lv=" + roleLv + " money=" + roleMoney);
	}
}

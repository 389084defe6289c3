/*
 * Calls the engine-facing sign-in, payment, version and update-notice methods and checks, through
 * engine(), which callbacks reach the engine. The answers come from SignInPayPlatform: a guest
 * account, unpaid unless setAnswersPaid(true), and no newer version. Its paid flag is static, so
 * it is reset after each test.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.melvarex.UpdaterGlobalVar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import platform.SignInPayPlatform;

/** Sign-in, payment, the version check and the update notice, from the engine's calls. */
public class PlatformTest extends GameTestBase {
	@After
	public void unpaid() {
		SignInPayPlatform.setAnswersPaid(false);
	}

	@Test
	public void loginHandsTheAccountToTheEngineAndLogoutClearsIt() throws Exception {
		nativeInterface.login();
		String login = engine().get(0);
		// The nickname is checked to contain the first six characters of the uid.
		assertTrue(login, login.startsWith("nativeLoginCallback(" + GTActivity.strNikeName + ", "));
		assertTrue(GTActivity.strNikeName.contains(GTActivity.strUid.substring(0, 6)));
		nativeInterface.logout();
		assertEquals("nativeLogoutFromUserCent()", engine().get(1));
		assertNull(GTActivity.strUid);
	}

	@Test
	public void onlyAPaidAnswerReachesTheEngine() throws Exception {
		// Billing answers unpaid by default, so no callback is logged.
		nativeInterface.pay(6, "order-1");
		assertEquals(Collections.emptyList(), engine());
		SignInPayPlatform.setAnswersPaid(true);
		nativeInterface.PayInDownJoyWindow(6.0f, "order-2");
		// The float amount 6.0f comes back to the engine as 6.
		assertEquals(Arrays.asList("nativePayCallback(order-2, 6)"), engine());
	}

	@Test
	public void versionCheckWithNoNewerVersionTellsTheEngine() throws Exception {
		nativeInterface.PlatfromCheckVersion();
		assertEquals(Arrays.asList("nativeNdNoUpdate()"), engine());
	}

	@Test
	public void updateNoticeAnswerReachesTheEngine() throws Exception {
		nativeInterface.requestUpdateNotice();
		idle();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(UpdaterGlobalVar.TISHI1_NAME, shadowOf(notice).getMessage());
		// The positive answer is passed to the engine as 1.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("nativeUpdateNoticeCallback(1)"), engine());
	}
}

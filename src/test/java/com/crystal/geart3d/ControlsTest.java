/*
 * Drives GTActivityHandler through the native interface's entry points, runs the queued UI
 * messages with idle(), and checks the resulting views and the native calls listed by engine().
 * Messages sent before one idle() are handled in order, so later calls in a test act on views made
 * by earlier ones.
 */
package com.crystal.geart3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import com.jalvalia.xsm.GameGlobalVar;
import com.jalvalia.xsm.TpEditText;
import com.jalvalia.xsm.TpInputContext;
import com.jalvalia.xsm.uc.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

/** The engine's on-screen controls, laid over the GL view by GTActivityHandler. */
public class ControlsTest extends GameTestBase {
	private RelativeLayout layout() throws Exception {
		// mLayout is private in the handler, so it is read by reflection.
		return (RelativeLayout) field(game, "mLayout");
	}

	private View lastChild() throws Exception {
		// New views are added at the end, so the last child is the latest one.
		return layout().getChildAt(layout().getChildCount() - 1);
	}

	@Test
	public void alertShowsItsStrings() {
		nativeInterface.PlatformAPIPopAlertView(new String[] {"Title", "Message", "OK"});
		idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Title", shadowOf(alert).getTitle());
		assertEquals("Message", shadowOf(alert).getMessage());
		assertEquals("OK", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
	}

	@Test
	public void textFieldIsCreatedFilledAndReadBack() throws Exception {
		nativeInterface.GETextFieldCreate(7, 10, 20, 200, 40, 0, 0, 0);
		// Three calls are queued before one idle(), so the text and focus land on the field just
		// created.
		nativeInterface.GETextFieldSetText(7, "typed");
		nativeInterface.GETextFieldEdit(7, true);
		idle();
		// These getters read the field directly, without sending a message.
		assertEquals("typed", nativeInterface.GETextFieldGetText(7));
		assertTrue(nativeInterface.GETextFieldIsEditing(7));
		nativeInterface.GETextFieldEdit(7, false);
		idle();
		assertFalse(nativeInterface.GETextFieldIsEditing(7));
		nativeInterface.GETextFieldRelease(7);
		idle();
		assertFalse(lastChild() instanceof TpEditText);
	}

	@Test
	public void textFieldTakesTheEnginesRectAlignmentColoursAndSecureEntry() throws Exception {
		nativeInterface.GETextFieldCreate(1, false);
		// 5.5 truncates to a left margin of 5, as asserted below.
		nativeInterface.GETextFieldSetRect(1, 5.5f, 6f, 100f, 30f);
		// RGBA 0xFF000080 must come out as ARGB 0x80FF0000, with alpha 0x80 moved to the top byte.
		nativeInterface.GETextFieldSetTextColor(1, 0xFF000080);
		// 0x00FF00FF becomes 0xFF00FF00, which equals Color.GREEN.
		nativeInterface.GETextFieldSetBackgroundColor(1, 0x00FF00FF);
		nativeInterface.GETextFieldSetSecureTextEntry(1, true);
		// The last argument is the alignment: 0x4 centres the text and 0x2 right-aligns it.
		nativeInterface.GETextFieldCreate(2, 0, 0, 50, 20, 0, 0, 0x4);
		nativeInterface.GETextFieldCreate(3, 0, 0, 50, 20, 0, 0, 0x2);
		// Moves field 3 while keeping its 50 by 20 size.
		nativeInterface.GETextFieldSetPosition(3, 30, 40);
		idle();
		RelativeLayout layout = layout();
		// The three fields sit at children 1 to 3, in creation order.
		TpEditText first = (TpEditText) layout.getChildAt(1);
		RelativeLayout.LayoutParams rect = (RelativeLayout.LayoutParams) first.getLayoutParams();
		assertEquals(Arrays.asList(5, 6, 100, 30), Arrays.asList(rect.leftMargin, rect.topMargin, rect.width, rect.height));
		assertEquals(0x80FF0000, first.getCurrentTextColor());
		assertEquals(Color.GREEN, ((ColorDrawable) first.getBackground()).getColor());
		assertTrue(first.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(Gravity.CENTER_HORIZONTAL, ((EditText) layout.getChildAt(2)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		EditText third = (EditText) layout.getChildAt(3);
		assertEquals(Gravity.RIGHT, third.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		rect = (RelativeLayout.LayoutParams) third.getLayoutParams();
		assertEquals(Arrays.asList(30, 40, 50, 20), Arrays.asList(rect.leftMargin, rect.topMargin, rect.width, rect.height));
	}

	@Test
	public void canCreateOnceTheUiThreadHasAnswered() {
		// Before idle() the CAN_CREATE message is still queued; handling it flips the answer.
		assertFalse(nativeInterface.GETextFieldCanCreate());
		idle();
		assertTrue(nativeInterface.GETextFieldCanCreate());
	}

	@Test
	public void pickerIsCreatedSelectedAndReadBack() throws Exception {
		nativeInterface.GEPickerViewCreate(3, new String[][] {{"a", "b", "c"}, {"x", "y"}}, "Done");
		// Selects row 2 of the first column, "c"; the second column, with two rows, gets a maximum
		// of 1.
		nativeInterface.GEPickerViewSelect(3, 2);
		idle();
		assertEquals(2, nativeInterface.GEPickerViewSelected(3));
		LinearLayout picker = (LinearLayout) lastChild();
		assertEquals(1, ((NumberPicker) picker.getChildAt(1)).getMaxValue());
		Button done = (Button) picker.getChildAt(2);
		assertEquals("Done", done.getText());
		// The click hides the picker with GONE, without a message through the handler.
		done.performClick();
		assertEquals(View.GONE, picker.getVisibility());
	}

	@Test
	public void webViewLoadsItsUrlOneAtATime() throws Exception {
		nativeInterface.CreateWebView("http://127.0.0.1/page", 0, 0, 100, 80);
		idle();
		WebView web = (WebView) lastChild();
		assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
		// Create and hide are queued together; the hide runs after the new view exists, so the new
		// one goes invisible.
		nativeInterface.CreateNotifyWebView(0, 0, 100, 80, 3, 12);
		nativeInterface.HideWebView();
		idle();
		WebView notify = (WebView) lastChild();
		// The first web view was detached when the second was made.
		assertEquals(null, web.getParent());
		assertEquals(GameGlobalVar.NOTIFY_URL + "3&serverNum=12", shadowOf(notify).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, notify.getVisibility());
		nativeInterface.ReleaseWebView();
		idle();
		assertEquals(null, notify.getParent());
	}

	/** Opens the input window, types into it and presses one key, down and up, as a keyboard sends it. */
	private void typeAndPress(boolean mulLine, int pointer, int key) throws Exception {
		// The pointer, given last, comes back as the last argument of nativeInputCallback.
		nativeInterface.ShowInputWindow("", 12, mulLine, pointer);
		idle();
		((EditText) field(TpInputContext.GetInstance(), "m_editHideView")).setText("lantern");
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		drainGl();
	}

	@Test
	public void inputWindowHandsItsTextToTheEngineOnceOrCloses() throws Exception {
		nativeInterface.ShowInputWindow("hello", 20, false, 99);
		idle();
		View input = game.findViewById(R.id.editText1);
		assertEquals("hello", ((EditText) input).getText().toString());
		// button1 hands the text back with true and hides the window's panel.
		game.findViewById(R.id.button1).performClick();
		assertEquals(Arrays.asList("nativeInputCallback(hello, true, 99)"), engine());
		assertEquals(View.INVISIBLE, ((View) input.getParent()).getVisibility());

		// One ENTER in a multi-line and in a single-line window, one BACK: each hands its text once.
		typeAndPress(true, 7302, KeyEvent.KEYCODE_ENTER);
		typeAndPress(false, 7303, KeyEvent.KEYCODE_ENTER);
		typeAndPress(false, 7304, KeyEvent.KEYCODE_BACK);
		// Each key hands the typed text back once, with its pointer; only the multi-line ENTER
		// reports false.
		assertEquals(Arrays.asList("nativeInputCallback(hello, true, 99)", "nativeInputCallback(lantern, false, 7302)",
				"nativeInputCallback(lantern, true, 7303)", "nativeInputCallback(lantern, true, 7304)"), engine());
		// Afterwards the input is closed and its dialog dismissed.
		assertFalse(TpInputContext.getbInputOpen());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		nativeInterface.ShowInputWindow("other", 20, true, 98);
		idle();
		assertTrue(TpInputContext.getbInputOpen());
		// GTActivity's own back, reached when the edit box lacks focus: closes the input, with no callback.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(4, engine().size());
		assertFalse(TpInputContext.getbInputOpen());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void clipboardTextReachesTheEngine() throws Exception {
		nativeInterface.SetCopyContent("invite-42");
		nativeInterface.GetCopyContent();
		// The clipboard text must reach the engine unchanged.
		assertEquals(Arrays.asList("nativeGetCopycontent(invite-42)"), engine());
	}
}

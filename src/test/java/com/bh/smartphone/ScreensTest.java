/*
 * Drives the settings, history, product and contact screens from the main menu that each test
 * starts on. Each test clicks buttons, then checks dialog messages, values held on host.app, the
 * intents sent out and rows stored in the database. JUnit makes a new instance for every test
 * method, so the host and menu fields are built again for each test, and tearDown closes the host
 * after it. Saved settings are checked three ways: in the settings screen, in what a newly built
 * main menu loads, and in what the history screen shows.
 */
package com.bh.smartphone;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication.Wrapper;

/** Settings, history, the product page and contact, each opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	Host host = new Host(BluetoothDevice.BOND_BONDED);
	main_menu menu = host.startToMainMenu();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * Finds the view with the given id and casts it to a Spinner, so the settings test can pick
	 * list positions by index.
	 */
	static Spinner spinner(setting_display settings, int intID) {
		return (Spinner) settings.findViewById(intID);
	}

	@Test
	public void settingsAreSavedLoadedAgainAndTheirUnitShowsInTheHistory() {
		menu.findViewById(R.id.btnSetting).performClick();
		setting_display settings = host.next(setting_display.class);
		EditText editCount = (EditText) settings.findViewById(R.id.editWeeksCount);
		// Nothing has been saved yet, so the field shows a weeks count of 12.
		assertEquals("12", editCount.getText().toString());
		// Each bad input is rejected with its own message: an empty field gets can_not_null and a
		// zero gets unvailable_input. The stored weeks count stays 12 after both.
		for (String strCount : new String[]{"", "0"}) {
			editCount.setText(strCount);
			settings.findViewById(R.id.btnSave).performClick();
			assertEquals(settings.getString(strCount.isEmpty() ? R.string.can_not_null : R.string.unvailable_input), Host.dialogMessage());
			assertEquals(12, host.app.intWeeksCount);
		}
		// The asserts below show how positions map to saved values: wheel size position 3 saves
		// 2075, distance unit 1 gives the mile/h speed unit, and capacity 2 saves 10.
		spinner(settings, R.id.spinnerWheelSize).setSelection(3);
		spinner(settings, R.id.spinnerDistanceUnit).setSelection(1);
		spinner(settings, R.id.spinnerCapacity).setSelection(2);
		editCount.setText("6");
		settings.findViewById(R.id.btnSave).performClick();
		assertEquals(settings.getString(R.string.setting_save_sucess), Host.dialogMessage());
		assertEquals(2075, host.app.intWheelSize);
		assertEquals(10f, host.app.floatBatteryCapacity, 0f);
		assertEquals("mile/h", host.app.strSpeedUnit);

		// Default puts the fields back to wheel size 0, capacity 4 and count 12 but saves nothing,
		// so the stored count is still 6.
		settings.findViewById(R.id.btnDefault).performClick();
		assertEquals(0, spinner(settings, R.id.spinnerWheelSize).getSelectedItemPosition());
		assertEquals(4, spinner(settings, R.id.spinnerCapacity).getSelectedItemPosition());
		assertEquals("12", editCount.getText().toString());
		assertEquals(6, host.app.intWeeksCount);
		settings.findViewById(R.id.btnBTPassword).performClick();
		assertEquals(bt_password_display.class.getName(), host.nextIntent().getComponent().getClassName());

		// Clearing two values and then building a new main menu shows that its setup reads the
		// saved settings back: 2075, 6, unit 1 and capacity index 2.
		host.app.intWheelSize = 0;
		host.app.intDistanceUnitID = 0;
		Robolectric.buildActivity(main_menu.class).setup();
		assertEquals(2075, host.app.intWheelSize);
		assertEquals(6, host.app.intWeeksCount);
		assertEquals(1, host.app.intDistanceUnitID);
		assertEquals(2, host.app.intBatteryCapacityIndex);

		// The mile unit is saved, so a total of 10 km shows as 6.2: 10 times about 0.621, rounded
		// to one decimal.
		host.app.floatTotalDistance = 10;
		menu.findViewById(R.id.btnMyHistory).performClick();
		info_display history = host.next(info_display.class);
		assertEquals("6.2  ( mile )", Host.text(history, R.id.textTotalDistance));
	}

	@Test
	public void historyFollowsTheRideEachSecondStartsANewTripAndSendsItsFigures() {
		host.app.floatTotalDistance = 42.5f;
		host.app.floatTripDistance = 3.5f;
		// 3725 s is 1 h, 2 min and 5 s, which shows below as 01'02'05.
		host.app.intTripTime = 3725;
		menu.findViewById(R.id.btnMyHistory).performClick();
		info_display history = host.next(info_display.class);
		assertEquals("42.5  ( km )", Host.text(history, R.id.textTotalDistance));
		assertEquals("01'02'05  ( hh'mm'ss )", Host.text(history, R.id.textTripTime));
		// Nothing tells the screen about this change, so the wait passes only once its own refresh
		// has read the new trip distance.
		host.app.floatTripDistance = 4.0f;
		Host.waitFor("the refresh", () -> Host.text(history, R.id.textTripDistance).equals("4.0  ( km )"));

		// Send opens a chooser that wraps a mail intent, and the mail text holds the trip figures
		// as the screen shows them.
		history.findViewById(R.id.btnSendData).performClick();
		Intent intentChooser = host.nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, intentChooser.getAction());
		Intent intentMail = intentChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", intentMail.getType());
		assertTrue(intentMail.getStringExtra(Intent.EXTRA_TEXT).contains("Trip distance : 4.0  ( km )\n"));

		// New trip asks first. After the positive button the trip distance resets to 0.0, and the
		// finished 4.0 trip is found as a row in tblHistory.
		history.findViewById(R.id.btnNewTrip).performClick();
		host.doClickDialog(BUTTON_POSITIVE);
		Host.waitFor("the new trip", () -> Host.text(history, R.id.textTripDistance).equals("0.0  ( km )"));
		try (Cursor cursor = host.app.sqlDB.rawQuery("SELECT floatTripDistance FROM tblHistory", null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(4.0f, cursor.getFloat(0), 0f);
		}
	}

	@Test
	public void screensLetGoOfTheirReceiverAndRefreshWhenAndroidDestroysThemWithoutFinish() {
		// For each screen, setup must register at least one more receiver. Destroying the screen
		// without finish must then leave only receivers that were registered before it.
		for (Class<? extends Activity> cls : Arrays.asList(main.class, BTDeviceList.class, main_menu.class, manual_display.class, error_display.class, debug_view.class)) {
			List<Wrapper> before = shadowOf(host.app).getRegisteredReceivers();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			assertTrue(shadowOf(host.app).getRegisteredReceivers().size() > before.size());
			screen.pause().stop().destroy();
			assertTrue(cls.getName(), before.containsAll(shadowOf(host.app).getRegisteredReceivers()));
		}
		// Destroying the history screen the same way must set its boolExit flag.
		ActivityController<info_display> history = Robolectric.buildActivity(info_display.class).setup();
		history.pause().stop().destroy();
		assertTrue(history.get().boolExit);
	}

	@Test
	public void productPageLoadsWithJavaScript() {
		menu.findViewById(R.id.btnEmotionProduct).performClick();
		emotion_product_display product = host.next(emotion_product_display.class);
		WebView webView = (WebView) product.findViewById(R.id.webViewProduct);
		// The product page needs JavaScript turned on in its WebView, and the page it loads is
		// checked as the last loaded URL.
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals("http://www.product-site.example", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void contactSendsTheTextToTheSupportAddress() {
		menu.findViewById(R.id.btnContact).performClick();
		contact_display contact = host.next(contact_display.class);
		((EditText) contact.findViewById(R.id.editMailInfo)).setText("The light stays off.");
		contact.findViewById(R.id.btnSend).performClick();
		Intent intentMail = host.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail goes to exactly one recipient, and its text is the typed message unchanged.
		assertArrayEquals(new String[]{"support@company.example"}, intentMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("The light stays off.", intentMail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
	}
}

/*
 * Runs the app end to end under Robolectric against a BikeController on the socket. Each test
 * walks through Host to the main menu, then checks one of three things: the periodic command and
 * its readings, the password change from its checks to the removed bond and exit, or the debug
 * screen. The @After close stops the app's threads so that none carries into the next test.
 */
package com.bh.smartphone;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.widget.EditText;

import bike.BikeController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The live link with the bike stand-in, the password screen and the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	Host host = new Host(BluetoothDevice.BOND_BONDED);

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void theLinkSendsTheCommandEvery200msTurnsTheBikesFramesIntoReadingsAndReconnectsOnError() throws Exception {
		host.bike.intVoltage = 34;
		host.bike.intCurrent = 25;
		host.bike.intSpeed = 52;
		host.startToMainMenu();
		host.attachBike();
		host.app.intManualLevel = 42;
		host.link.boolLight = true;
		Host.waitFor("the command and the readings", () -> host.bike.intLevel == 42 && host.bike.boolLight && host.link.floatSpeed > 0);
		// The bike sends raw 34, 25 and 52; the link is expected to turn these into 9.0 V, 15.08 A
		// and 24.90 km/h.
		assertEquals(9.0f, host.link.floatVoltage, 0.01f);
		assertEquals(15.08f, host.link.floatCurrent, 0.01f);
		assertEquals(24.90f, host.link.floatSpeed, 0.01f);
		int intCount = host.bike.intCommandCount;
		// About five commands should arrive in one second, one per 200 ms, with one either way
		// allowed for timing.
		Thread.sleep(1000);
		assertEquals(5, host.bike.intCommandCount - intCount, 1);

		BluetoothSocket socket = host.link.btSocket;
		// Stopping the bike breaks the socket, and the link must open a new one by itself and
		// reach status 2 with a process thread. A new BikeController is attached because the old
		// one is stopped.
		host.bike.doStop();
		Host.waitFor("a new link", () -> host.link.btSocket != socket && host.link.intBTStatus == 2 && host.link.selfBTProcessThread != null);
		host.bike = new BikeController();
		host.bike.intSpeed = 52;
		host.attachBike();
		Host.waitFor("readings again", () -> host.link.floatSpeed > 0);
	}

	@Test
	public void aNewPasswordIsSentUntilTheBikeSaysOkThenTheBondIsRemovedAndTheAppExits() {
		shadowOf(host.device).setCreatedBond(true);
		main_menu menu = host.startToMainMenu();
		host.attachBike();
		menu.findViewById(R.id.btnSetting).performClick();
		host.next(setting_display.class).findViewById(R.id.btnBTPassword).performClick();
		bt_password_display screen = host.next(bt_password_display.class);
		EditText editInput = (EditText) screen.findViewById(R.id.editInputPassword);
		EditText editConfirm = (EditText) screen.findViewById(R.id.editConfirmPassword);
		// A three-digit password and two entries that differ are both refused with the same
		// dialog, and the link keeps sending command 12.
		for (String[] strPair : new String[][]{{"123", "123"}, {"1234", "1235"}}) {
			editInput.setText(strPair[0]);
			editConfirm.setText(strPair[1]);
			screen.findViewById(R.id.btnSave).performClick();
			assertEquals(screen.getString(R.string.password_invalid_input), Host.dialogMessage());
			assertEquals(12, host.link.intBTProcessCommandID);
		}
		screen.findViewById(R.id.btnDefault).performClick();
		assertEquals("1234", editConfirm.getText().toString());
		// With the bike silent, the screen should show setting_save_false once the sends run out,
		// and the link returns to command 12.
		host.bike.boolAnswer = false;
		screen.findViewById(R.id.btnSave).performClick();
		Host.waitFor("six sends without an answer", () -> Host.dialogMessage().equals(screen.getString(R.string.setting_save_false)));
		assertEquals(12, host.link.intBTProcessCommandID);
		host.bike.boolAnswer = true;

		editInput.setText("4321");
		editConfirm.setText("4321");
		screen.findViewById(R.id.btnSave).performClick();
		// A valid pair first shows the saving dialog. The bike's OK then removes the bond and
		// drops the process thread before the success dialog asks to exit.
		assertEquals(screen.getString(R.string.save_device_setting), Host.dialogMessage());
		Host.waitFor("the bike's OK", () -> Host.dialogMessage().equals(screen.getString(R.string.setting_save_sucess_exit)));
		assertEquals("4321", host.bike.strPassword);
		assertEquals(BluetoothDevice.BOND_NONE, host.device.getBondState());
		assertNull(host.link.selfBTProcessThread);
		host.doClickDialog(BUTTON_POSITIVE);
		assertTrue(host.app.boolExitSystem);
		assertTrue(screen.isFinishing());

		// With the link down the screen says the bike is not found.
		screen.findViewById(R.id.btnSave).performClick();
		assertEquals(screen.getString(R.string.bt_no_found), Host.dialogMessage());
	}

	@Test
	public void debugScreenFromTheMenuShowsTheTrafficHoldsAndResetsTheHistory() {
		main_menu menu = host.startToMainMenu();
		host.attachBike();
		// onCreateOptionsMenu is run into a RoboMenu to check that the debug item is offered
		// before it is clicked.
		RoboMenu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		assertNotNull(options.findItem(R.id.menuItemDebug));
		shadowOf(menu).clickMenuItem(R.id.menuItemDebug);
		debug_view debug = host.next(debug_view.class);
		int intStart = host.link.selfBTProcessThread.intReceiveCMDIndex;
		assertEquals("Connected : " + Host.BIKE_NAME, Host.text(debug, R.id.textBTStatus));
		Host.waitFor("the traffic", () -> Host.text(debug, R.id.textReceive).contains("@01D000000000000"));
		assertTrue(Host.text(debug, R.id.textSendStatus).startsWith("Send Msg Count: "));
		assertTrue(Host.text(debug, R.id.textSendInfo).startsWith("@01C0900"));
		// The count is read from the 20th character of the status text on. Once well over 20 new
		// frames have come in, the receive view must still hold fewer than 20 lines.
		Host.waitFor("more than 20 received", () -> Integer.parseInt(Host.text(debug, R.id.textReceiveStatus).substring(19)) > intStart + 22);
		assertTrue(Host.text(debug, R.id.textReceive).split("\n").length < 20);

		// button2 toggles hold: while it is held, frames keep reaching the process thread but the
		// status text stays frozen.
		debug.findViewById(R.id.button2).performClick();
		assertEquals("Unhold", Host.text(debug, R.id.button2));
		String strHeld = Host.text(debug, R.id.textReceiveStatus);
		int intHeld = host.link.selfBTProcessThread.intReceiveCMDIndex;
		Host.waitFor("more traffic", () -> host.link.selfBTProcessThread.intReceiveCMDIndex > intHeld + 3);
		assertEquals(strHeld, Host.text(debug, R.id.textReceiveStatus));

		// Non-zero figures show that the reset clears the app's values as well as the tblHistory
		// row.
		host.app.floatTotalDistance = 12.5f;
		host.app.intTripTime = 30;
		debug.findViewById(R.id.btnResetDB).performClick();
		try (Cursor cursor = host.app.sqlDB.rawQuery("SELECT floatTotalDistance, intTripTime FROM tblHistory", null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(0f, cursor.getFloat(0), 0f);
			assertEquals(0, cursor.getInt(1));
		}
		assertEquals(0f, host.app.floatTotalDistance, 0f);
	}
}

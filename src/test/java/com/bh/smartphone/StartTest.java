/*
 * Runs the app from its first screen to the main menu and out again. Bluetooth is turned on, the
 * device list shows and pairs devices, and a tapped device is connected through host.link. Back on
 * the main menu asks before it ends the app. Screens are built with Robolectric and activity
 * results are delivered by hand, so each test decides when every step happens, and waits poll for
 * work done off the test thread.
 */
package com.bh.smartphone;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Start, device list, pairing and connecting, the main menu and the exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Each test builds its own Host, because some tests first change Robolectric's Bluetooth
	 * shadow, which must happen before the host exists.
	 */
	Host host;

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void startTurnsBluetoothOnAndGoesThroughTheDeviceListToTheMainMenu() {
		host = new Host(BluetoothDevice.BOND_BONDED);
		// The adapter starts off and is only on once startToMainMenu has run.
		assertFalse(host.adapter.isEnabled());
		main_menu menu = host.startToMainMenu();
		assertTrue(host.adapter.isEnabled());
		host.attachBike();
		assertEquals("Connected : " + Host.BIKE_NAME, Host.text(menu, R.id.textDeviceInfo));
	}

	@Test
	public void withoutBluetoothTheStartSaysSoThenOpensTheMainMenu() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		host = new Host(BluetoothDevice.BOND_BONDED);
		main start = Robolectric.buildActivity(main.class).setup().get();
		// With no Bluetooth on the phone, the link status becomes 5 and a dialog shows
		// bt_no_found.
		assertEquals(5, host.link.intBTStatus);
		assertEquals(start.getString(R.string.bt_no_found), Host.dialogMessage());
		// An exit of the app would throw here.
		Host.trapExit();
		// The positive button opens the main menu instead of ending the app, which trapExit would
		// turn into a throw.
		host.doClickDialog(BUTTON_POSITIVE);
		host.next(main_menu.class);
	}

	@Test
	public void deviceListShowsPairedThenFoundDevicesByNameOnceAndATapConnects() {
		host = new Host(BluetoothDevice.BOND_BONDED);
		Robolectric.buildActivity(main.class).setup();
		BTDeviceList list = host.next(BTDeviceList.class);
		assertTrue(host.adapter.isDiscovering());
		// Two distinct devices share one name, the paired bike is found again and one device has
		// no name. The list should hold three rows: the paired bike first, the shared name once,
		// and the nameless device by its address.
		for (String strAddress : new String[]{"00:11:22:33:44:66", "00:11:22:33:44:77"}) {
			BluetoothDevice found = host.adapter.getRemoteDevice(strAddress);
			shadowOf(found).setName("Other bike");
			list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host.device));
		BluetoothDevice nameless = host.adapter.getRemoteDevice("00:11:22:33:44:88");
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nameless));
		host.adapter.cancelDiscovery();
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The broadcasts are handled asynchronously, and the list starts discovery again after the
		// finished broadcast, so waiting for discovery to run again means they have been handled.
		Host.waitFor("the broadcasts", () -> host.adapter.isDiscovering());
		ListView listView = (ListView) list.findViewById(R.id.listDevicesName);
		assertEquals(3, listView.getCount());
		assertEquals(Host.BIKE_NAME, listView.getItemAtPosition(0));
		assertEquals("Other bike", listView.getItemAtPosition(1));
		assertEquals("00:11:22:33:44:88", listView.getItemAtPosition(2));

		// Tapping the first row stores the bike's address and name on the link, returns RESULT_OK
		// and finishes the list. A connection then comes up with status 2 and a socket.
		listView.performItemClick(listView, 0, 0);
		assertEquals(Host.BIKE_ADDRESS, host.link.strBTAddress);
		assertEquals(Host.BIKE_NAME, host.link.strBTName);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
		Host.waitFor("the connection", () -> host.link.intBTStatus == 2 && host.link.btSocket != null);
	}

	@Test
	public void anUnpairedBikeIsPairedThenConnectedWithProgressOnTheScreenInFront() {
		// The bike starts unpaired, and setCreatedBond(true) makes the bond request succeed, so
		// the tap below leaves it bonded.
		host = new Host(BluetoothDevice.BOND_NONE);
		shadowOf(host.device).setCreatedBond(true);
		main start = Robolectric.buildActivity(main.class).setup().get();
		Intent intentList = host.nextIntent();
		BTDeviceList list = Robolectric.buildActivity(BTDeviceList.class, intentList).setup().get();
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, host.device));
		Host.waitFor("the bike in the list", () -> ((ListView) list.findViewById(R.id.listDevicesName)).getCount() == 1);
		((ListView) list.findViewById(R.id.listDevicesName)).performItemClick(null, 0, 0);
		assertEquals(BluetoothDevice.BOND_BONDED, host.device.getBondState());
		// The main menu opens with status 0, not yet connected. The bond state broadcast sent to
		// the menu is what starts the connect, and it shows on the screen in front.
		shadowOf(start).receiveResult(intentList, Activity.RESULT_OK, null);
		main_menu menu = host.next(main_menu.class);
		assertEquals(0, host.link.intBTStatus);

		menu.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, host.device));
		Host.waitFor("connected on the main menu", () -> Host.text(menu, R.id.textDeviceInfo).equals("Connected : " + Host.BIKE_NAME));
	}

	/** An adapter that enable() does not turn on at once; the test turns it on later, as a phone does. */
	@Implements(BluetoothAdapter.class)
	public static class ShadowSlowAdapter extends ShadowBluetoothAdapter {
		/**
		 * Reports success without changing the adapter's state, so Bluetooth stays off until the
		 * test calls setState.
		 */
		@Implementation
		protected boolean enable() {
			return true;
		}
	}

	@Test
	@Config(shadows = ShadowSlowAdapter.class)
	public void theConnectWaitsForBluetoothToComeOn() throws Exception {
		host = new Host(BluetoothDevice.BOND_BONDED);
		// This test opens the device list directly, not through the start screen, and gives the
		// link the adapter here.
		host.link.btAdapter = host.adapter;
		BTDeviceList list = Robolectric.buildActivity(BTDeviceList.class).setup().get();
		((ListView) list.findViewById(R.id.listDevicesName)).performItemClick(null, 0, 0);
		Thread.sleep(1000);  //longer than four tries 100 ms apart
		// The adapter comes on only after more than four tries would have passed, and the
		// connection must still come up.
		shadowOf(host.adapter).setState(BluetoothAdapter.STATE_ON);
		Host.waitFor("the connection", () -> host.link.intBTStatus == 2 && host.link.btSocket != null);
	}

	@Test
	public void aFailedConnectShowsItAndOpensTheDeviceListAgain() {
		// The start screen opens the device list, and its intent is handed on to build that list.
		host = new Host(BluetoothDevice.BOND_BONDED);
		main start = Robolectric.buildActivity(main.class).setup().get();
		Intent intentList = host.nextIntent();
		BTDeviceList list = Robolectric.buildActivity(BTDeviceList.class, intentList).setup().get();
		// The bike does not answer: the phone's sockets fail from here on.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		((ListView) list.findViewById(R.id.listDevicesName)).performItemClick(null, 0, 0);
		// With sockets failing, the main menu is built from the intent it was started with. It
		// opens the device list again, shows connect_fail and leaves the try count at 4.
		shadowOf(start).receiveResult(intentList, Activity.RESULT_OK, null);
		main_menu menu = Robolectric.buildActivity(main_menu.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
		assertEquals(BTDeviceList.class.getName(), host.nextIntent().getComponent().getClassName());
		assertEquals(menu.getString(R.string.connect_fail), Host.text(menu, R.id.textDeviceInfo));
		assertEquals(4, host.link.selfBTConnectThread.intConnectTryCount);
	}

	@Test
	public void backOnTheMainMenuAsksAndYesTurnsBluetoothOffAndEndsTheApp() {
		host = new Host(BluetoothDevice.BOND_BONDED);
		main_menu menu = host.startToMainMenu();
		// Back finishes the Activity on the SDK the app targets.
		menu.finish();
		// The first finish only asks, and the negative button keeps the menu open.
		assertEquals(menu.getString(R.string.finish), Host.dialogMessage());
		host.doClickDialog(BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());

		// After a second finish and the positive button, the trapped exit throws. By then
		// Bluetooth is off, the database is closed and the menu is finishing.
		menu.finish();
		Host.trapExit();
		assertThrows(SecurityException.class, () -> host.doClickDialog(BUTTON_POSITIVE));
		assertFalse(host.adapter.isEnabled());
		assertFalse(host.app.sqlDB.isOpen());
		assertTrue(menu.isFinishing());
	}
}

package com.bh.smartphone;

import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: Robolectric plays the phone, with the bike paired, and the bike stand-in
 * answers on the socket. Run it with `mvn -q test -Dtest=AppLauncher`; it prints what each screen
 * shows as a rider goes from the start to the riding display.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void ride() throws Exception {
		Host host = new Host(BluetoothDevice.BOND_BONDED);
		host.boolPrint = true;
		host.bike.intVoltage = 34;
		host.bike.intCurrent = 25;
		host.bike.intSpeed = 52;
		try {
			main_menu menu = host.startToMainMenu();
			// This must follow startToMainMenu, because the link connects only after the bike is
			// picked in the device list.
			host.attachBike();
			host.doShow("Main menu", menu);
			menu.findViewById(R.id.btnManualDisplay).performClick();
			manual_display ride = host.next(manual_display.class);
			Host.waitFor("a few data frames", () -> host.bike.intCommandCount > 5);
			host.doShow("Riding display", ride);
			System.out.println(String.format("  (the bike sent %.1f V, %.1f A, %.1f km/h)", host.link.floatVoltage, host.link.floatCurrent, host.link.floatSpeed));
		} finally {
			host.close();
		}
	}
}

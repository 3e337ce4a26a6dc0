package com.bh.smartphone;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class ClsUtils {
	/**
	 * Removes the pairing with the device through its hidden removeBond method, the way
	 * BluetoothControlThread reaches createBond.
	 */
	static public boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		// getMethod finds only public methods, so this throws if the class has no public
		// removeBond.
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean) removeBondMethod.invoke(btDevice);
	}
}

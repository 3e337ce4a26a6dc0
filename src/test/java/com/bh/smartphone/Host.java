package com.bh.smartphone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import bike.BikeController;

import java.security.Permission;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the phone around the app under Robolectric: the paired bike in the adapter, the main
 * looper, the Activities the app starts and the results they hand back, and the bike stand-in on
 * the socket once the app has connected.
 */
public class Host {
	public static final String BIKE_NAME = "E-Bike";
	public static final String BIKE_ADDRESS = "00:11:22:33:44:55";

	/**
	 * These are read when Host is built, so Host must be made after Robolectric has created the
	 * app. link is the object appClass.onCreate made.
	 */
	public final appClass app = (appClass) RuntimeEnvironment.getApplication();
	public final BluetoothControlThread link = app.selfBTControlThread;
	public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public final BluetoothDevice device;
	public BikeController bike = new BikeController();
	public boolean boolPrint = false;

	public Host(int intBondState) {
		// getDefaultAdapter may return null; device then stays null and nothing is paired.
		device = adapter == null ? null : adapter.getRemoteDevice(BIKE_ADDRESS);
		if (device != null) {
			shadowOf(device).setName(BIKE_NAME);
			shadowOf(device).setBondState(intBondState);
			// Only a bonded bike is put in the adapter's bonded set; other states leave that set
			// untouched.
			if (intBondState == BluetoothDevice.BOND_BONDED) {
				shadowOf(adapter).setBondedDevices(Collections.singleton(device));
			}
		}
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(String strWhat, BooleanSupplier condition) {
		// Messages posted to the main looper run only when the test idles it. The condition is
		// checked every 20 ms, for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the test then fails as a timeout.
				break;
			}
		}
		fail("timed out waiting for " + strWhat);
	}

	/** The Intent of the next Activity the app asked for. */
	public Intent nextIntent() {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the Intent; getNextStartedActivity removes
		// each Intent it returns, so every started Activity is seen once.
		waitFor("an Activity to start", () -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Starts the next Activity the app asked for, as Android would. */
	public <T extends Activity> T next(Class<T> cls) {
		Intent intent = nextIntent();
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + cls.getName() + " but the app started " + intent.getComponent());
		}
		// setup runs the lifecycle up to a resumed, visible screen, as a real launch would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * From the start screen through the device list, where the bike is tapped, to the main menu.
	 * The looper waits meanwhile, as a phone's does while the screens change.
	 */
	public main_menu startToMainMenu() {
		main start = Robolectric.buildActivity(main.class).setup().get();
		doShow("Start", start);
		Intent intentList = nextIntent();
		BTDeviceList list = Robolectric.buildActivity(BTDeviceList.class, intentList).setup().get();
		doShow("Device list", list);
		ListView listView = (ListView) list.findViewById(R.id.listDevicesName);
		// Position 0 is the bike, the only device the constructor bonds.
		listView.performItemClick(listView, 0, 0);
		// Robolectric does not hand results back by itself, so the list's result code is delivered
		// to the start screen here.
		shadowOf(start).receiveResult(intentList, shadowOf(list).getResultCode(), null);
		Intent intentMenu = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(main_menu.class, intentMenu).setup().get();
	}

	/** Prints what a screen shows, for the launcher. */
	public void doShow(String strName, Activity activity) {
		if (boolPrint) {
			System.out.println(strName + ": " + screen(activity));
		}
	}

	/** Puts the bike stand-in on the app's socket once the app has connected. */
	public void attachBike() {
		// The shadow socket's streams can be taken only once btSocket is set, so wait for status 2
		// together with the send thread and the socket.
		waitFor("the link", () -> link.intBTStatus == 2 && link.selfBTSendThread != null && link.btSocket != null);
		// The app's output goes to the bike, and the bike's answers come back on the app's input.
		bike.doAttach(shadowOf(link.btSocket).getOutputStreamSink(), shadowOf(link.btSocket).getInputStreamFeeder());
		// A received-command index above 0 means the first frame from the bike was parsed, so
		// callers start with live readings.
		waitFor("the bike's first answer", () -> link.selfBTProcessThread != null && link.selfBTProcessThread.intReceiveCMDIndex > 0);
	}

	/** Turns the app's System.exit into a SecurityException, so that the test goes on. */
	public static void trapExit() {
		// Every permission is allowed and only exit is vetoed; close removes this manager again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int intStatus) {
				throw new SecurityException("exit " + intStatus);
			}
		});
	}

	/** Clicks a button of the dialog in front and runs what it does. */
	public void doClickDialog(int intWhich) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(intWhich).performClick();
		// The dialog's click work is posted to the main looper, so idling runs it before the
		// caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the dialog in front. */
	public static String dialogMessage() {
		// Needs a dialog to have been shown; with none, the shadow lookup has nothing to read.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static String text(Activity activity, int intID) {
		return ((TextView) activity.findViewById(intID)).getText().toString();
	}

	/** Stops the app's threads so that nothing of this test reaches the next. */
	public void close() throws InterruptedException {
		// Handler and Activity are cleared before the link stops, so late messages from the link
		// threads reach no screen of this test.
		System.setSecurityManager(null);
		app.selfSysThread.boolExit = true;
		link.doChangeHandler(null);
		link.doChangeActivity(null);
		link.intBTProcessCommandID = 0;
		link.doStopBTControl();
		bike.doStop();
	}

	/** What a screen shows: the text of each visible TextView, in layout order. */
	public static String screen(Activity activity) {
		StringBuilder strText = new StringBuilder();
		doCollect(activity.getWindow().getDecorView(), strText);
		return strText.toString().trim();
	}

	private static void doCollect(View view, StringBuilder strText) {
		// An INVISIBLE or GONE view hides its whole subtree from the text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Every text ends with " | " and only whitespace is trimmed, so two views "A" and "B"
			// give "A | B |".
			strText.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int intIndex = 0; intIndex < ((ViewGroup) view).getChildCount(); intIndex++) {
				doCollect(((ViewGroup) view).getChildAt(intIndex), strText);
			}
		}
	}
}

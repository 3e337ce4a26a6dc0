/*
 * Rides the app through Host and a BikeController. ride() walks to the riding display in manual or
 * automatic mode and waits for live readings. stop() brings the speed to zero so that the
 * statistics thread stops changing figures the test sets. The tests check what the screens show,
 * what reaches the bike and what tblHistory holds, and two of them call sys_process_thread
 * directly.
 */
package com.bh.smartphone;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The riding display, automatic assistance, the fault screen and the ride statistics. */
@RunWith(RobolectricTestRunner.class)
public class RideTest {
	Host host = new Host(BluetoothDevice.BOND_BONDED);

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	/**
	 * The raw values give 24.90 km/h, so a main speed text of 24 marks the display as live.
	 */
	manual_display ride(int intButton) {
		host.bike.intVoltage = 34;
		host.bike.intCurrent = 25;
		host.bike.intSpeed = 52;
		main_menu menu = host.startToMainMenu();
		host.attachBike();
		menu.findViewById(intButton).performClick();
		manual_display ride = host.next(manual_display.class);
		Host.waitFor("the readings", () -> Host.text(ride, R.id.textSpeedMain).equals("24"));
		return ride;
	}

	/** The bike stops, so that the statistics leave the ride figures as the test sets them. */
	void stop() {
		host.bike.intSpeed = 0;
		Host.waitFor("the bike to stop", () -> host.link.floatSpeed == 0);
	}

	/**
	 * Returns the drawable resource the image was set from, so that icons can be compared by ID.
	 */
	static int image(Activity activity, int intID) {
		return shadowOf(((ImageView) activity.findViewById(intID)).getDrawable()).getCreatedFromResId();
	}

	static void touch(View view, int intAction) {
		// A one-pointer event at (1, 1), dispatched directly so that the view's touch handling
		// runs as it would for a finger.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), intAction, 1, 1, 0));
	}

	@Test
	public void ridingDisplayShowsTheReadingsAndItsControlsReachTheBike() {
		manual_display ride = ride(R.id.btnManualDisplay);
		assertEquals("8", Host.text(ride, R.id.textSpeedSub));
		assertEquals("90%", Host.text(ride, R.id.textBattery));
		Host.waitFor("the current gauge", () -> ride.selfCurrentBar.intProcessIndex == 7);
		// The gauge is drawn again on a 460 by 60 view. The Canvas override records the rightmost
		// point of each line (with half the stroke width added) and of each rectangle, and that
		// point must lie past 400 but not beyond 460.
		drawCurrentBar bar = new drawCurrentBar(ride);
		bar.layout(0, 0, 460, 60);
		bar.doInit();
		float[] floatRight = {0};
		bar.onDraw(new Canvas() {
			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				floatRight[0] = Math.max(floatRight[0], x1 + paint.getStrokeWidth() / 2);
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				floatRight[0] = Math.max(floatRight[0], right);
			}
		});
		assertTrue("the gauge ends at " + floatRight[0], floatRight[0] > 400 && floatRight[0] <= 460);
		assertEquals(View.VISIBLE, ride.findViewById(R.id.layerManual).getVisibility());

		// After stopping, the ride figures are set directly. For example, 3725 s shows as 01'02'05
		// (1 h, 2 min, 5 s) and 600 s as 00'10'00.
		stop();
		host.app.intTotalTime = 3725;
		host.app.floatTotalAvgSpeed = 20.5f;
		host.app.floatTripDistance = 10;
		host.app.intTripTime = 600;
		host.app.floatTripAvgSpeed = 0;
		String[] strPages = {"Total time|01'02'05", "Avg speed|20.5", "Trip distance|0010", "Trip time|00'10'00", "Trip avg speed|0.0", "Total distance|0000"};
		// Each click on the info area moves to the next of six pages, and the sixth click lands
		// back on total distance.
		for (String strPage : strPages) {
			((View) ride.findViewById(R.id.textInfoTitle).getParent()).performClick();
			assertEquals(strPage, Host.text(ride, R.id.textInfoTitle) + "|" + Host.text(ride, R.id.textInfoValue));
		}

		// Light and level change on screen at once but reach the bike only with a later command,
		// hence the wait.
		ride.findViewById(R.id.imgLight).performClick();
		assertEquals(R.drawable.light, image(ride, R.id.imgLight));
		((SeekBar) ride.findViewById(R.id.seekBarAssistanceLevel)).setProgress(55);
		assertEquals("55%", Host.text(ride, R.id.textManualAssistanceLevel));
		Host.waitFor("light and level at the bike", () -> host.bike.boolLight && host.bike.intLevel == 55);

		// Pressing swaps the throttle picture at once, but the bike only sees the throttle after
		// it has been held about three seconds. Releasing clears it on the link.
		touch(ride.findViewById(R.id.imgThrottle), MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.throttle_down, image(ride, R.id.imgThrottle));
		Host.waitFor("the throttle held 3 s", () -> host.bike.boolThrottle);
		touch(ride.findViewById(R.id.imgThrottle), MotionEvent.ACTION_UP);
		assertFalse(host.link.boolThrottle);
		assertEquals(R.drawable.throttle, image(ride, R.id.imgThrottle));
	}

	@Test
	public void brakeAndFaultIconsBlinkTheFaultIconOpensTheFaultScreenAndNewTripSavesTheTrip() {
		manual_display ride = ride(R.id.btnManualDisplay);
		View imgRegen = ride.findViewById(R.id.imgRegen);
		View imgError = ride.findViewById(R.id.imgError);
		assertEquals(View.INVISIBLE, imgRegen.getVisibility());
		// Status 7 makes the regen icon blink; waiting for it on and then off shows blinking, not
		// a steady icon.
		host.bike.intStatus2 = 7;
		Host.waitFor("the regen icon on", () -> imgRegen.getVisibility() == View.VISIBLE);
		Host.waitFor("the regen icon off", () -> imgRegen.getVisibility() == View.INVISIBLE);
		// With only the brake status, tapping the fault icon starts nothing.
		ride.findViewById(R.id.imgError).performClick();
		assertNull(shadowOf(host.app).getNextStartedActivity());
		// Status 2 is a fault: its icon blinks while the regen icon stays hidden.
		host.bike.intStatus2 = 2;
		Host.waitFor("the fault icon on", () -> imgError.getVisibility() == View.VISIBLE);
		Host.waitFor("the fault icon off", () -> imgError.getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, imgRegen.getVisibility());
		ride.findViewById(R.id.imgError).performClick();
		assertEquals(error_display.class.getName(), host.nextIntent().getComponent().getClassName());

		stop();
		host.app.floatTripDistance = 3.5f;
		host.app.intTripTime = 600;
		// New trip asks first. The positive button writes the trip to tblHistory, then zeroes it
		// in the app.
		ride.findViewById(R.id.btnNewTrip).performClick();
		host.doClickDialog(BUTTON_POSITIVE);
		assertEquals(0f, host.app.floatTripDistance, 0f);
		assertEquals(0, host.app.intTripTime);
		try (Cursor cursor = host.app.sqlDB.rawQuery("SELECT floatTripDistance, intTripTime FROM tblHistory", null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(3.5f, cursor.getFloat(0), 0f);
			assertEquals(600, cursor.getInt(1));
		}
	}

	@Test
	public void automaticAssistanceTakesALengthComputesTheLevelAndCountsTheLengthDown() {
		manual_display ride = ride(R.id.btnAutomaticDisplay);
		stop();
		host.app.floatTripAvgSpeed = 0;
		assertEquals(View.VISIBLE, ride.findViewById(R.id.layerAuto).getVisibility());
		assertEquals(View.GONE, ride.findViewById(R.id.layerManual).getVisibility());
		// The length screen is built from the Intent the ride screen asked for, and its result is
		// handed back by hand with receiveResult.
		ride.findViewById(R.id.btnLength).performClick();
		Intent intentInput = host.nextIntent();
		autolevel_length_input input = Robolectric.buildActivity(autolevel_length_input.class, intentInput).setup().get();
		input.findViewById(R.id.btnOK).performClick();
		assertEquals(input.getString(R.string.can_not_null), Host.dialogMessage());
		((EditText) input.findViewById(R.id.editLength)).setText("90");
		input.findViewById(R.id.btnOK).performClick();
		assertTrue(input.isFinishing());
		shadowOf(ride).receiveResult(intentInput, shadowOf(input).getResultCode(), null);
		assertEquals("90", Host.text(ride, R.id.textLengthValue));
		// 9.0 V, no average speed yet (20 is taken): 9 * 10 * 20 / 90
		Host.waitFor("the level on the bar", () -> ((ProgressBar) ride.findViewById(R.id.progressBarAutoLevel)).getProgress() == 20);
		assertEquals("20%", Host.text(ride, R.id.textAutoAssistanceLevel));
		Host.waitFor("the level at the bike", () -> host.bike.intLevel == 20);

		// With 30 more trip distance, the remaining length shows 90 minus 30, that is 60.
		host.app.floatTripDistance += 30;
		Host.waitFor("the remaining length", () -> Host.text(ride, R.id.textLengthValue).equals("60"));

		// RESULT_OK with a length of 0 turns automatic assistance off.
		host.app.intAutoLevelLength = 0;
		shadowOf(ride).receiveResult(intentInput, Activity.RESULT_OK, null);
		assertEquals("0", Host.text(ride, R.id.textLengthValue));
		Host.waitFor("assistance off at the bike", () -> host.bike.intLevel == 0);
	}

	@Test
	public void faultScreenShowsTheCodesTextAndPictureAndFollowsEachDataMessage() {
		host.bike.intStatus2 = 2;
		main_menu menu = host.startToMainMenu();
		host.attachBike();
		menu.findViewById(R.id.btnError).performClick();
		error_display fault = host.next(error_display.class);
		// Status 2 takes its code, description, comments and picture from resources; status 6 then
		// reuses the 0405 comment text.
		Host.waitFor("the fault", () -> Host.text(fault, R.id.textErrorCode).equals(fault.getString(R.string.error_code_010210)));
		assertEquals(fault.getString(R.string.error_desc_010210), Host.text(fault, R.id.textErrorDesc));
		assertEquals(fault.getString(R.string.comments_010210), Host.text(fault, R.id.textComments));
		assertEquals(R.drawable.bike_error_010210, image(fault, R.id.imageErrorInfo));
		host.bike.intStatus2 = 6;
		Host.waitFor("the next fault", () -> Host.text(fault, R.id.textErrorCode).equals(fault.getString(R.string.error_code_06)));
		assertEquals(fault.getString(R.string.comments_0405), Host.text(fault, R.id.textComments));
		assertEquals(R.drawable.bike_error_06, image(fault, R.id.imageErrorInfo));
	}

	@Test
	public void statisticsCountTheRideEachSecondAndEachMinuteSaveItAndUpdateTheAutomaticLevel() {
		// The statistics thread started in appClass.onCreate is already running here.
		Robolectric.buildActivity(main_menu.class).setup();
		sys_process_thread stats = host.app.selfSysThread;
		// Speed and voltage are set on the link directly. At 36, each counted second adds 0.1 to
		// trip distance, so 2 s give 0.2, and both averages read 36.
		host.link.floatSpeed = 36;
		host.link.floatVoltage = 9;
		host.app.intAutoLevelLength = 90;
		Host.waitFor("two seconds of riding", () -> host.app.intTripTime >= 2);
		host.link.floatSpeed = 0;
		assertEquals(host.app.intTripTime * 0.1f, host.app.floatTripDistance, 0.001f);
		assertEquals(36f, host.app.floatTripAvgSpeed, 0.01f);
		assertEquals(36f, host.app.floatTotalAvgSpeed, 0.01f);

		// Setting the counter to 60 brings the per-minute step forward. It saves the history and,
		// in manual mode, leaves the automatic level at 0.
		stats.intUpdateDBIndex = 60;
		Host.waitFor("the minute tick", () -> stats.intUpdateDBIndex < 60);
		assertEquals(0, host.app.intAutoLevel);
		try (Cursor cursor = host.app.sqlDB.rawQuery("SELECT intTripTime FROM tblHistory", null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(host.app.intTripTime, cursor.getInt(0));
		}
		host.app.intAssistanceLevelType = 1;
		stats.intUpdateDBIndex = 60;
		// 9 V at a trip average of 36 for 90: 9 * 10 * 36 / 90
		Host.waitFor("the level", () -> host.app.intAutoLevel == 36);
	}

	@Test
	public void autoLevelFollowsVoltageAverageAndRemainingLengthWithinItsLimits() {
		sys_process_thread stats = host.app.selfSysThread;
		// With length 100 and voltage 50, an average of 5 gives level 5, a very high average is
		// capped at 100, and zero voltage still gives at least 1.
		host.app.intAutoLevelLength = 100;
		host.link.floatVoltage = 50;
		host.app.floatTripAvgSpeed = 5;
		stats.doGetAutoLevel();
		assertEquals(5, host.app.intAutoLevel);
		host.app.floatTripAvgSpeed = 1000;
		stats.doGetAutoLevel();
		assertEquals(100, host.app.intAutoLevel);
		host.link.floatVoltage = 0;
		stats.doGetAutoLevel();
		assertEquals(1, host.app.intAutoLevel);

		// Distance ridden counts the length down: 40 of 100 leaves 60 in intAutoLevelLengthSave.
		// At 100, both the level and the length drop to 0 and stay 0 on the next call.
		host.app.floatTripDistance = 40;
		stats.doGetAutoLevel();
		assertEquals(60, host.app.intAutoLevelLengthSave);
		host.app.floatTripDistance = 100;
		stats.doGetAutoLevel();
		assertEquals(0, host.app.intAutoLevel);
		assertEquals(0, host.app.intAutoLevelLength);
		stats.doGetAutoLevel();
		assertEquals(0, host.app.intAutoLevel);
	}
}

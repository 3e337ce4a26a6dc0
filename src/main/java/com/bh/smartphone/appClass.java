package com.bh.smartphone;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

/**
 * The app's shared state: settings, ride figures, assistance levels, the Bluetooth control object
 * and the ride statistics thread, reached by every screen through getApplicationContext().
 */
public class appClass extends Application {
	public String strDebugTitle = "BHSmartPhone";
	
	public BluetoothControlThread selfBTControlThread = null;
	public sys_process_thread selfSysThread = null;
	public SQLDBOpenHelper sqlHelper = null;
	public SQLiteDatabase sqlDB = null;
	public Handler handlerView = null;  //screen waiting for a password reply
	public boolean boolExitSystem = false;
	
	//settings, at the settings screen's Default values until the database is loaded
	public int intWheelID = 0;
	public int intWheelSize = 1596;
	public int intWeeksCount = 12;
	public int intLanguageID = 0;
	public int intDistanceUnitID = 0;
	/**
	 * This is an index into strArrayBatteryCapacityInfo, not a capacity: 4 picks "12 Ah", so
	 * floatBatteryCapacity becomes 12 in onCreate.
	 */
	public int intBatteryCapacityIndex = 4;
	public String[] strArrayBatteryCapacityInfo = {"8 Ah", "9 Ah", "10 Ah", "11 Ah", "12 Ah", "13 Ah", "14 Ah", "15 Ah"};
	public float floatBatteryCapacity = 0;
	public String strDistanceUnit = "";
	public String strSpeedUnit = "";
	
	//ride figures, kept in kilometres
	public float floatTotalDistance = 0;
	public float floatTotalAvgSpeed = 0;
	public int intTotalTime = 0;
	public float floatTripDistance = 0;
	public float floatTripAvgSpeed = 0;
	public int intTripTime = 0;
	
	//assistance level: type 0 manual, 1 automatic
	public int intAssistanceLevelType = 0;
	public int intManualLevel = 0;
	public int intAutoLevel = 0;
	public int intAutoLevelLength = 0;
	public int intAutoLevelLengthSave = 0;
	public int intAutoLevelTripDistanceStart = 0;
	
	//bluetooth password
	public String strBTPassword = "";
	public int intBTPasswordSendStatus = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// floatBatteryCapacity and the unit strings stay 0 and empty until these two calls run.
		floatBatteryCapacity = doGetBatteryCapacityByID(intBatteryCapacityIndex);
		doChangeDistanceUnit();
		// Made here, on the main thread, so that its Handler runs there.
		selfBTControlThread = new BluetoothControlThread(this, null);
		selfSysThread = new sys_process_thread(this);
		selfSysThread.start();
	}
	
	public void doChangeDistanceUnit() {
		// intDistanceUnitID indexes the resource array, so it must stay within its length; the
		// speed unit is that entry with "/h" appended.
		strDistanceUnit = getResources().getStringArray(R.array.str_array_distance_unit)[intDistanceUnitID];
		strSpeedUnit = strDistanceUnit + "/h";
	}
	
	/**
	 * Turns a figure in kilometres into the chosen unit, e.g. 10 km gives 6.2 in miles.
	 */
	public float doGetDistanceByUnit(float floatDistance) {
		// Only unit ID 1 converts; every other ID returns kilometres unchanged.
		if (intDistanceUnitID == 1) {
			return floatDistance * 0.621371f;
		}
		return floatDistance;
	}
	
	public float doGetBatteryCapacityByID(int intID) {
		// Takes the number before the first space, so "12 Ah" gives 12.0. An index outside 0..7
		// throws.
		return Float.valueOf(strArrayBatteryCapacityInfo[intID].split(" ")[0]);
	}
}

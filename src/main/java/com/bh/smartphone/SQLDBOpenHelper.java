package com.bh.smartphone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: one row of settings in tblBHSysInfo and one row of ride history in
 * tblHistory, which the settings screen and the statistics thread update in place.
 */
public class SQLDBOpenHelper extends SQLiteOpenHelper {
	
	public SQLDBOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table holds exactly one row, inserted below, which later code updates in place
		// rather than inserting new rows.
		db.execSQL("CREATE TABLE tblBHSysInfo (intAutoID INTEGER PRIMARY KEY AUTOINCREMENT, intWheelSizeID INTEGER, intWheelSize INTEGER, intWeeksCount INTEGER, intLanguageID INTEGER, intDistanceUnitID INTEGER, intBatteryCapacity INTEGER);");
		db.execSQL("CREATE TABLE tblHistory (intAutoID INTEGER PRIMARY KEY AUTOINCREMENT, floatTotalDistance REAL, floatAvgSpeed REAL, intTotalTime INTEGER, floatTripDistance REAL, floatTripAvgSpeed REAL, intTripTime INTEGER);");
		// The settings start at the settings screen's Default values, the history at zero.
		db.execSQL("INSERT INTO tblBHSysInfo (intWheelSizeID, intWheelSize, intWeeksCount, intLanguageID, intDistanceUnitID, intBatteryCapacity) VALUES (?, ?, ?, ?, ?, ?);", new Object[]{0, 1596, 12, 0, 0, 4});
		db.execSQL("INSERT INTO tblHistory (floatTotalDistance, floatAvgSpeed, intTotalTime, floatTripDistance, floatTripAvgSpeed, intTripTime) VALUES (?, ?, ?, ?, ?, ?);", new Object[]{0, 0, 0, 0, 0, 0});
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops both tables, so saved settings and ride history are lost and
		// start again from the onCreate defaults.
		db.execSQL("DROP TABLE IF EXISTS tblBHSysInfo;");
		db.execSQL("DROP TABLE IF EXISTS tblHistory;");
		onCreate(db);
	}
}

/*
 * A background thread that ticks about once a second. Each tick adds time and distance to the trip
 * and total counters in appClass while selfBTControlThread reports a positive speed. Every 60
 * ticks it writes those counters to tblHistory, but only if something changed. On the same tick it
 * recalculates the auto assistance level when the assistance type is 1. Setting boolExit ends the
 * loop after the current sleep.
 */
package com.bh.smartphone;

public class sys_process_thread extends Thread {
	
	//全局变量
	appClass appShare = null;
	
	public boolean boolExit = false;
	
	/**
	 * Zero means idle, and a positive value counts ticks.
	 */
	public int intTouchThrottleIndex = 0;
	
	public int intUpdateDBIndex = 0;
	public boolean boolNeedUpdateDB = false;
	
	/**
	 * Filled in by run before the loop starts, and doUploadDBHistory depends on that.
	 */
	String strSQL = "";

	public sys_process_thread(appClass setAppClass) {
		appShare = setAppClass;
	}
	
	public void doUploadDBHistory()
	{
		// Values are in the same order as the placeholders in strSQL.
		appShare.sqlDB.execSQL(strSQL, new Object[]{appShare.floatTotalDistance, appShare.floatTotalAvgSpeed, appShare.intTotalTime, appShare.floatTripDistance, appShare.floatTripAvgSpeed, appShare.intTripTime});
	}
	
	/**
	 * The capacity cancels out of the formula, leaving voltage*10*avgSpeed/length. For example,
	 * voltage 10, average 20 and length 40 give 100/2 = 50, which is then clamped to the range 1
	 * to 100.
	 */
	public void doGetAutoLevel()
	{
		float floatVoltageComp = appShare.selfBTControlThread.floatVoltage;
		if(floatVoltageComp > 10.0f)
		{
			floatVoltageComp = 10.0f;
		}
		
		int intLevel = 0;
		// A zero trip average is replaced by 20 in the formula.
		if(appShare.floatTripAvgSpeed == 0)
		{			
			intLevel = (int) ((appShare.floatBatteryCapacity * floatVoltageComp * 10.0) / (appShare.intAutoLevelLength * 1.0f / 20.0f) / appShare.floatBatteryCapacity);
		}
		else
		{
			intLevel = (int)((appShare.floatBatteryCapacity * floatVoltageComp * 10.0) / (appShare.intAutoLevelLength * 1.0f / appShare.floatTripAvgSpeed) / appShare.floatBatteryCapacity);
		}
		
		if(intLevel > 100)
		{
			intLevel = 100;
		}
		
		if(intLevel < 1)
		{
			intLevel = 1;
		}
		
		// A length of zero forces the level to 0 after clamping.
		if(appShare.intAutoLevelLength == 0)
		{
			intLevel = 0;
		}
		
		appShare.intAutoLevel = intLevel;
		
		//Length Save Calc
		if(appShare.intAutoLevelLength != 0)
		{
			// Remaining length is the set length minus the trip distance covered since the start
			// mark. Reaching zero or below clears all auto-level state.
			appShare.intAutoLevelLengthSave = appShare.intAutoLevelLength - ((int)appShare.floatTripDistance - appShare.intAutoLevelTripDistanceStart);
			if(appShare.intAutoLevelLengthSave <= 0)
			{
				appShare.intAutoLevelLengthSave = 0;
				appShare.intAutoLevelLength = 0;
				appShare.intAutoLevel = 0;
				appShare.intAutoLevelTripDistanceStart = 0;
			}
		}
	}

	public void run() {
		intUpdateDBIndex = 1;
		strSQL = "UPDATE tblHistory SET floatTotalDistance=?, floatAvgSpeed=?, intTotalTime=?, floatTripDistance=?, floatTripAvgSpeed=?, intTripTime=? ;";
		
		while (!boolExit) {
			try {
		    	// An interrupt is only printed, and the loop continues.
		    	sleep(1000);
		    } catch (InterruptedException e) {
		        e.printStackTrace();
		    }
		    
		    // Starting from 1, the counter goes 2, 3, 4, so the throttle flag is set on the third
		    // tick.
		    if (intTouchThrottleIndex>0) {
		    	intTouchThrottleIndex++;
		    	if (intTouchThrottleIndex>3) {
		    		appShare.selfBTControlThread.boolThrottle = true;
		    		intTouchThrottleIndex=0;
		    	}
		    }
		    
			//每秒统计一次
			if(appShare.selfBTControlThread.floatSpeed > 0.0f)
			{
				appShare.intTripTime++;
				appShare.intTotalTime++;
				// Each tick adds speed/360, so a speed of 36 adds 0.1.
				appShare.floatTripDistance = appShare.floatTripDistance + appShare.selfBTControlThread.floatSpeed / 360.0f;
				appShare.floatTotalDistance = appShare.floatTotalDistance + appShare.selfBTControlThread.floatSpeed / 360.0f;
				// Multiplying by 360 converts the per-tick average back to the unit of floatSpeed.
				appShare.floatTripAvgSpeed = appShare.floatTripDistance / appShare.intTripTime * 360.0f;
				appShare.floatTotalAvgSpeed = appShare.floatTotalDistance / appShare.intTotalTime * 360.0f;
				boolNeedUpdateDB = true;
			}
			
			//每60秒储存SQLDB
			intUpdateDBIndex++;
			// The index starts at 1, so this branch fires on every 60th tick and then resets.
			if(intUpdateDBIndex > 60)
			{
				if(boolNeedUpdateDB)
				{
					boolNeedUpdateDB = false;					
					doUploadDBHistory();
				}
				
				//Update Level
				if(appShare.intAssistanceLevelType == 1)
				{
					doGetAutoLevel();
				}
				
				intUpdateDBIndex = 1;
			}
		}
		super.run();
	}
}

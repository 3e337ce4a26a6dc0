/*
 * Home screen. On creation it opens the SQLite database once for the whole app, loads the saved
 * settings and history into appClass, and sets up and registers the Bluetooth receiver. While
 * resumed, it owns the control thread's handler and shows connection and pairing progress. Its
 * buttons open the other screens, and the two assistance buttons open the same manual_display
 * screen, told apart by intAssistanceLevelType. finish is the exit path: unless boolSystemExit is
 * set, it only asks for confirmation. Once confirmed, it releases the receiver, the adapter and
 * the database and ends the process.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class main_menu extends Activity {
	public appClass appShare=null;
	boolean boolSystemExit=false;
	TextView textDeviceInfo=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		///======process no title frame
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		
		appShare=(appClass)getApplicationContext();
		
		///===================initial sql lite, once for the app
		if(appShare.sqlHelper==null){
			// The helper and the writable database are kept in appClass so other screens reuse
			// them; they are closed only on the exit path in finish.
			appShare.sqlHelper=new SQLDBOpenHelper(main_menu.this,"BHSmartPhoneDB",null,3);
			appShare.sqlDB=appShare.sqlHelper.getWritableDatabase();
		}
		// Runs on every onCreate, so a recreated screen reloads the stored values into appClass.
		doLoadDBInfo();
		
		///====================initial bluetooth service 
		if(appShare.selfBTControlThread.intentBT==null){
			appShare.selfBTControlThread.doInitBTServiece();
		}
		// Registered for the life of this screen: removed on the exit path in finish, or in
		// onDestroy when the screen is destroyed without finish.
		registerReceiver(appShare.selfBTControlThread.broadcastBTDevices,appShare.selfBTControlThread.intentBT);
		
		///====================
		textDeviceInfo=(TextView)findViewById(R.id.textDeviceInfo);
	}
	
	protected void onResume() {
		// When appClass.boolExitSystem is set, setting boolSystemExit first makes finish skip the
		// confirmation dialog and exit at once.
		if(appShare.boolExitSystem){
			boolSystemExit=true;
			finish();
			super.onResume();
		}else{
			appShare.selfBTControlThread.doChangeHandler(mHandler);
			appShare.selfBTControlThread.doChangeActivity(main_menu.this);
			// Status 1 shows the connecting text as soon as the screen returns, without waiting
			// for the next message.
			if(appShare.selfBTControlThread.intBTStatus==1){
				doShowDeviceInfo(getString(R.string.connecting));
			}
			super.onResume();
		}
	}
	
	public void onClickBtnError(View v){
		Intent intentActive=new Intent(this,error_display.class);
		startActivity(intentActive);
	}
	
	public void onClickBtnSetting(View v){
		Intent intentActive=new Intent(this,setting_display.class);
		startActivity(intentActive);
	}
	
	public void onClickBtnMyHistory(View v){
		Intent intentActive=new Intent(this,info_display.class);
		startActivity(intentActive);
	}
   
	public void onClickEmotionProduct(View view){
		Intent intentActive=new Intent(this,emotion_product_display.class);
		startActivity(intentActive);
	}
	
	public void onClickBtnContact(View view){
		Intent intentActive=new Intent(this,contact_display.class);
		startActivity(intentActive);
	}
	
	///==============manual assistance level
	public void onClickBtnManualDisplay(View view){
		// The type is stored in appClass before the screen starts, so manual_display can read 0
		// here and 1 for the automatic button.
		appShare.intAssistanceLevelType=0;
		Intent intentActive=new Intent(this,manual_display.class);
		startActivity(intentActive);
	}
	
	///==================automatic assistance level
	
	public void onClickBtnAutomaticDisplay(View view){
		appShare.intAssistanceLevelType=1;
		Intent intentActive=new Intent(this,manual_display.class);
		startActivity(intentActive);
	}
	
	private final Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			// Connection progress and pairing messages are shown; any other message is
			// ignored.
			case BluetoothControlThread.MESSAGE_BTConnectStart:
				doShowDeviceInfo(getString(R.string.connecting)+" : "+appShare.selfBTControlThread.strBTName);
				break;
			case BluetoothControlThread.MESSAGE_BTConnecting:
				doShowDeviceInfo(getString(R.string.connecting)+" : "+appShare.selfBTControlThread.strBTName);
				break;
			case BluetoothControlThread.MESSAGE_BTConnecSucess:
				doShowDeviceInfo(getString(R.string.connect_success)+" : "+appShare.selfBTControlThread.strBTName);
				break;
			case BluetoothControlThread.MESSAGE_BTConnecFalse:
				doShowDeviceInfo(getString(R.string.connect_fail));
				break;
			case BluetoothControlThread.MESSAGE_BTPairDeviceStart:
				doShowDeviceInfo(getString(R.string.pair_start));
				break;
			case BluetoothControlThread.MESSAGE_BTPairchDeviceSuccess:
				doShowDeviceInfo(getString(R.string.pair_successes));
				break;
			case BluetoothControlThread.MESSAGE_BTPairchDeviceCancel:
				doShowDeviceInfo(getString(R.string.pair_cancel));
				break;
			}
		}
	};
	
	public void doLoadDBInfo(){
		Cursor mCursor=null;
		// Only the first row is read, and column indexes follow the projection order: index 1 is
		// intWheelSizeID and index 6 is intBatteryCapacity. An empty table leaves the appClass
		// values unchanged.
		mCursor=appShare.sqlDB.query("tblBHSysInfo",new String[]{"intAutoID","intWheelSizeID","intWheelSize","intWeeksCount","intLanguageID","intDistanceUnitID","intBatteryCapacity"},"",null,null,null,null);
		if(mCursor!=null){
			mCursor.moveToFirst();
			if(mCursor.getCount()>0){
				appShare.intWheelID=mCursor.getInt(1);
				appShare.intWheelSize=mCursor.getInt(2);
				appShare.intWeeksCount=mCursor.getInt(3);
				appShare.intLanguageID=mCursor.getInt(4);
				appShare.intDistanceUnitID=mCursor.getInt(5);
				appShare.intBatteryCapacityIndex=mCursor.getInt(6);
				// The stored value is an index; the capacity is derived from it.
				// doChangeDistanceUnit runs after intDistanceUnitID is loaded, so the units follow
				// the saved choice.
				appShare.floatBatteryCapacity=appShare.doGetBatteryCapacityByID(appShare.intBatteryCapacityIndex);
				appShare.doChangeDistanceUnit();
			}
		}
		mCursor.close();
		// Same first-row rule for history: index 1 is floatTotalDistance through index 6
		// intTripTime, in projection order.
		mCursor=appShare.sqlDB.query("tblHistory",new String[]{"intAutoID","floatTotalDistance","floatAvgSpeed","intTotalTime","floatTripDistance","floatTripAvgSpeed","intTripTime"},"",null,null,null,null);
		if(mCursor!=null){
			mCursor.moveToFirst();
			if(mCursor.getCount()>0){
				appShare.floatTotalDistance=mCursor.getFloat(1);
				appShare.floatTotalAvgSpeed=mCursor.getFloat(2);
				appShare.intTotalTime=mCursor.getInt(3);
				appShare.floatTripDistance=mCursor.getFloat(4);
				appShare.floatTripAvgSpeed=mCursor.getFloat(5);
				appShare.intTripTime=mCursor.getInt(6);
			}
		}
		mCursor.close();
	}

	
	public void finish() {
        // The exit order is: unregister the receiver, switch the adapter off if it is on, close
        // the database and its helper, then finish.
        if(boolSystemExit){
        	if(appShare.selfBTControlThread.intentBT!=null){
    			unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
    		}
    		if(appShare.selfBTControlThread.btAdapter!=null && appShare.selfBTControlThread.btAdapter.isEnabled()){
    			appShare.selfBTControlThread.btAdapter.disable();
    		}
    		appShare.sqlDB.close();
    		appShare.sqlHelper.close();
			super.finish();
			// System.exit ends the whole process, so nothing is expected to run after it for this
			// screen.
			System.exit(0);
        }else{
			// The default back action calls finish, so pressing back lands here. Yes sets
			// boolSystemExit and calls finish again, which takes the exit branch; No only closes
			// the dialog and the screen stays.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.finish)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					boolSystemExit=true;
					finish();
				}
			})
			.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
        }	
	}
	
	
	protected void onDestroy() {
		// A finishing screen unregisters only on the exit path in finish, so onDestroy handles the
		// case of destruction without finish.
		if(!isFinishing()){
			unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
		}
		super.onDestroy();
	}
	
	private void doShowDeviceInfo(String strMsg){
		textDeviceInfo.setText(strMsg);
	}
	
	// Menu 
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The menu resource holds the item that opens the debug screen.
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    // Returning true makes the inflated menu visible.
	    return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    switch (item.getItemId()) {
	    // Only the debug item is handled; any other id returns false so the framework can process
	    // it.
	    case R.id.menuItemDebug:
	       Intent intentActive=new Intent(main_menu.this,debug_view.class);
	       startActivity(intentActive);
	       break;
	    default:
	       result = false;
	       break;
	     }
	    return result;
	}
}

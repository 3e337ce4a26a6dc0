/*
 * Start-up screen. It gets the default Bluetooth adapter, turns it on if needed, sets up the
 * control thread's service and receiver, and then waits on a threadInit thread for the adapter to
 * reach STATE_ON before opening BTDeviceList. Whatever that list returns, onActivityResult moves
 * on to main_menu and finishes this screen. With no adapter, status 5 is stored and a dialog is
 * shown, and its OK button goes straight to main_menu.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

public class main extends Activity {
	public static final int MESSAGE_InitStart=1;
	public static final int MESSAGE_InitEnd=2;
	public appClass appShare=null;
	
	TextView textDeviceInfo=null;
	
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        appShare=(appClass)getApplicationContext();
        
        textDeviceInfo=(TextView)findViewById(R.id.textDeviceInfo);

    	appShare.selfBTControlThread.btAdapter=BluetoothAdapter.getDefaultAdapter();
    	if(appShare.selfBTControlThread.btAdapter==null){
    		appShare.selfBTControlThread.intBTStatus=5;
    		textDeviceInfo.setText(R.string.bt_no_found);
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.bt_no_found)
			.setCancelable(false)
			.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
					doShowMainMenu();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
    	}else{
    		// Records the adapter state from before the app turns it on.
    		appShare.selfBTControlThread.boolRestoreBTStatus=appShare.selfBTControlThread.btAdapter.isEnabled();
    		if(appShare.selfBTControlThread.btAdapter.isEnabled()==false){
    			// enable() only starts switching the adapter on and returns at once, which is why
    			// threadInit polls the state afterwards.
    			appShare.selfBTControlThread.btAdapter.enable();
    		}
    		appShare.selfBTControlThread.doInitBTServiece();
			// registerReceiver takes broadcastBTDevices and intentBT from the control thread, so
			// doInitBTServiece is called first; main_menu uses the same order when intentBT is
			// still null.
			registerReceiver(appShare.selfBTControlThread.broadcastBTDevices,appShare.selfBTControlThread.intentBT);
			new threadInit(mHandler).start();
    	}//end of else
    
    }
    
    public void finish() {
    	// If the Bluetooth service was set up, the receiver registered in onCreate is removed. If
    	// not, nothing was registered; either way the app goes on to the main menu.
    	if(appShare.selfBTControlThread.intentBT!=null){
    		unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
    	}
    	super.finish();
    }
    
    protected void onDestroy() {
    	// A screen destroyed without finish still lets go of its receiver.
    	if(!isFinishing() && appShare.selfBTControlThread.intentBT!=null){
    		unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
    	}
    	super.onDestroy();
    }
    
    public class threadInit extends Thread{
    	public Handler selfHandler=null;
    	public int intIndex=0;
    	
    	public threadInit(Handler setHandler){
    		selfHandler=setHandler;
    	}
    	
		@Override
		public void run() {
			// Polls at most 20 times, 200 ms apart, about four seconds in all, and stops as soon
			// as the adapter is on. Example: on at the third check leaves intIndex at 2. If it
			// never turns on, MESSAGE_InitEnd is still sent and the device list opens anyway.
			while(intIndex<20){
				if(appShare.selfBTControlThread.btAdapter.getState()==BluetoothAdapter.STATE_ON){
					break;
				}else{
					intIndex=intIndex+1;
					try {
						sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}//end of while
			Log.d("Debug",String.valueOf(intIndex));
			Log.d("Debug",String.valueOf(appShare.selfBTControlThread.btAdapter.getState()));
			// The end of the wait is passed to the UI thread through mHandler, where
			// doShowBTDeviceList runs.
			selfHandler.obtainMessage(MESSAGE_InitEnd).sendToTarget();
		}
    	
    }
    
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Only MESSAGE_InitEnd is acted on.
            case MESSAGE_InitEnd:
            	doShowBTDeviceList();
            	break;
            }
        }
    };  
    
    private void doShowMainMenu(){
    	Intent intentActive=new Intent(this,main_menu.class);
    	startActivity(intentActive);
    	finish();
    }
    
	private void doShowBTDeviceList(){
		textDeviceInfo.setText(R.string.searching_device);
		Intent intentActive=new Intent(this,BTDeviceList.class);
		// Request code 0; onActivityResult ignores both the code and the result.
		startActivityForResult(intentActive,0);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		doShowMainMenu();
		super.onActivityResult(requestCode, resultCode, data);
	}    
}

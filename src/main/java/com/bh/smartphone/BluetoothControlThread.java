/*
 * Manages the Bluetooth link to one remote device, picked by strBTAddress. It looks the device up
 * through btAdapter, asks for bonding if the device is unbonded, and otherwise starts a connect
 * thread. When the connect succeeds, it swaps that thread for a receive thread and a send thread.
 * Worker threads post results to the private mHandler, which restarts the link on failures,
 * refreshes boolError, and forwards each message code to the current UI handler. The streams,
 * command id and parsed values are public fields shared between the worker threads and the UI.
 * btAdapter must be set before doStartBTControl, and doInitBTServiece builds the filter used to
 * register broadcastBTDevices.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothControlThread {
	//for app basic
	public appClass appShare = null;
	/**
	 * Gets a copy of every message code that mHandler handles, plus the pairing messages from
	 * broadcastBTDevices; it may be null, and each send checks for that first.
	 */
	public Handler handlerTargetView = null;  //for UI process in main thread
	public Activity activeView = null;
		
	//for bluetooth connect thread
	public boolean boolBTConnectThreadRun = false;  //for thread run control
	
	//for bluetooth search and other receiver process
	public IntentFilter intentBT = null;  //for receiver to catch bluetooth event

	//for bluetooth  hardware control
	public String strBTAddress = "00:02:5B:00:A7:A7";  //bluetooth address
	public String strBTName = ""; //bluetooth name
	public BluetoothDevice btDevice = null;  //bluetooth device
	public BluetoothSocket btSocket = null;  //bluetooth socket
	public BluetoothAdapter btAdapter = null;  //bluetooth adapteer
	public InputStream inStream = null;  //for read stream
	public OutputStream outStream = null;  //for write stream
	public boolean boolRestoreBTStatus = false;   //for record bluetooth status
	/**
	 * 0 means idle, and only then does doStartBTControl connect; the send and process threads set
	 * it to 2 when they start, and doResetBTDevice sets it back to 0.
	 */
	public int intBTStatus = 0;  //for check are all bluetooth control is ready.
	public String strFirmwareVer = "";  //for firmware version

	//for bluetooth thread object
	public BluetoothConnectThread selfBTConnectThread = null;
	public BluetoothProcessThread selfBTProcessThread = null;
	public BluetoothSendThread selfBTSendThread = null;

	//------------------------------------------------------------------------------------------------------------------------
	
	//for bluetooth process command
	public int intBTProcessCommandID = 0;  //here set when every bluetooth work.
	public int intCheckVersionTimeOut = 0;  //for time out
	
	public int intBTWaitCommandID = 0;
	public int intBTWaitIndex = 0;
	public byte[] byteArraySendFileBuffer = new byte[102];  //for data.
	
	//for receive
	public String strReceive = "";  //for command data string
	public String strSend = "";  //for send data string, to check and parsing
	
	//for parsing data
	public float floatVoltage = 0;
	public float floatCurrent = 0;
	public float floatSpeed = 0;
	public int intStatusCode1 = 0;
	public int intStatusCode2 = 0;
	public int intAssistanceLevel = 0;
	public String strAssistanceLevel = "000";
	public boolean boolLight = false;
	public boolean boolBrake = false;
	public boolean boolThrottle = false;
	public boolean boolError = false;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	//for bluetooth process message from thread
	public static final int MESSAGE_BTConnectStart = 1;
	/**
	 * These values travel in Message.what; mHandler forwards each one to handlerTargetView
	 * unchanged, so the UI switches on the same numbers.
	 */
	public static final int MESSAGE_BTConnecting = 2;
	public static final int MESSAGE_BTConnecSucess = 3;
	public static final int MESSAGE_BTConnecFalse = 4;
	public static final int MESSAGE_BTProcessError = 5;
	public static final int MESSAGE_BTCheckVersionFalse = 6;
	public static final int MESSAGE_BTCheckVersionSucess = 7;
	public static final int MESSAGE_BTReceiveLiveViewData = 8;
	public static final int MESSAGE_BTSearchDeviceStart = 9;
	public static final int MESSAGE_BTSearchDeviceEnd = 10;	
	public static final int MESSAGE_BTPairDeviceStart = 11;
	public static final int MESSAGE_BTPairchDeviceSuccess = 12;
	public static final int MESSAGE_BTPairchDeviceCancel = 13;
	public static final int MESSAGE_BTDisConnectStart = 15;
	public static final int MESSAGE_BTDisConnectEnd = 16;
	public static final int MESSAGE_BTSendCommand = 17;
	public static final int MESSAGE_BTReceiveDatas = 18;
	public static final int MESSAGE_BTReceiveCommand = 19;
	public static final int MESSAGE_BTSaveSetting = 20;
	public static final int MESSAGE_BTSaveSettingEnd = 21;
	public static final int MESSAGE_BTSaveSettingErr = 22;
			
	//------------------------------------------------------------------------------------------------------------------------

	public BluetoothControlThread(appClass setAppShare,Handler setHandlerTargetView){  //set other thread's object pointer
		super();
		appShare = setAppShare;
		handlerTargetView = setHandlerTargetView;
	}

    //------------------------------------------------------------------------------------------------------------------------
	public void doInitBTServiece(){
		//Register for broadcasts on BluetoothDevice
		intentBT = new IntentFilter();
		//bluetooth event broadcast
		intentBT.addAction(BluetoothDevice.ACTION_FOUND);  //Signals that a remote device was discovered.
		// Bonding progress and completion arrive through this action; a completed bond for
		// strBTAddress restarts the connect in broadcastBTDevices.
		intentBT.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);   //this is local event, when pair device software work.
		intentBT.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentBT.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  //Signals that the local Bluetooth adapter state has changed.
		intentBT.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------------------------------------------
	public void doShowLog(String strLogInfo){
		Log.d("ttt", strLogInfo);
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------------
	
	public void doChangeHandler(Handler setHandlerTargetView){
		handlerTargetView = setHandlerTargetView;
	}

	//------------------------------------------------------------------------------------------------------------------------
	public void doChangeActivity(Activity setActivity){
		activeView = setActivity;	
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------------
	public void doStartBTControl(Handler setHandlerTargetView){
		doShowLog("doStartBTControl");
		
		handlerTargetView = setHandlerTargetView;
		
		// With any status other than 0 the existing link is kept, so a repeat call only swaps the
		// UI handler.
		switch(intBTStatus){
			case 0:  //default
				// The internal handler is passed instead of the UI one, so connect results pass
				// through mHandler before the UI sees them.
				doStartBTConnectThread(mHandler);
			break;			
		}	
	}
	
	//------------------------------------------------------------------------------------------------------------------------

	public void doStopBTControl(){	
		//stop all thread
		doStopBTConnectThread();  //stop connect thread
		// Both stop methods only clear their threads' run flags; after that the streams and socket
		// are released, and the UI is told the disconnect has ended.
		doStopBTProcessThread();  //stop process thread
		doResetBTDevice();
		
		doShowLog("doStopBTControl");
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public void doResetBTDevice(){
		//clean the connected device
		try { 
			// On the normal path the closed stream objects stay in their fields; only the
			// IOException path sets all four references to null.
			if(inStream !=null){
				inStream.close();
			}
			if(outStream !=null){
				outStream.close();
			}
			
			// The socket is closed only when a connect thread still exists and reports itself
			// connected.
			if((selfBTConnectThread != null) && selfBTConnectThread.boolBTConnected && (btSocket !=null)){
				btSocket.close();
				btSocket = null;
			}
			
			if(btDevice != null){
				btDevice = null;
			}		
		} catch (IOException e) 
		{
			inStream = null;
			outStream = null;
			btSocket = null;
			btDevice = null;
		}
		
		// Going back to 0 lets the next doStartBTControl open a new connection.
		intBTStatus = 0;
		if(handlerTargetView != null){
			handlerTargetView.obtainMessage(MESSAGE_BTDisConnectEnd).sendToTarget(); //end of connect proceess			
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	public void doGetBTDevice(){		
		// getRemoteDevice throws IllegalArgumentException for a malformed address string, and
		// btAdapter must already be assigned.
		btDevice = btAdapter.getRemoteDevice(strBTAddress);	
	}
	//------------------------------------------------------------------------------------------------------------------------
	public void doStartBTConnectThread(Handler setHandler){   //Start bluetooth connect thread, and this thread will check the BT is connected
		//for stop exist thread
		doStopBTConnectThread();
		
		//try to connect
		doGetBTDevice();
		// An unbonded device only gets a bonding request here and no connect thread; when
		// broadcastBTDevices later sees BOND_BONDED for this address, it calls this method again.
		// A device still in BOND_BONDING starts nothing.
		if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
			//not paired yet, start pairing
			try {
				// createBond is reached by reflection, and each failure is only printed, so
				// nothing starts and no message is posted.
				Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
		        try {
					createBondMethod.invoke(btDevice);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
		}else if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED){

			//start socket connect
			selfBTConnectThread = new BluetoothConnectThread(mHandler, this);
			selfBTConnectThread.start();
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------------	
	public void doStopBTConnectThread(){
		doShowLog("doStopBTConnectThread 000");
		if(selfBTConnectThread != null){
			// The old thread is told to stop and then dropped, so a new connect never runs
			// alongside an old one.
			selfBTConnectThread.doStopBTConnectThread();
			selfBTConnectThread = null;
		}
		doShowLog("doStopBTConnectThread 111");
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	public void doStartBTProcessThread(Handler setHandler){
		// The process and send threads are always replaced as a pair, and both report to mHandler
		// whatever handler is passed in.
		doStopBTProcessThread();
		
		// The process thread reads inStream and the send thread writes outStream; each builds its
		// own BluetoothCommandProcess.
		selfBTProcessThread = new BluetoothProcessThread(appShare, mHandler, this);
		selfBTProcessThread.start();
		
		selfBTSendThread = new BluetoothSendThread(appShare, mHandler, this);
		selfBTSendThread.start();
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	public void doStopBTProcessThread(){
		if(selfBTProcessThread != null){
			selfBTProcessThread.doStopBTProcessThread();
			selfBTProcessThread = null;
		}
		if(selfBTSendThread != null){
			selfBTSendThread.doStopBTSendThread();
			selfBTSendThread = null;
		}
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	public void doResetAllBTReceiveValue(){
		// boolError is not cleared here; intStatusCode2 becomes 0, so the next doCheckErrorStatus
		// call turns boolError false.
		floatVoltage = 0;
		floatCurrent = 0;
		floatSpeed = 0;
		intStatusCode1 = 0;
		intStatusCode2 = 0;
		intAssistanceLevel = 0;
		strAssistanceLevel = "000";
		boolLight = false;
		boolBrake = false;
		boolThrottle = false;
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------------

	private final Handler mHandler = new Handler() {
        // This Handler is built without a Looper argument, so it belongs to the thread that
        // constructs the controller and handles worker messages one at a time there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {       	
                case MESSAGE_BTConnectStart:
                    break;

                case MESSAGE_BTConnecting:
                    break;
        
                case MESSAGE_BTConnecSucess:
                	// The connect thread is stopped before the process and send threads start, so
                	// only one pair of threads uses the link.
                	doStopBTConnectThread();
        			doStartBTProcessThread(mHandler);
                	
                    break;
          
                case MESSAGE_BTConnecFalse:
                	//connect fail, show device list to choose again
                	
                	if(activeView != null){
                		// A failed connect opens the device list so another device can be chosen,
                		// but only if an activity was set through doChangeActivity.
                		Intent intentActive = new Intent(activeView,BTDeviceList.class);
                		activeView.startActivity(intentActive);
                	}
                	
                    break;
                    
                case MESSAGE_BTProcessError:
                	// An error during command 20 or with no command (0) is only forwarded. Any
                	// other command tears down and reconnects: for example, an error during
                	// command 12 stops both workers, restarts the connect and clears the parsed
                	// values.
                	if((intBTProcessCommandID != 20) && (intBTProcessCommandID != 0)){  //normal for settings command
                		//Error and re-do paring.
                        doStopBTProcessThread();
                    	doStartBTConnectThread(mHandler);
                    	
                    	//try to clean data here
                    	doResetAllBTReceiveValue();
                	}
                    
                    break;     

                case MESSAGE_BTCheckVersionFalse:
            		// A failed version check reconnects the same way, but the parsed values are
            		// kept.
            		doStopBTProcessThread();
                	doStartBTConnectThread(mHandler);
                	
                	break;
                
                case MESSAGE_BTCheckVersionSucess:

            		break;
            		
                case MESSAGE_BTPairDeviceStart:  //handle in BTDeviceList
            		break;
            		
                case MESSAGE_BTPairchDeviceCancel:  //handle in BTDeviceList
            		break;
            		
                case MESSAGE_BTPairchDeviceSuccess:
            		break;
                    
                case MESSAGE_BTSendCommand:  //send command
            		break;
            		
                case MESSAGE_BTReceiveCommand:  //receive command
            		break;	
        
            } //switch end
            
            // Every message is forwarded with only its what code; arg and obj are not copied.
            // boolError is refreshed first, so the UI reads the current flag.
            if(handlerTargetView != null){
            	doCheckErrorStatus();
            	handlerTargetView.obtainMessage(msg.what).sendToTarget(); 
            }
        }
    };

    //------------------------------------------------------------------------------------------------------------------------
	public void doCheckErrorStatus(){
    	// Status codes 1–6, 8 and 10–12 set the error flag; 0, 7, 9 and any other value clear it.
    	// For example, 8 gives true and 7 gives false. The check goes through
    	// appShare.selfBTControlThread, not this instance.
    	switch(appShare.selfBTControlThread.intStatusCode2){
    	case 0:
    		appShare.selfBTControlThread.boolError = false;
    		break;
    	case 1:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 2:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 3:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 4:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 5:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 6:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 8:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 10:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 11:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	case 12:
    		appShare.selfBTControlThread.boolError = true;
    		break;
    	default:
    		appShare.selfBTControlThread.boolError = false;
    		break;
    	}
	}
	//------------------------------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------------------------------
	
	public BroadcastReceiver broadcastBTDevices = new BroadcastReceiver() {  //this will be called when bluetooth event.
	    public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            
            //log all extras of the event
            if(extras != null){
	            // Each extra is logged at error level, with its key as the tag and String.valueOf
	            // of its value as the text.
	            for(Object object: extras.keySet().toArray()){
	            	String strName = object.toString();
	            	Object objectData = extras.get(strName);
	            	String strData = String.valueOf(objectData);
		            Log.e(strName, strData);	
	            }
            }
            
            // When discovery finds a device
            if(BluetoothDevice.ACTION_FOUND.equals(action)){
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                device.getBondState();
            	
            }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
            	BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            	// The bond state is read from the device object, and each state maps to one
            	// pairing message for the UI.
            	int intBondState = device.getBondState();
            	
            	switch(intBondState){
            	case BluetoothDevice.BOND_BONDING:
            		if(handlerTargetView != null){
                		handlerTargetView.obtainMessage(MESSAGE_BTPairDeviceStart).sendToTarget(); //start of process
                	}
            		break;
            	case BluetoothDevice.BOND_BONDED:
                	if(handlerTargetView != null){
                		handlerTargetView.obtainMessage(MESSAGE_BTPairchDeviceSuccess).sendToTarget(); //end of process
                	}
                	
                	//start connect, when the bonded device is the one chosen
                	if(device.getAddress().equals(strBTAddress)){
                		doStartBTConnectThread(mHandler);
                	}
            		
            		break;
            	case BluetoothDevice.BOND_NONE:
            		if(handlerTargetView != null){
                		handlerTargetView.obtainMessage(MESSAGE_BTPairchDeviceCancel).sendToTarget(); //end of process
                	}
                	
            		break;
            	}               
                      
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
            	// When discovery ends it is started again, with any running scan cancelled first.
            	if(btAdapter.isDiscovering()){
            		btAdapter.cancelDiscovery();
            	}
            	btAdapter.startDiscovery();
            }
	    }
	};

    //------------------------------------------------------------------------------------------------------------------------
 
}

/*
 * A sender thread that polls the shared command id every 200 ms. When the id is positive, it tells
 * mHandler, has BluetoothCommandProcess build the command bytes, and writes them to the shared
 * output stream. It runs until doStopBTSendThread clears the flag or a write fails; a failed write
 * posts a process error and ends the thread.
 */
package com.bh.smartphone;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class BluetoothSendThread extends Thread {
	public appClass appShare = null;
	public Handler selfHandler = null;
	public BluetoothControlThread selfBTControlThread = null;
	
	public BluetoothCommandProcess selfBTCommand = null;

	/**
	 * This is volatile so a stop requested from another thread is seen on the loop's next pass.
	 */
	public volatile boolean boolBTSendThreadRun = false;  //for thread run control
	
	public int intSendCMDIndex = 0;
	public int intReceiveCMDIndex = 0;
	public int intReceiveCmdLength = 0;
	
	public BluetoothSendThread(appClass setAppShare,Handler setHandler, BluetoothControlThread setBTControlThread) {
		appShare = setAppShare;
		selfHandler = setHandler;
		selfBTControlThread = setBTControlThread;
		selfBTCommand = new BluetoothCommandProcess(selfHandler, appShare, selfBTControlThread);
	}
	
	public void doShowDebugLog(String strDebugLog){
		Log.d(appShare.strDebugTitle, strDebugLog);
	}
	
	public void doStopBTSendThread(){  //for stop thread
		boolBTSendThreadRun = false;
	}
	
	public void doChangeHandler(Handler setHandler){  //pointer to main thread
		selfHandler = setHandler;
	}
	
    public void run() {
    	doShowDebugLog("threadBTSend == run");
 
    	boolBTSendThreadRun = true;
    	
    	// Start-up sets the same first command and status as the receive thread.
    	selfBTControlThread.intBTProcessCommandID = 12;   //first command
    	selfBTControlThread.intBTStatus = 2;
    	
    	while(boolBTSendThreadRun){
    		int intCommandID = selfBTControlThread.intBTProcessCommandID;
			
			// The id is not cleared here, so the same command is sent again every 200 ms until
			// other code changes it.
			if(intCommandID > 0){   //check is there some command need to process
				doShowDebugLog("intCommandID=="+intCommandID);
				
		    	// The counter wraps from 1001 back to 0.
		    	intSendCMDIndex++;
		    	if(intSendCMDIndex > 1000){
		    		intSendCMDIndex = 0;
		    	}
		    	
		    	selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTSendCommand).sendToTarget(); //send command
		    	
		    	//extra delay before command 20
		    	if(intCommandID == 20){
					try { 
						sleep(1000);
					} catch (InterruptedException e) { 
					}
		    	}
		    	
		    	selfBTCommand.doGetCommandCode(intCommandID);

		    	try {
					// Exactly 20 bytes of the command buffer are sent, whatever the command.
					selfBTControlThread.outStream.write(selfBTCommand.byteArrayCmdBuffer,0,20);
					selfBTControlThread.outStream.flush();
					
				} catch (IOException e) {  //close all threads and restart
		    		// The thread ends after a failed write, and the controller reconnects unless
		    		// the command is 0 or 20.
		    		selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTProcessError).sendToTarget(); //end of connect
		    		doShowDebugLog("bt process error 3");
		    		return;
				}
			}

        	try { 
        	      sleep(200);
        	} 
	    	catch (InterruptedException e){ 
	    	} 		
    	}
    }	
}

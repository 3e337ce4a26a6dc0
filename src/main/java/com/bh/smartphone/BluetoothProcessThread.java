package com.bh.smartphone;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Reads the input stream, gathers bytes into frames from '@' to CR, and passes each frame to
 * BluetoothCommandProcess. It also sends the raw chunk text to the UI.
 */
public class BluetoothProcessThread extends Thread {
	public appClass appShare = null;
	public Handler selfHandler = null;
	public BluetoothControlThread selfBTControlThread = null;
	
	public BluetoothCommandProcess selfBTCommand = null;

	public volatile boolean boolBTProcessThreadRun = false;  //for thread run control
	
	public int intSendCMDIndex = 0;
	public int intReceiveCMDIndex = 0;
	public int intReceiveCmdLength = 0;
	
	public BluetoothProcessThread(appClass setAppShare,Handler setHandler, BluetoothControlThread setBTControlThread) {
		appShare = setAppShare;
		selfHandler = setHandler;
		selfBTControlThread = setBTControlThread;
		selfBTCommand = new BluetoothCommandProcess(selfHandler, appShare, selfBTControlThread);
	}
	
	public void doShowDebugLog(String strDebugLog){
		Log.d(appShare.strDebugTitle, strDebugLog);
	}
	
	public void doStopBTProcessThread(){  //for stop thread
		boolBTProcessThreadRun = false;
	}
	
	public void doChangeHandler(Handler setHandler){  //pointer to main thread
		selfHandler = setHandler;
	}
	
    public void run() {
    	doShowDebugLog("threadBTProcess == run");
 
		int intBufferMax = 250;
		int intReceiveTime = 0;
		int intStart = -1;
		int intEnd = -1;
		int intCommandGet = 0;
		
		byte[] bufferReceiveSave = new byte[intBufferMax];
		byte[] bufferReceiveSaveTemp = new byte[intBufferMax];
		int intReceiveSaveCount = 0;

    	byte[] bufferProcess;
    	
    	boolBTProcessThreadRun = true;
    	
    	selfBTControlThread.intBTProcessCommandID = 12;   //first command
    	selfBTControlThread.intBTStatus = 2;
    	
    	while(boolBTProcessThreadRun){	
    		intReceiveTime++;
    		
            try {
            	// The counter rises once per loop of about 10 ms plus read time, and it is reset
            	// on every received chunk. After 2000 loops with no data, the thread reports an
            	// error and ends.
            	if(intReceiveTime > 2000){
            		selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTProcessError).sendToTarget(); //end of connect
		    		doShowDebugLog("bt process error 1");
            		return;
            	}
            	
				 // This is a blocking read. The loop only moves on when data arrives, when the
				 // stream closes, or when it throws.
				 int intReceiveCount = selfBTControlThread.inStream.read(bufferReceiveSaveTemp);
				 if(intReceiveCount >0 ){
					 doShowDebugLog("bt intReceiveCount =="+intReceiveCount);
					 intReceiveTime = 0;  //reset timeout time
					 
					 // A chunk is kept only if the total stays below 250 bytes. For example, 240
					 // saved bytes plus a 10-byte chunk equals 250, so the whole buffer is
					 // dropped.
					 if((intReceiveSaveCount + intReceiveCount) < intBufferMax){
						 System.arraycopy(bufferReceiveSaveTemp, 0, bufferReceiveSave, intReceiveSaveCount, intReceiveCount);	 						 
						 intReceiveSaveCount = intReceiveSaveCount + intReceiveCount;
						 intReceiveCMDIndex++;
						 if(intReceiveCMDIndex > 1000){
							 intReceiveCMDIndex = 0;
						 }
						 
						 //add and send receive string to main thread
						 String strTemp = "";
						 String strValue = "";
						 intReceiveCmdLength = intReceiveCount;
						 
						 for(int intIndex=0;intIndex < intReceiveCount;intIndex++){
							 // Each byte is cast directly to a char, so only ASCII text displays
							 // correctly.
							 strValue = String.valueOf( (char)bufferReceiveSaveTemp[intIndex] );
							 strTemp = strTemp + strValue;						 
						 }
						 selfBTControlThread.strReceive = strTemp;
						 
						 selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTReceiveDatas).sendToTarget(); //send command received string
						 
						 //reset to clean old buffer
						 bufferReceiveSaveTemp = new byte[intBufferMax];
					 }else{
						 // skip discards further unread bytes after the chunk that was already
						 // read, so part of the following data is lost too.
						 selfBTControlThread.inStream.skip(intReceiveCount);
						 intReceiveSaveCount = 0;
						 bufferReceiveSave = new byte[intBufferMax];
					 }

				 }				 
			} catch (IOException e) {  //close all threads and restart
								
	    		selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTProcessError).sendToTarget(); //end of connect
	    		doShowDebugLog("bt process error 2");
	    		
	    		return;
			}
			
        	//have receive some data watting for process
			if(intReceiveSaveCount > 0){
				//check is command is full and send to selfBTCommand
				// Each scan starts at index 0, so the markers start afresh, and a CR ends a frame
				// only after its '@'.
				intStart = -1;
				intEnd = -1;
				for(int index=0;index< intReceiveSaveCount;index++){
					if(bufferReceiveSave[index] == (byte)'@'){
						intStart = index;
					}else if((intStart != -1) && (bufferReceiveSave[index] == (byte)0x0d)){
						intEnd = index;
					}
					
					//if found command form read buffer, and process the command.
					if((intStart != -1) && (intEnd != -1)){
						// For example, '@' at index 2 and CR at index 9 give 8 bytes copied, and a
						// length of 7 is passed to the parser, so the CR is excluded.
						// bufferProcess has one extra zero byte at the end.
						intCommandGet = (intEnd-intStart)+1;
						bufferProcess = new byte[intCommandGet+1];  //new byte, and send to designer command code to process
						
						System.arraycopy(bufferReceiveSave, intStart, bufferProcess, 0, intCommandGet);
						// Bytes before '@' are dropped along with the frame. The remaining data is
						// shifted to index 0.
						intReceiveSaveCount = intReceiveSaveCount-(intEnd+1);  //restore receive count
						System.arraycopy(bufferReceiveSave, intEnd+1, bufferReceiveSave, 0, (intBufferMax-(intEnd+1)));
						
						//do parser
						selfBTCommand.doReceiveCommandBuffer(bufferProcess,(intCommandGet-1));
						
						intStart = -1;
						intEnd = -1;
						
						// Only one frame is parsed per loop, so any further frames wait about 10
						// ms each.
						break;  //do each 1 command
					}
				}
			}	

        	try { 
        	      sleep(10);
        	} 
        	catch (InterruptedException e){ 
        	} 		
    	}
    }	
}

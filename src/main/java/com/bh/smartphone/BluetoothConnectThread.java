/*
 * Runs the connection attempts on its own thread, using the device, adapter, socket and stream
 * fields held by the shared BluetoothControlThread. The constructor prepares the device on the
 * caller's thread. run then waits for the adapter to be on, opens an RFCOMM socket by reflection
 * and connects. On success it stores the socket's streams back on the control thread before
 * posting the success message. Another thread can end the loop through doStopBTConnectThread,
 * which the loop checks at the top of each pass.
 */
package com.bh.smartphone;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Enables Bluetooth and makes up to four RFCOMM connection attempts on this thread, reporting
 * progress through the handler messages MESSAGE_BTConnectStart to MESSAGE_BTConnecFalse.
 */
public class BluetoothConnectThread extends Thread 
{
	/*-----------------------------------------------------------
	 * Public Variable
	---------------------------------------------------------*/
	public Handler selfHandler = null;
	public BluetoothControlThread selfBTControlThread = null;
	/**
	 * Volatile so a stop from another thread is seen by the loop; run sets it true when it starts,
	 * so a stop requested before then is overwritten.
	 */
	public volatile boolean boolBTConnectThreadRun = false;
	/**
	 * Checked before it is incremented, so the pass that finds it at 4 ends the loop with
	 * MESSAGE_BTConnecFalse.
	 */
	public int intConnectTryCount=0;
	public boolean boolBTConnected = false; 
	/*---------------------------------------------------------------------------------------------------------
	 * 
	 * doShowDebugLog
	 * 
	---------------------------------------------------------------------------------------------------------*/
	public void doShowDebugLog(String strDebugLog)
	{
	}
	/*-----------------------------------------------------------
	 * doResetBTActiveStatus
	---------------------------------------------------------*/
	public void doResetBTActiveStatus()
	{
		// No time limit: enable() is requested once a second until the adapter reports on, and an
		// interrupt is only printed, so the thread stays here while Bluetooth stays off.
		while(true)
		{
			if(selfBTControlThread.btAdapter.isEnabled() == true)
			{
				break;
			}
			else
			{
				selfBTControlThread.btAdapter.enable();
				try 
				{
					sleep(1000);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	/*-----------------------------------------------------------
	 * BluetoothConnectThread
	---------------------------------------------------------*/
	public BluetoothConnectThread(Handler setHandler, BluetoothControlThread setBTControlThread)
	{
		selfHandler = setHandler;
		selfBTControlThread = setBTControlThread;
		// These run on the constructing thread before start(), so whatever they set on the control
		// thread is in place when run begins.
		selfBTControlThread.doResetBTDevice();
		selfBTControlThread.doGetBTDevice();
	}
	/*-----------------------------------------------------------
	 * doStopBTConnectThread
	---------------------------------------------------------*/
	public void doStopBTConnectThread()
	{
		boolBTConnectThreadRun = false;
	}
	/*-----------------------------------------------------------
	 * run
	---------------------------------------------------------*/
	public void run()
	{		
		doShowDebugLog("threadBTConnect == start");
		boolBTConnectThreadRun = true;
		selfBTControlThread.intBTStatus = 1;
		selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTConnectStart).sendToTarget();
		//Enable BT, and wait until it is on before the first attempt
		doResetBTActiveStatus();
		selfBTControlThread.intBTStatus = 1;				
		
		//bt connect
		while(boolBTConnectThreadRun == true)
		{
			//Give up after too many attempts
			if(intConnectTryCount > 3)
			{
				boolBTConnectThreadRun = false;
				selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTConnecFalse).sendToTarget();
				continue;
			}
			intConnectTryCount++;
			selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTConnecting).sendToTarget();
			try 
			{
				// createRfcommSocket(int) is looked up by reflection and called with channel 1;
				// any failure here or in invoke is printed and counts as a failed attempt.
				Method m = selfBTControlThread.btDevice.getClass().getMethod("createRfcommSocket", int.class);
				try 
				{
					// Cleared first so that if invoke throws, btSocket does not still point at the
					// socket closed in the previous attempt.
					selfBTControlThread.btSocket = null;
					selfBTControlThread.btSocket = (BluetoothSocket)m.invoke(selfBTControlThread.btDevice, 1);
					// Connect to device. If it fails, an exception will be thrown
					try 
					{
						// Blocks until it connects or throws; a stop request is seen only after it
						// returns.
						selfBTControlThread.btSocket.connect();
						//Open IO stream to device
						selfBTControlThread.outStream = selfBTControlThread.btSocket.getOutputStream();
						selfBTControlThread.inStream = selfBTControlThread.btSocket.getInputStream();
						// Streams are assigned before status 2 and the success message, so
						// handlers reacting to MESSAGE_BTConnecSucess find them set; the loop
						// exits after the pause below.
						boolBTConnectThreadRun = false;
						boolBTConnected = true;
						selfBTControlThread.intBTStatus = 2;
						selfHandler.obtainMessage(BluetoothControlThread.MESSAGE_BTConnecSucess).sendToTarget();
					}
					catch (IOException connectException) 
					{
						connectException.printStackTrace();
						// Unable to connect -> close the socket and retry.
						try 
						{
							// A failed socket is closed before the next attempt creates a new one.
							selfBTControlThread.btSocket.close();
						} 
						catch (IOException closeException) 
						{ 
						}
					}
				} 
				catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				} 
				catch (IllegalAccessException e) 
				{
					e.printStackTrace();
				} 
				catch (InvocationTargetException e) 
				{	
					e.printStackTrace();
				}
			} 
			catch (SecurityException e) 
			{			
				e.printStackTrace();
			} 
			catch (NoSuchMethodException e) 
			{
				e.printStackTrace();
			}	    		
			// Wait before the next attempt
			try 
			{
				// Runs after every pass, success or failure, spacing attempts 100 ms apart.
				sleep(100);
			}
			catch (InterruptedException e) 
			{
			}
		}//End while
		doShowDebugLog("threadBTConnect == end");
	}
}

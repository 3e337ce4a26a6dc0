/*
 * Bluetooth debug screen that shows the connection state, the last sent and received command text,
 * and message counts read from the shared control thread. onCreate registers the thread's
 * broadcast receiver. onResume sends the thread's messages to mHandler and points the thread at
 * this activity. finish or onDestroy unregisters the receiver. Hold freezes the send and receive
 * display. Reset zeroes the stored totals and trip values and calls doUploadDBHistory.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

public class debug_view extends Activity {
  	public appClass appShare = null;
  	
    TextView textBTStatus = null;
    TextView textBTReceive = null;
    
    TextView textSendStatus = null;
    TextView textReceiveStatus = null;
    
    TextView textSendInfo = null;
    
    ScrollView scrollViewReceive = null;
    Button buttonHold = null;
    
    /**
     * Counts received lines since the receive log was last restarted.
     */
    int intClearLog = 0;
    /**
     * While true, send and receive messages change nothing on screen, but connection and pairing
     * messages still update the status line.
     */
    boolean boolHold = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.debug_view);
		appShare = (appClass)getApplicationContext();
		
		// The receiver is registered on every create; finish() unregisters it when intentBT is not
		// null, or onDestroy when the screen is destroyed without finish.
		registerReceiver(this.appShare.selfBTControlThread.broadcastBTDevices, appShare.selfBTControlThread.intentBT);	
		
		textBTStatus = (TextView)findViewById(R.id.textBTStatus); 
		
		textBTReceive = (TextView)findViewById(R.id.textReceive); 

		textSendStatus = (TextView)findViewById(R.id.textSendStatus); 
		textReceiveStatus = (TextView)findViewById(R.id.textReceiveStatus); 
		textSendInfo = (TextView)findViewById(R.id.textSendInfo); 
		
		scrollViewReceive = (ScrollView)findViewById(R.id.scrollView2);
		buttonHold = (Button)findViewById(R.id.button2);
		
    }
	@Override
	protected void onResume() {
		// Done on every resume, so the thread's messages come back to this screen whenever it
		// returns to the front.
		appShare.selfBTControlThread.doChangeHandler(mHandler);
		appShare.selfBTControlThread.doChangeActivity(this);
		
		// Status 2 shows the connected text right away instead of waiting for the next connection
		// message.
		if (appShare.selfBTControlThread.intBTStatus == 2) {
			doShowDeviceInfo(getString(R.string.connect_success) + " : " + appShare.selfBTControlThread.strBTName);
		}
		
		super.onResume();
	}
	@Override
	public void finish() {
		// The receiver is removed only when intentBT is set.
		if(appShare.selfBTControlThread.intentBT != null) {
			unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
		}
		super.finish();
	}	
	@Override
	protected void onDestroy() {
		// The isFinishing check skips unregistering when finish has already done it.
		if(!isFinishing() && appShare.selfBTControlThread.intentBT != null) {
			unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
		}
		super.onDestroy();
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch(msg.what)
			{
				case BluetoothControlThread.MESSAGE_BTPairDeviceStart: // pairing started
					doShowDeviceInfo(getString(R.string.pair_start));
					break;
				case BluetoothControlThread.MESSAGE_BTPairchDeviceSuccess: // pairing succeeded
					doShowDeviceInfo(getString(R.string.pair_successes));
					break;
				case BluetoothControlThread.MESSAGE_BTPairchDeviceCancel: // pairing cancelled
					doShowDeviceInfo(getString(R.string.pair_cancel));
					break;
				// Start and connecting show the same text, and success the same text as the
				// connected state checked in onResume.
				case BluetoothControlThread.MESSAGE_BTConnectStart: // connecting
					doShowDeviceInfo(getString(R.string.connecting) + " : " + appShare.selfBTControlThread.strBTName);
					break;
				case BluetoothControlThread.MESSAGE_BTConnecting: // connecting, second attempt
					doShowDeviceInfo(getString(R.string.connecting) + " : " + appShare.selfBTControlThread.strBTName);
					break;
				case BluetoothControlThread.MESSAGE_BTConnecSucess: // connected
					doShowDeviceInfo(getString(R.string.connect_success) + " : " + appShare.selfBTControlThread.strBTName);
					break;
				case BluetoothControlThread.MESSAGE_BTConnecFalse: // connection failed
					doShowDeviceInfo(getString(R.string.connect_fail));
					break;
				case BluetoothControlThread.MESSAGE_BTSendCommand: // command sent
					if (!boolHold) {
						// The count comes from the send thread's command index, and the text from
						// the control thread's last sent string.
						textSendStatus.setText(String.format("Send Msg Count: %d", appShare.selfBTControlThread.selfBTSendThread.intSendCMDIndex));
						textSendInfo.setText(appShare.selfBTControlThread.strSend);
					}
					break;
				case BluetoothControlThread.MESSAGE_BTReceiveDatas: // command received
					if (!boolHold) {
						intClearLog++;
						
						// Each 20th message while not held replaces the whole log with just its
						// own line and resets the counter. For example, messages 20 to 39 build a
						// 20-line log, and message 40 starts it again.
						if (intClearLog >= 20) {
							intClearLog = 0;
							textBTReceive.setText(appShare.selfBTControlThread.strReceive + " : Len=" + String.valueOf(appShare.selfBTControlThread.selfBTProcessThread.intReceiveCmdLength));
						} else {
							textBTReceive.setText(textBTReceive.getText().toString() + "\n" + appShare.selfBTControlThread.strReceive +
								" : Len=" + String.valueOf(appShare.selfBTControlThread.selfBTProcessThread.intReceiveCmdLength));
						}
						// Scrolled once the new text is laid out, so the newest line shows.
						scrollViewReceive.post(new Runnable() {
							public void run() {
								scrollViewReceive.fullScroll(View.FOCUS_DOWN);
							}
						});
						// The count comes from the process thread's received-command index.
						textReceiveStatus.setText(String.format("Receive Msg Count: %d", appShare.selfBTControlThread.selfBTProcessThread.intReceiveCMDIndex));
					}
					break;
				default: 
				break;
			}
		}
	};
	private void doShowDeviceInfo(String strMsg) {
		textBTStatus.setText(strMsg);
	}
	
	/**
	 * Zeroes the totals and trip values on the shared object, then asks the system thread to
	 * upload the history; nothing on this screen is refreshed.
	 */
	public void onClickBtnResetDB(View view)	{
		appShare.floatTotalDistance = 0;
		appShare.floatTotalAvgSpeed = 0;
		appShare.intTotalTime = 0;
		appShare.floatTripAvgSpeed = 0;
		appShare.floatTripDistance = 0;
		appShare.intTripTime = 0;
		appShare.selfSysThread.doUploadDBHistory();
	}
	public void onClickBtnHold(View view)	{
		// The button label names what the next press will do.
		boolHold = !boolHold;
		if (boolHold) {
			buttonHold.setText("Unhold");
		} else {
			buttonHold.setText("Hold");
		}		
	}
}

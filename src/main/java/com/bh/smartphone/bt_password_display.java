/*
 * Takes a four-character Bluetooth password, typed twice, and passes it to the shared Bluetooth
 * control thread through the application object. onClickBtnSave checks the link status and the
 * input. It then stores the password, sets mHandler as appShare.handlerView and sets the thread's
 * command ID. Messages sent to that handler show success or failure. On success the control thread
 * is stopped and the device bond is removed, and closing the confirmation sets boolExitSystem
 * before finishing. finish clears handlerView.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class bt_password_display extends Activity {
	/**
	 * Application-wide object shared with the Bluetooth thread; it is cast from the application
	 * context in onCreate.
	 */
	appClass appShare = null;
	AlertDialog.Builder builder = null;
	/**
	 * Holds the dialog shown last; each new dialog replaces it, and every OK listener cancels
	 * whatever this field holds when pressed.
	 */
	AlertDialog alert = null;
	
	EditText editInputPassword = null;
	EditText editConfirmPassword = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.bt_password_view);
		appShare = (appClass)getApplicationContext();
	    doInitView();
	}
	
	public void doInitView() {
		editInputPassword = (EditText)findViewById(R.id.editInputPassword);
		editConfirmPassword = (EditText)findViewById(R.id.editConfirmPassword);
		
		editInputPassword.setText("");
		editConfirmPassword.setText("");
	}
	public void onClickBtnBack(View view)	{
		finish();
	}
	public void onClickBtnSave(View view)	{
		String strError = "";
		// Any status other than 2 shows bt_no_found and leaves the thread's command untouched.
		if (appShare.selfBTControlThread.intBTStatus != 2) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.bt_no_found).setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					alert.cancel();
				}
			});
			alert = builder.create();
			alert.show();
		} else {
			// Input must be exactly four characters and match the confirmation, so the empty check
			// is already covered by the length test: "1234"/"1234" passes, while "123"/"123" or
			// "1234"/"1243" fails.
			if (editInputPassword.getText().toString().equals("") || editInputPassword.getText().toString().length() != 4 || 
					!editInputPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
				strError += getString(R.string.password_invalid_input);
			}
			if (strError.equals("")) {
				// The password, handler and send status are stored before the command ID, so all
				// are in place once the command is raised.
				appShare.strBTPassword = editInputPassword.getText().toString();
				appShare.handlerView = mHandler;
				appShare.intBTPasswordSendStatus = 0;
				// command 20: send the new password to the device
				appShare.selfBTControlThread.intBTProcessCommandID = 20;
				
				// This progress dialog has no button; doShowSaveBTSettingEnd or
				// doShowSaveBTSettingErr cancels it when the result message arrives.
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.save_device_setting);   
				alert = builder.create();
				alert.show();
			} else {
				builder = new AlertDialog.Builder(this);
				builder.setMessage(strError).setCancelable(false);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.cancel();
					}
				});
				alert = builder.create();
				alert.show();
			}
		}
	}
	public void onClickBtnDefault(View view)	{
		// The default fills both fields with the same four characters, so it passes the Save
		// check.
		editInputPassword.setText("1234");
		editConfirmPassword.setText("1234");
	}
	
	/**
	 * MESSAGE_BTSaveSettingEnd means the password was saved and MESSAGE_BTSaveSettingErr means the
	 * save failed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			switch(msg.what)
			{
				case BluetoothControlThread.MESSAGE_BTSaveSettingEnd: // password saved
					doShowSaveBTSettingEnd();
					break;
				case BluetoothControlThread.MESSAGE_BTSaveSettingErr: // password save failed
					doShowSaveBTSettingErr();
					break;
				default: 
				break;
			}
		}
	};
	
	/**
	 * Any exception while stopping or unbonding is only printed, and the success dialog is still
	 * shown.
	 */
	public void doShowSaveBTSettingEnd() {
		if (alert != null) {
			alert.cancel();
		}
    	try {
    		appShare.selfBTControlThread.intBTProcessCommandID = 0;
    		appShare.selfBTControlThread.doChangeActivity(null);
    		
    		// This sleep blocks the UI thread for 1.2 s between detaching the activity and
    		// stopping the control thread.
    		try{Thread.sleep(1200);}catch(InterruptedException e){}
    		appShare.selfBTControlThread.doStopBTControl();
    		appShare.selfBTControlThread.doGetBTDevice();
    		ClsUtils.removeBond(appShare.selfBTControlThread.btDevice.getClass(),appShare.selfBTControlThread.btDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.setting_save_sucess_exit).setCancelable(false);
    	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			// The OK press blocks for one second, then sets the shared exit flag and closes this
			// screen.
			try{Thread.sleep(1000);}catch(InterruptedException e){}
			
			appShare.boolExitSystem = true;
			finish();
			}
    	});
    	alert = builder.create();
    	alert.show();
    	
	}
	/**
	 * Nothing is retried; the password stays in the fields, so the user can press Save again.
	 */
	public void doShowSaveBTSettingErr() {
		if (alert != null) {
			alert.cancel();
		}
    	builder = new AlertDialog.Builder(this);
    	builder.setMessage(R.string.setting_save_false).setCancelable(false);
    	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			alert.cancel();
    		}
    	});
    	alert = builder.create();
    	alert.show();
	}
	
	public void finish() {
		// Clearing handlerView first stops result messages from reaching this closed screen.
		appShare.handlerView = null;
		super.finish();
	}
}

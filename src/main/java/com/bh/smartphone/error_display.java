/*
 * Shows the error last reported by the Bluetooth control thread in its intStatusCode2 field, as a
 * description, a code, a comment and a picture. onCreate finds the views and registers the
 * thread's Bluetooth broadcast receiver. onResume points the thread's handler and activity at this
 * screen and fills the views once. After that, each receive-data message posted to mHandler
 * refills them from the current status code, until finish detaches the handler and activity. The
 * views are only filled on the UI thread, from onResume or from the handler.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class error_display extends Activity{
	public appClass appShare = null;
	TextView textErrorDesc=null;
	TextView textErrorCode=null;
	TextView textComments=null;
	ImageView imageErrorInfo=null;
	TextView textViewTitle=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the framework rejects the
		// request, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_display);
		
		// The application object is cast to appClass to reach the shared control thread; the cast
		// fails unless appClass is the app's application class.
		appShare=(appClass)getApplicationContext();
		// Registered here and unregistered in finish, or in onDestroy when the screen is destroyed
		// without finish.
		registerReceiver(appShare.selfBTControlThread.broadcastBTDevices,appShare.selfBTControlThread.intentBT);
		
		textErrorDesc=(TextView)findViewById(R.id.textErrorDesc);
		textErrorCode=(TextView)findViewById(R.id.textErrorCode);
		textComments=(TextView)findViewById(R.id.textComments);
		imageErrorInfo=(ImageView)findViewById(R.id.imageErrorInfo);
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);
		// A layout without a title view leaves this null, so the title is set only when that view
		// exists.
		if(textViewTitle != null){
			textViewTitle.setText(getString(R.string.error_display));
		}
	}
	
	public void onClickBtnBack(View v){
		finish();
	}
	
	protected void onResume() {
		// The handler is handed over before the first refresh, so data received from now on
		// reaches this screen's mHandler rather than that of whichever screen set it last.
		appShare.selfBTControlThread.doChangeHandler(mHandler);
		appShare.selfBTControlThread.doChangeActivity(this);
		doShowDataInfo();	
		super.onResume();
	}
	
	/**
	 * Undoes both the receiver and the handler hookup from onCreate and onResume.
	 */
	public void finish() {
		unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
		// Passing null detaches this screen from the control thread; the screen resumed next, such
		// as main_menu, installs its own handler and activity in its onResume.
		appShare.selfBTControlThread.doChangeHandler(null);
		appShare.selfBTControlThread.doChangeActivity(null);
		super.finish();
	}
	
	protected void onDestroy() {
		// When finish ran first, the receiver is already gone, and a second unregisterReceiver
		// would throw IllegalArgumentException; isFinishing tells the two paths apart.
		if(!isFinishing()){
			unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
		}
		super.onDestroy();
	}
	
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Received data is taken to mean the status code changed and the views need
				// refreshing.
				case BluetoothControlThread.MESSAGE_BTReceiveDatas:
					doShowDataInfo();
					break;
			}
		}
	};
	
	private void doShowDataInfo(){
		// Maps the status code to a resource set. 0, and any value without a case (for example 7,
		// 9 or a negative number), shows the no-error texts with code "0" and an empty comment. 1,
		// 2 and 10 share one set, 4 and 5 share another, and 11 and 12 share a third. 3, 6 and 8
		// each have their own description, code and picture. Example: a status of 10 shows exactly
		// what 1 shows.
		switch(appShare.selfBTControlThread.intStatusCode2){
		case 0:
			textErrorDesc.setText(getString(R.string.no_error));
			textErrorCode.setText("0");
			textComments.setText("");
			imageErrorInfo.setImageResource(R.drawable.bike_error_00);
			break;
		case 1:
			textErrorDesc.setText(getString(R.string.error_desc_010210));
			textErrorCode.setText(getString(R.string.error_code_010210));
			textComments.setText(getString(R.string.comments_010210));
			imageErrorInfo.setImageResource(R.drawable.bike_error_010210);
			break;
		case 2:
			textErrorDesc.setText(getString(R.string.error_desc_010210));
			textErrorCode.setText(getString(R.string.error_code_010210));
			textComments.setText(getString(R.string.comments_010210));
			imageErrorInfo.setImageResource(R.drawable.bike_error_010210);
			break;
		case 3:
			textErrorDesc.setText(getString(R.string.error_desc_03));
			textErrorCode.setText(getString(R.string.error_code_03));
			textComments.setText(getString(R.string.comments_03));
			imageErrorInfo.setImageResource(R.drawable.bike_error_03);
			break;
		case 4:
			textErrorDesc.setText(getString(R.string.error_desc_0405));
			textErrorCode.setText(getString(R.string.error_code_0405));
			textComments.setText(getString(R.string.comments_0405));
			imageErrorInfo.setImageResource(R.drawable.bike_error_0405);
			break;
		case 5:
			textErrorDesc.setText(getString(R.string.error_desc_0405));
			textErrorCode.setText(getString(R.string.error_code_0405));
			textComments.setText(getString(R.string.comments_0405));
			imageErrorInfo.setImageResource(R.drawable.bike_error_0405);
			break;
		case 6:
			textErrorDesc.setText(getString(R.string.error_desc_06));
			textErrorCode.setText(getString(R.string.error_code_06));
			textComments.setText(getString(R.string.comments_0405));
			imageErrorInfo.setImageResource(R.drawable.bike_error_06);
			break;
		case 8:
			textErrorDesc.setText(getString(R.string.error_desc_08));
			textErrorCode.setText(getString(R.string.error_code_08));
			textComments.setText(getString(R.string.comments_08));
			imageErrorInfo.setImageResource(R.drawable.bike_error_08);
			break;
		case 10:
			textErrorDesc.setText(getString(R.string.error_desc_010210));
			textErrorCode.setText(getString(R.string.error_code_010210));
			textComments.setText(getString(R.string.comments_010210));
			imageErrorInfo.setImageResource(R.drawable.bike_error_010210);
			break;
		case 11:
			textErrorDesc.setText(getString(R.string.error_desc_1112));
			textErrorCode.setText(getString(R.string.error_code_1112));
			textComments.setText(getString(R.string.comments_1112));
			imageErrorInfo.setImageResource(R.drawable.bike_error_1112);
			break;
		case 12:
			textErrorDesc.setText(getString(R.string.error_desc_1112));
			textErrorCode.setText(getString(R.string.error_code_1112));
			textComments.setText(getString(R.string.comments_1112));
			imageErrorInfo.setImageResource(R.drawable.bike_error_1112);
			break;
		// An unknown code is shown as no error rather than leaving the previous error's texts and
		// picture on screen.
		default:
			textErrorDesc.setText(getString(R.string.no_error));
			textErrorCode.setText("0");
			textComments.setText("");
			imageErrorInfo.setImageResource(R.drawable.bike_error_00);
			break;
		}
	}
}

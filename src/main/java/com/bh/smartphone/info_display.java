/*
 * Shows lifetime and current-trip distance, average speed and time, all held in appClass, and
 * refreshes them once a second. onCreate fills the views and starts this activity as a Runnable on
 * a background thread. run sleeps a second and posts MESSAGE_UpdateInfo to mHandler, whose
 * handleMessage calls doUploadInfo on the UI thread. The New Trip button calls doUploadDBHistory
 * and then zeroes the trip fields. The Send button builds a plain-text summary from the displayed
 * texts and offers it to apps that handle ACTION_SEND.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Date;

public class info_display extends Activity implements Runnable {
	/**
	 * The only message code run posts and the only one mHandler acts on.
	 */
	public static final int MESSAGE_UpdateInfo=1;
	appClass appShare=null;
	AlertDialog.Builder builder=null;
	AlertDialog alert=null;
	TextView textTotalDistance=null;
	TextView textAverageSpeed=null;
	TextView textTotalTime=null;
	TextView textTripDistance=null;
	TextView textTripAverageSpeed=null;
	TextView textTripTime=null;
	TextView textViewTitle=null;
	/**
	 * Written by finish or onDestroy on the UI thread and read by the refresh loop.
	 */
	volatile boolean boolExit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_display);
		appShare=(appClass)getApplicationContext();
		textTotalDistance=(TextView)findViewById(R.id.textTotalDistance);
		textAverageSpeed=(TextView)findViewById(R.id.textAverageSpeed);
		textTotalTime=(TextView)findViewById(R.id.textTotalTime);
		textTripDistance=(TextView)findViewById(R.id.textTripDistance);
		textTripAverageSpeed=(TextView)findViewById(R.id.textTripAverageSpeed);
		textTripTime=(TextView)findViewById(R.id.textTripTime);
		textViewTitle=(TextView)findViewById(R.id.textViewTitle);
		if(textViewTitle != null){
			textViewTitle.setText(getString(R.string.my_history));
		}
		
		// Filling the views before the thread starts shows values at once instead of a second
		// later.
		doUploadInfo();
		// The thread keeps running until finish or onDestroy sets boolExit.
		new Thread(info_display.this).start();
	}
	
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case MESSAGE_UpdateInfo:	
				doUploadInfo();
				break;
			}
		}
	};
	
	public void doUploadInfo(){
		// Average speeds go through the same doGetDistanceByUnit call as distances and are
		// labelled with strSpeedUnit; distances use strDistanceUnit.
		textTotalDistance.setText(String.format("%.1f  ( %s )", appShare.doGetDistanceByUnit(appShare.floatTotalDistance),appShare.strDistanceUnit));
		textAverageSpeed.setText(String.format("%.1f  ( %s )", appShare.doGetDistanceByUnit(appShare.floatTotalAvgSpeed),appShare.strSpeedUnit));
		// Seconds are split into hh'mm'ss. Example: 3725 gives 3725/3600 = 1 hour, (3725%3600)/60
		// = 2 minutes and 125%60 = 5 seconds, shown as 01'02'05. Hours are not capped, so 100 or
		// more hours prints three or more digits.
		textTotalTime.setText(String.format("%02d'%02d'%02d  ( hh'mm'ss )", appShare.intTotalTime/3600,((appShare.intTotalTime%3600)/60),((appShare.intTotalTime%3600)%60)));
		textTripDistance.setText(String.format("%.1f  ( %s )", appShare.doGetDistanceByUnit(appShare.floatTripDistance),appShare.strDistanceUnit));
		textTripAverageSpeed.setText(String.format("%.1f  ( %s )", appShare.doGetDistanceByUnit(appShare.floatTripAvgSpeed),appShare.strSpeedUnit));
		textTripTime.setText(String.format("%02d'%02d'%02d  ( hh'mm'ss )", appShare.intTripTime/3600,((appShare.intTripTime%3600)/60),((appShare.intTripTime%3600)%60)));
	}
	
	public void onClickBtnBack(View v){
		finish();
	}
	
	public void onClickBtnNewTrip(View v){
		builder = new AlertDialog.Builder(info_display.this);
		builder.setMessage(R.string.are_your_sure_new_trip)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// doUploadDBHistory is called while the trip fields still hold their old values;
				// the zeroed values appear on screen at the next one-second refresh.
				appShare.selfSysThread.doUploadDBHistory();
				appShare.floatTripAvgSpeed=0.0f;
				appShare.floatTripDistance=0.0f;
				appShare.intTripTime=0;
			}
		}).setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int id){
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void onClickBtnSendData(View view){
		String strMailInfo="";
		String strMailSubject="";
		Date date = new Date();
		// %tD formats the date as month/day/year and %tR as 24-hour hours:minutes, both taken from
		// the same Date.
		strMailSubject+=String.format("%s %tD %tR", getString(R.string.send_data_mail_subject),date,date);
		strMailInfo+=strMailSubject+"\n\n";
		// The body copies the texts now on screen, so it carries the same units and rounding as
		// the display, not the raw appClass values.
		strMailInfo+=String.format("%s : %s\n", getString(R.string.total_distance),textTotalDistance.getText());
		strMailInfo+=String.format("%s : %s\n", getString(R.string.average_speed),textAverageSpeed.getText());
		strMailInfo+=String.format("%s : %s\n", getString(R.string.total_time),textTotalTime.getText());
		strMailInfo+=String.format("%s : %s\n", getString(R.string.trip_distance),textTripDistance.getText());
		strMailInfo+=String.format("%s : %s\n", getString(R.string.trip_average_speed),textTripAverageSpeed.getText());
		strMailInfo+=String.format("%s : %s\n", getString(R.string.trip_time),textTripTime.getText());
		strMailInfo+="\n\n";
		strMailInfo+=getString(R.string.send_from);
		Intent intentSendMail = new Intent(android.content.Intent.ACTION_SEND); 
		intentSendMail.putExtra(android.content.Intent.EXTRA_TEXT, strMailInfo); 
		intentSendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, strMailSubject); 
		// The message/rfc822 type narrows the chooser to mail-style apps; the subject also serves
		// as the chooser title.
		intentSendMail.setType("message/rfc822"); 
		startActivity(Intent.createChooser(intentSendMail, strMailSubject)); 
	}
	
	@Override
	public void finish() {
		// Setting boolExit before super.finish ends the refresh loop after its current sleep, so
		// at most one more message is posted.
		boolExit=true;
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		boolExit=true;
		super.onDestroy();
	}

	@Override
	public void run() {
		// boolExit is volatile, so this read sees the UI thread's write without extra locking.
		while(!boolExit){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {		
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(MESSAGE_UpdateInfo);
		}
	}
	
}

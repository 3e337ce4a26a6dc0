/*
 * Shows a live ride dashboard driven by values held in the shared application object and its
 * Bluetooth and system threads. While the screen is in front, onResume gives the Bluetooth thread
 * this screen's Handler. Each received-command message then runs doShowDatas, which redraws the
 * current and speed bars, battery, speed digits, the selected info stat and the blinking status
 * icons. Taps on the mode buttons, seek bar, light, throttle and new-trip controls write back into
 * the same shared fields, so other screens and threads see the changes. doInitView must run before
 * any refresh, because every update reads the view fields it fills in.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

public class manual_display extends Activity {
	public appClass appShare = null;
	public Typeface fontNumber;
	AlertDialog.Builder builder = null;
	AlertDialog alert = null;

	drawCurrentBar selfCurrentBar = null;
	drawSpeedBar selfSpeedBar = null;
	TextView textSpeedMain = null;
	TextView textSpeedSub = null;
	TextView textBattery = null;
	LinearLayout layerDrawCurrent = null;
	LinearLayout layerDrawSpeed = null;
	SeekBar seekBarAssistanceLevel = null;
		
	TextView textDeviceInfo = null;
	ImageView imgLight = null;
	ImageView imgRegen = null;
	ImageView imgError = null;
	ImageView imgThrottle = null;
	TextView textInfoTitle = null;
	TextView textInfoValue = null;
	TextView textInfoUnit = null;
	TextView textSpeedUnit = null;
	TextView textLengthUnit = null;
	
	LinearLayout layerAuto = null;
	LinearLayout layerManual = null;
	ImageView imgBtnManual = null;
	ImageView imgBtnAuto = null;
	TextView textBtnManual = null;
	TextView textBtnAuto = null;
	TextView textManualAssistanceLevel = null;
	TextView textAutoAssistanceLevel = null;
	TextView textLengthValue = null;
	ProgressBar progressBarAutoLevel = null;
	
	TextView textViewTitle = null;
	
	/**
	 * Selects which of six stats (0 to 5) the info panel shows. doSetInfoShowStep and doShowDatas
	 * must use the same index-to-stat mapping.
	 */
	int intInfoShowIndex = 0;
	/**
	 * Holds the last battery percentage computed in doShowDatas, kept between 0 and 100.
	 */
	int intBatteryValue = 0;
	/**
	 * Holds the last speed converted to the display unit, used to split the speed into whole and
	 * tenth digits.
	 */
	float floatSpeedValue = 0;
	
	//蓝牙连接消息
	private final Handler mHandler = new Handler() {
        // The Handler is created on the UI thread, so messages from the Bluetooth thread are
        // handled here and may touch views directly. Status messages only change the device-info
        // line. Command messages trigger a full refresh.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BluetoothControlThread.MESSAGE_BTConnectStart:
                doShowString(getString(R.string.connecting) + " : " + appShare.selfBTControlThread.strBTName);
                break;
            case BluetoothControlThread.MESSAGE_BTConnecting:
                doShowString(getString(R.string.connecting) + " : " + appShare.selfBTControlThread.strBTName);
                break;
            case BluetoothControlThread.MESSAGE_BTConnecSucess:
            	doShowString(getString(R.string.connect_success) + " : " + appShare.selfBTControlThread.strBTName);
            	break;
            case BluetoothControlThread.MESSAGE_BTConnecFalse:
            	doShowString(getString(R.string.connect_fail));
            	break;
            case BluetoothControlThread.MESSAGE_BTProcessError:
            	doShowString(getString(R.string.bt_error));
            	break;
            case BluetoothControlThread.MESSAGE_BTPairDeviceStart:
            	doShowString(getString(R.string.pair_start));
            	break;
	        case BluetoothControlThread.MESSAGE_BTPairchDeviceSuccess:
	        	doShowString(getString(R.string.pair_successes));
	        	break;
	        case BluetoothControlThread.MESSAGE_BTPairchDeviceCancel:
	        	doShowString(getString(R.string.pair_cancel));
	        	break;
	        case BluetoothControlThread.MESSAGE_BTReceiveCommand:
	  		 	doShowDatas();
	  		 	break;
            }
        }
    };
    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must come before setContentView, because window features cannot be requested once
    	// content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manual_display);
        
        appShare = (appClass)getApplicationContext();
        // The receiver registered here is unregistered in finish, or in onDestroy when the screen
        // is destroyed without finish.
        registerReceiver(appShare.selfBTControlThread.broadcastBTDevices, appShare.selfBTControlThread.intentBT);
        
        // Loaded before doInitView, which applies this typeface to the numeric text views.
        fontNumber = Typeface.createFromAsset(getAssets(), "fonts/clockopia.ttf");
        
    	// Views are looked up first, because doShowDatas and doSetAssistanceLevelView write to
    	// them without null checks. The stored mode is then reapplied, so the screen opens in the
    	// mode last chosen.
    	doInitView();	
		doShowDatas();
		doSetAssistanceLevelView(appShare.intAssistanceLevelType);
		
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    public void doInitView(){
    	textDeviceInfo = (TextView) findViewById(R.id.textDeviceInfo);
    	textViewTitle = (TextView) findViewById(R.id.textViewTitle);
    	
    	textSpeedMain = (TextView) findViewById(R.id.textSpeedMain);
    	textSpeedMain.setTypeface(fontNumber);
    	textSpeedSub = (TextView) findViewById(R.id.textSpeedSub);
    	textSpeedSub.setTypeface(fontNumber);
    	
    	textInfoTitle = (TextView) findViewById(R.id.textInfoTitle);
    	textInfoValue = (TextView) findViewById(R.id.textInfoValue);
    	textInfoValue.setTypeface(fontNumber);
    	textInfoUnit = (TextView) findViewById(R.id.textInfoUnit);
    	textInfoUnit.setText(appShare.strDistanceUnit);
    	textSpeedUnit = (TextView) findViewById(R.id.textSpeedUnit);
    	textSpeedUnit.setText(appShare.strSpeedUnit);
    	textLengthUnit = (TextView) findViewById(R.id.textLengthUnit);
    	textLengthUnit.setText(appShare.strDistanceUnit);
    	
    	textBattery = (TextView) findViewById(R.id.textBattery);
    	textBattery.setTypeface(fontNumber);
    	layerDrawCurrent = (LinearLayout) findViewById(R.id.layerDrawCurrent);
    	selfCurrentBar = new drawCurrentBar(this);
    	layerDrawCurrent.addView(selfCurrentBar);
    	
    	layerDrawSpeed = (LinearLayout) findViewById(R.id.layerDrawSpeed);
    	selfSpeedBar = new drawSpeedBar(this);
    	layerDrawSpeed.addView(selfSpeedBar);
    	
    	seekBarAssistanceLevel = (SeekBar) findViewById(R.id.seekBarAssistanceLevel);
    	// The progress is set before the listener is attached on the next line, so restoring the
    	// saved manual level does not pass through doSetValueShowBySeekBar.
    	seekBarAssistanceLevel.setProgress(appShare.intManualLevel);
    	seekBarAssistanceLevel.setOnSeekBarChangeListener(new doSeekBarChange());

    	imgLight = (ImageView) findViewById(R.id.imgLight);
    	// Each status icon is set right after lookup, so it shows the current shared flag before
    	// the first message arrives.
    	doSetLightStatus();
    	imgRegen = (ImageView) findViewById(R.id.imgRegen);
    	doSetRegenStatus();
    	imgError = (ImageView) findViewById(R.id.imgError);
    	doSetErrorStatus();
    	imgThrottle = (ImageView) findViewById(R.id.imgThrottle);
    	// Throttle presses go through a touch listener rather than a click, because the press
    	// state must be tracked for as long as the finger is down.
    	imgThrottle.setOnTouchListener(onTouchThrottle);
    	
    	layerManual = (LinearLayout) findViewById(R.id.layerManual);
    	layerAuto = (LinearLayout) findViewById(R.id.layerAuto);
    	imgBtnManual = (ImageView) findViewById(R.id.imgBtnManual);
    	imgBtnAuto = (ImageView) findViewById(R.id.imgBtnAuto);
    	textBtnManual = (TextView) findViewById(R.id.textBtnManual);
    	textBtnAuto = (TextView) findViewById(R.id.textBtnAuto);
    	textManualAssistanceLevel = (TextView) findViewById(R.id.textManualAssistanceLevel);
    	textManualAssistanceLevel.setText(String.format("%d%%", appShare.intManualLevel));
    	textAutoAssistanceLevel = (TextView) findViewById(R.id.textAutoAssistanceLevel);
    	textLengthValue = (TextView) findViewById(R.id.textLengthValue);
    	progressBarAutoLevel = (ProgressBar) findViewById(R.id.progressBarAutoLevel);
    }
    
    public void onClickLength(View view){
    	Intent intentActive =new Intent(this,autolevel_length_input.class);
        // Request code 100 is matched in onActivityResult. Only an OK result from the length
        // screen applies the new length.
        startActivityForResult(intentActive, 100);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 100 && resultCode == RESULT_OK) {
			doAutoLevelLengthChange();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    public void doAutoLevelLengthChange(){
    	// A length of 0 switches auto assistance off. It clears both stored lengths, sets the
    	// Bluetooth thread's assistance level to 0 and resets the trip start mark.
    	if(appShare.intAutoLevelLength == 0){
    		appShare.intAutoLevelLengthSave = 0;
    		appShare.intAutoLevelLength = 0;
    		//关闭助力
    		appShare.selfBTControlThread.intAssistanceLevel = 0;
    		appShare.intAutoLevelTripDistanceStart = 0;
    	}
    	else{
    		// Any other length starts counting from the current trip distance, truncated to an
    		// int; for example, 12.7 becomes 12. The auto level is then recomputed at once.
    		appShare.intAutoLevelTripDistanceStart = (int)appShare.floatTripDistance;
    		appShare.selfSysThread.doGetAutoLevel();
    	}
    	
    	// Shows the saved length rather than intAutoLevelLength, so the label reflects whatever
    	// doGetAutoLevel or the zero branch left in the saved value.
    	textLengthValue.setText(String.format("%d", appShare.intAutoLevelLengthSave));
    }
    
    public void doSetInfoShowStep(){
    	// Cycles the index 0, 1, 2, 3, 4, 5 and back to 0. The value is cleared first, so no old
    	// number shows in the new size or unit.
    	intInfoShowIndex ++;
    	if(intInfoShowIndex > 5){
    		intInfoShowIndex = 0;
    	}
    	textInfoValue.setText("");
    	switch(intInfoShowIndex){
	    	case 0:
	    		textInfoTitle.setText(getString(R.string.total_distance));
	    		textInfoUnit.setText(appShare.strDistanceUnit);
	    		// Time stats use size 20 and the others use 23, because the hh'mm'ss form is wider
	    		// than a four-digit number.
	    		textInfoValue.setTextSize(23);
	    		// The distance is converted to the user's unit and truncated, then padded to four
	    		// digits; for example, 37.8 shows as 0037.
	    		textInfoValue.setText(String.format("%04d", (int)(appShare.doGetDistanceByUnit(appShare.floatTotalDistance))));
	    		break;
	    	case 1:
	    		textInfoTitle.setText(getString(R.string.total_time));
	    		textInfoUnit.setText("");
	    		textInfoValue.setTextSize(20);
	    		// Splits seconds into hours, minutes and seconds; for example, 3725 gives
	    		// 3725/3600 = 1, 125/60 = 2 and 125%60 = 5, which shows as 01'02'05.
	    		textInfoValue.setText(String.format("%02d'%02d'%02d", appShare.intTotalTime/3600, (appShare.intTotalTime%3600)/60, (appShare.intTotalTime%3600)%60));
	    		break;
	    	case 2:
	    		textInfoTitle.setText(getString(R.string.avg_speed));
	    		textInfoUnit.setText(appShare.strSpeedUnit);
	    		textInfoValue.setTextSize(23);
	    		textInfoValue.setText(String.format("%.1f", appShare.doGetDistanceByUnit(appShare.floatTotalAvgSpeed)));	
	    		break;
	    	case 3:
	    		textInfoTitle.setText(getString(R.string.trip_distance));
	    		textInfoUnit.setText(appShare.strDistanceUnit);
	    		textInfoValue.setTextSize(23);
	    		textInfoValue.setText(String.format("%04d", (int)(appShare.doGetDistanceByUnit(appShare.floatTripDistance))));
	    		break;
	    	case 4:
	    		textInfoTitle.setText(getString(R.string.trip_time));
	    		textInfoUnit.setText("");
	    		textInfoValue.setTextSize(20);
	    		textInfoValue.setText(String.format("%02d'%02d'%02d", appShare.intTripTime/3600, (appShare.intTripTime%3600)/60, (appShare.intTripTime%3600)%60));
	    		break;
	    	case 5:
	    		textInfoTitle.setText(getString(R.string.trip_avg_speed));
	    		textInfoUnit.setText(appShare.strSpeedUnit);
	    		textInfoValue.setTextSize(23);
	    		textInfoValue.setText(String.format("%.1f", appShare.doGetDistanceByUnit(appShare.floatTripAvgSpeed)));

	    		break;
    	}
    }
    
    
    @Override 
    protected void onResume() { 
    	// The Bluetooth thread now reports to this screen. finish hands it null, so messages stop
    	// once the screen is closed.
    	appShare.selfBTControlThread.doChangeHandler(this.mHandler);
    	appShare.selfBTControlThread.doChangeActivity(this);
    	// A status of 1 shows the connecting text at once, instead of waiting for the next
    	// connection message.
    	if(appShare.selfBTControlThread.intBTStatus == 1){
            doShowString(getString(R.string.connecting));
    	}
    	doShowDatas();
        super.onResume();
    }
    
    @Override 
    public void finish(){
    	appShare.selfBTControlThread.doChangeHandler(null);
    	appShare.selfBTControlThread.doChangeActivity(null);
    	// The receiver is unregistered only when the thread's intent filter exists, which matches
    	// the condition under which it could have been registered.
    	if(appShare.selfBTControlThread.intentBT != null){
    		unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
    	}
        super.finish();
    }
    
    @Override 
    protected void onDestroy(){
    	// After finish has run, isFinishing is true, so this branch only covers destruction
    	// without finish. This avoids a second unregister, which Android rejects with an
    	// IllegalArgumentException.
    	if(!isFinishing() && appShare.selfBTControlThread.intentBT != null){
    		unregisterReceiver(appShare.selfBTControlThread.broadcastBTDevices);
    	}
        super.onDestroy();
    }
    
    private void doShowString(String strMsg) {
    	textDeviceInfo.setText(strMsg);
    }
    
    public void doSetRegenStatus(){
    	// While the brake flag is set, each call flips visibility, so repeated refreshes make the
    	// icon blink. When the flag is clear, the icon is hidden.
    	if(appShare.selfBTControlThread.boolBrake == true) {
    		if(imgRegen.getVisibility() == View.VISIBLE){
    			imgRegen.setVisibility(View.INVISIBLE);
    		}
    		else{
    			imgRegen.setVisibility(View.VISIBLE);
    		}
    	}
		else {
			imgRegen.setVisibility(View.INVISIBLE);
		}
    }
    
    public void doSetLightStatus(){
    	if(appShare.selfBTControlThread.boolLight == true) {
    		imgLight.setImageResource(R.drawable.light);
    	}
		else {
			imgLight.setImageResource(R.drawable.light_off);
		}
    }
    
    public void doSetErrorStatus(){
    	// Blinks the error icon the same way as the regen icon: it toggles on each refresh while
    	// the error flag is set and is hidden otherwise.
    	if(appShare.selfBTControlThread.boolError == true) {
    		if(imgError.getVisibility() == View.VISIBLE){
    			imgError.setVisibility(View.INVISIBLE);
    		}
    		else{
    			imgError.setVisibility(View.VISIBLE);
    		}
    	}
		else {
			imgError.setVisibility(View.INVISIBLE);
		}
    }
    
    //refresh displayed values
	private void doShowDatas() {
		// The current bar tops out at index 30, and lower values are truncated; for example, 12.9
		// draws as 12.
		if(appShare.selfBTControlThread.floatCurrent > 30) {
			selfCurrentBar.doSetPosIndex(30);
		} else {
			selfCurrentBar.doSetPosIndex((int) appShare.selfBTControlThread.floatCurrent);
		}
		
		textLengthValue.setText(String.format("%d", appShare.intAutoLevelLengthSave));
		
		//转换电池电压
		intBatteryValue = (int) (appShare.selfBTControlThread.floatVoltage*10);
		if(intBatteryValue > 99)
    		intBatteryValue = 100;
		textBattery.setText(String.format("%d%%", intBatteryValue));
    			
		// In auto mode the level is recomputed on every refresh, and the label reads back the
		// progress bar, so both show the same clamped value.
		if(appShare.intAssistanceLevelType == 1){
			appShare.selfSysThread.doGetAutoLevel();
			progressBarAutoLevel.setProgress(appShare.intAutoLevel);
			textAutoAssistanceLevel.setText(String.format("%d%%", progressBarAutoLevel.getProgress()));
		}
		
		//speed;
		if(appShare.selfBTControlThread.floatSpeed > 40) {//表盘最多只能显示40
			selfSpeedBar.doSetPosIndex(40);
		} else {
			selfSpeedBar.doSetPosIndex((int) appShare.selfBTControlThread.floatSpeed);
		}
		
		floatSpeedValue = appShare.doGetDistanceByUnit(appShare.selfBTControlThread.floatSpeed);
		// Splits the speed into whole and tenth digits; for example, 23.47 gives 23 and (int)234.7
		// % 10 = 4. Values of 99.9 or more are pinned to 99.9 so they fit the two-digit field.
		if(floatSpeedValue >= 99.9f){
			textSpeedMain.setText(String.format("%d", 99));
			textSpeedSub.setText(String.format("%d", 9));
		}
		else{
			textSpeedMain.setText(String.format("%d", (int)(floatSpeedValue)));
			textSpeedSub.setText(String.format("%d", ((int) (floatSpeedValue*10))%10));
		}
		
		// Only the value is refreshed here. Title, unit and size stay as doSetInfoShowStep last
		// set them for this index.
		switch(intInfoShowIndex){
	    	case 0:
	    		textInfoValue.setText(String.format("%04d", (int)(appShare.doGetDistanceByUnit(appShare.floatTotalDistance))));
	    		break;
	    	case 1:
	    		textInfoValue.setText(String.format("%02d'%02d'%02d", appShare.intTotalTime/3600, (appShare.intTotalTime%3600)/60, (appShare.intTotalTime%3600)%60));
	    		break;
	    	case 2:
	    		textInfoValue.setText(String.format("%.1f", appShare.doGetDistanceByUnit(appShare.floatTotalAvgSpeed)));	
	    		break;
	    	case 3:
	    		textInfoValue.setText(String.format("%04d", (int)(appShare.doGetDistanceByUnit(appShare.floatTripDistance))));
	    		break;
	    	case 4:
	    		textInfoValue.setText(String.format("%02d'%02d'%02d", appShare.intTripTime/3600, (appShare.intTripTime%3600)/60, (appShare.intTripTime%3600)%60));
	    		break;
	    	case 5:
	    		textInfoValue.setText(String.format("%.1f", appShare.doGetDistanceByUnit(appShare.floatTripAvgSpeed)));
	    		break;
    	}
		
		// Called on every refresh, which is what drives the blinking of both icons.
		doSetRegenStatus();
		doSetErrorStatus();
    }
	
	private View.OnTouchListener onTouchThrottle = new View.OnTouchListener() {
			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Down marks the throttle as pressed for the system thread. Up and cancel clear both
			// the press index and the Bluetooth throttle flag, so a gesture the system cancels
			// still releases the throttle.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
					appShare.selfSysThread.intTouchThrottleIndex = 1;
					imgThrottle.setImageResource(R.drawable.throttle_down);
					break;
			case MotionEvent.ACTION_UP:
					appShare.selfSysThread.intTouchThrottleIndex = 0;
					appShare.selfBTControlThread.boolThrottle = false;
					imgThrottle.setImageResource(R.drawable.throttle);
					break;
			case MotionEvent.ACTION_CANCEL:
					appShare.selfSysThread.intTouchThrottleIndex = 0;
					appShare.selfBTControlThread.boolThrottle = false;
					imgThrottle.setImageResource(R.drawable.throttle);
					break;		
			}
			
			// Returning false leaves the event unconsumed by this listener, so the view's own
			// touch handling still runs.
			return false;
		}
	};
    
    public void onClickBtnBack(View view){
		finish();
	}
    
    public void onClickInfo(View view){
		doSetInfoShowStep();
	}
    
    public void onClickLight(View view){
    	// The flag lives on the shared Bluetooth thread object. The icon is refreshed straight
    	// away instead of waiting for the next data message.
    	appShare.selfBTControlThread.boolLight = !appShare.selfBTControlThread.boolLight;
    	doSetLightStatus();
	}
    
    public void onClickError(View view){
    	// The error screen opens only while the error flag is set. Otherwise the tap does nothing.
    	if(appShare.selfBTControlThread.boolError == true){
    		Intent intentActive =new Intent(this,error_display.class);
        	startActivity(intentActive);
    	}
	}
    
    public void onClickThrottle(View view){
	}
    
    public void onClickNewTrip(View view){
		builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.are_your_sure_new_trip).setCancelable(false)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Runs before the trip fields are zeroed, so it sees the finished trip's values.
				// Cancel leaves everything unchanged.
				appShare.selfSysThread.doUploadDBHistory();
				appShare.floatTripAvgSpeed = 0.0f;
	    	  	appShare.floatTripDistance = 0.0f;
	    	  	appShare.intTripTime = 0;
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
    
    //从seekbar显示到界面上
	public void doSetValueShowBySeekBar(int intPosIndex){
		// The level is stored only in manual mode (type 0). In auto mode, seek bar moves change
		// neither the saved level nor its label.
		if(appShare.intAssistanceLevelType == 0){
			appShare.intManualLevel = intPosIndex;
			textManualAssistanceLevel.setText(String.format("%d%%", intPosIndex));
		}
	}
	
	//选择手动模式
	public void onClickBtnManual(View view){
		doSetAssistanceLevelView(0);
	}
	
	//选择自动模式
	public void onClickBtnAuto(View view){
		doSetAssistanceLevelView(1);
	}
	
	//设置助力模式界面
	public void doSetAssistanceLevelView(int intViewType){
		// The mode is written to the shared object first, so doShowDatas and later screens follow
		// it. 0 means manual, and any other value is treated as auto.
		appShare.intAssistanceLevelType = intViewType;
		
		if(appShare.intAssistanceLevelType == 0){
			layerManual.setVisibility(View.VISIBLE);
			layerAuto.setVisibility(View.GONE);
			imgBtnManual.setImageResource(R.drawable.manual_display_pressed);
			imgBtnAuto.setImageResource(R.drawable.automatic_display);
			textBtnManual.setTextColor(Color.rgb(255, 255, 255));
			textBtnAuto.setTextColor(Color.rgb(200, 200, 200));
			if(textViewTitle != null){
				textViewTitle.setText(getString(R.string.manual_display));
			}
		}
		else{
			layerManual.setVisibility(View.GONE);
			layerAuto.setVisibility(View.VISIBLE);
			imgBtnManual.setImageResource(R.drawable.manual_display);
			imgBtnAuto.setImageResource(R.drawable.automatic_display_pressed);
			textBtnManual.setTextColor(Color.rgb(200, 200, 200));
			textBtnAuto.setTextColor(Color.rgb(255, 255, 255));
			if(textViewTitle != null){
				textViewTitle.setText(getString(R.string.automatic_display));
			}
			// Entering auto mode copies the current auto level into the progress bar and shows it
			// as a percentage.
			progressBarAutoLevel.setProgress(appShare.intAutoLevel);
			textAutoAssistanceLevel.setText(String.format("%d%%", progressBarAutoLevel.getProgress()));
		}
	}
	
	private class doSeekBarChange implements SeekBar.OnSeekBarChangeListener{
		/**
		 * Every progress change is forwarded whether or not the user made it, because fromUser is
		 * not checked.
		 */
		public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser){
			doSetValueShowBySeekBar(progress);
		}
		public void onStartTrackingTouch(SeekBar seekBar){
		}
  
		public void onStopTrackingTouch(SeekBar seekBar){
		}
	}
	
	private class doOnAutoLevelLengthEditChange implements TextWatcher{

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		public void afterTextChanged(Editable s) {
			
		}
		
	}
}

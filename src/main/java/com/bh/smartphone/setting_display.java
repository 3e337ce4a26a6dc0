/*
 * A settings screen that loads the current wheel size, language, distance unit, weeks count and
 * battery capacity from the shared appClass object into the on-screen controls. On save it checks
 * the weeks count, writes every value to tblBHSysInfo in one UPDATE, and copies the same values
 * back into appClass. A dialog then shows the result. The defaults button only changes the
 * controls, so nothing is stored until save is pressed again. The BT password button opens another
 * screen.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class setting_display extends Activity {

	//全局变量
	appClass appShare = null;
	/**
	 * Kept as fields because the dialog's OK listener is built before create() returns and has to
	 * reach alert through the field.
	 */
	AlertDialog.Builder builder = null; 
	AlertDialog alert = null;
	
	//定义全局控件类
	Spinner spinnerWheelSize = null;
	Spinner spinnerLanguage = null;
	Spinner spinnerDistanceUnit = null;
	EditText editWeeksCount = null;
	Spinner spinnerCapacity = null;
	TextView textViewTitle = null;
	
	//定义全局数组
	ArrayList<Integer> arrayIntWheelSizeMM = null;
	/**
	 * Index-aligned with arrayIntWheelSizeMM, so position i is both the label shown and the
	 * millimetre value stored.
	 */
	ArrayList<String> arrayStrWheelSizeInfo = null;

	/**
	 * The no-title feature is requested before setContentView, because Android rejects window
	 * features requested after content is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	//去标题栏
    	requestWindowFeature(Window.FEATURE_NO_TITLE);				

		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_display);		

		//初始化全局变量
		appShare = (appClass)getApplicationContext();
		
		//初始化界面控件
		doInitView();
	}

	/**
	 * Closes this screen whenever the app-wide exit flag is set, so returning to it during
	 * shutdown does not leave it open.
	 */
	@Override
	protected void onResume() {
		//退出系统
		if(appShare.boolExitSystem)
			finish();

		super.onResume();
	}

	//---------------------------------------
	//定义局部方法
    //获取界面控件
    public void doInitView() {		
		//获取全局控件对象
		spinnerWheelSize = (Spinner) findViewById(R.id.spinnerWheelSize);
		spinnerLanguage = (Spinner) findViewById(R.id.spinnerLanguage);
		spinnerDistanceUnit = (Spinner) findViewById(R.id.spinnerDistanceUnit);
		editWeeksCount = (EditText) findViewById(R.id.editWeeksCount);
		editWeeksCount.setText(String.format("%d", appShare.intWeeksCount));
		spinnerCapacity = (Spinner)findViewById(R.id.spinnerCapacity);
		ArrayAdapter<CharSequence> arrayAD = null;
		
		//设置Spinner对象
		arrayAD = ArrayAdapter.createFromResource(this, R.array.str_array_language, android.R.layout.simple_spinner_item);
		arrayAD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLanguage.setAdapter(arrayAD);
		// Stored IDs are spinner positions, so the order of the language and distance-unit array
		// resources must not change.
		spinnerLanguage.setSelection(appShare.intLanguageID);

		arrayAD = ArrayAdapter.createFromResource(this, R.array.str_array_distance_unit, android.R.layout.simple_spinner_item);
		arrayAD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDistanceUnit.setAdapter(arrayAD);
		spinnerDistanceUnit.setSelection(appShare.intDistanceUnitID);

		arrayStrWheelSizeInfo = new ArrayList<String>();
		arrayIntWheelSizeMM = new ArrayList<Integer>();
		// Six entries, positions 0 to 5; the 700 entry is at position 5.
		arrayStrWheelSizeInfo.add("20'' - 1596 mm"); arrayIntWheelSizeMM.add(1596);
		arrayStrWheelSizeInfo.add("22'' - 1756 mm"); arrayIntWheelSizeMM.add(1756);
		arrayStrWheelSizeInfo.add("24'' - 1915 mm"); arrayIntWheelSizeMM.add(1915);		
		arrayStrWheelSizeInfo.add("26'' - 2075 mm"); arrayIntWheelSizeMM.add(2075);
		arrayStrWheelSizeInfo.add("28'' - 2234 mm"); arrayIntWheelSizeMM.add(2234);
		arrayStrWheelSizeInfo.add("700  - 2199 mm"); arrayIntWheelSizeMM.add(2199);
		ArrayAdapter<String> arrayADString = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayStrWheelSizeInfo);
		arrayADString.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerWheelSize.setAdapter(arrayADString);
		// appShare.intWheelID must fall between 0 and 5 to match the list built above.
		spinnerWheelSize.setSelection(appShare.intWheelID);

		// Capacity labels come from appClass, and the saved value is the position in that list.
		ArrayAdapter<String> arrayADString1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, appShare.strArrayBatteryCapacityInfo);
		arrayADString1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCapacity.setAdapter(arrayADString1);		
		spinnerCapacity.setSelection(appShare.intBatteryCapacityIndex);
		
		//textHead
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		// Guarded because the layout may not contain a title view.
		if(textViewTitle != null)
		{
			textViewTitle.setText(getString(R.string.setting));
		}    	
    }
    
	public int doGetWheelSize()
	{
		// Maps the selected position to millimetres, for example position 3 gives 2075.
		return arrayIntWheelSizeMM.get(spinnerWheelSize.getSelectedItemPosition());
	}
	
    //响应界面控件
	public void onClickBtnBack(View v) {
		finish();
	}

	/**
	 * strSQL holds the message for the dialog. A non-empty validation message skips the save.
	 * Empty text gives can_not_null and exactly "0" gives unvailable_input. Text that
	 * Integer.valueOf cannot parse throws inside the try and ends in the save-failed message.
	 */
	public void onClickBtnSave(View v) 
	{
		String strSQL = "";
		if(editWeeksCount.getText().toString().equals(""))
		{
			strSQL = getString(R.string.can_not_null);
		}		
		if(editWeeksCount.getText().toString().equals("0"))
		{
			strSQL = getString(R.string.unvailable_input);
		}		
		
		//save into db
        try
        {
        	if(strSQL.equals(""))
        	{
        		//更新SQLDB
        		strSQL = "UPDATE tblBHSysInfo SET intWheelSizeID=?, intWheelSize=?, intWeeksCount=?, intLanguageID=?, intDistanceUnitID=?, intBatteryCapacity=? ;";
        		// The UPDATE has no WHERE clause, so it writes to every row of tblBHSysInfo.
        		// Parameter order follows the placeholders.
        		appShare.sqlDB.execSQL(strSQL, new Object[]{spinnerWheelSize.getSelectedItemPosition(), doGetWheelSize(), Integer.valueOf(editWeeksCount.getText().toString()), spinnerLanguage.getSelectedItemPosition(), spinnerDistanceUnit.getSelectedItemPosition(), spinnerCapacity.getSelectedItemPosition()});
            	// appClass is updated only after execSQL returns, so a failed write leaves the
            	// shared values unchanged.
            	appShare.intWheelID = spinnerWheelSize.getSelectedItemPosition();
            	appShare.intWheelSize = doGetWheelSize();
            	appShare.intWeeksCount = Integer.valueOf(editWeeksCount.getText().toString());
            	appShare.intLanguageID = spinnerLanguage.getSelectedItemPosition();
            	appShare.intDistanceUnitID = spinnerDistanceUnit.getSelectedItemPosition();
            	appShare.intBatteryCapacityIndex = spinnerCapacity.getSelectedItemPosition();
            	// The float capacity is looked up from the new index before doChangeDistanceUnit
            	// runs with the new unit ID.
            	appShare.floatBatteryCapacity = appShare.doGetBatteryCapacityByID(appShare.intBatteryCapacityIndex);
        		appShare.doChangeDistanceUnit();
        		
            	strSQL = getString(R.string.setting_save_sucess);
        	}
        }
        catch(Exception err)
        {
        	strSQL = getString(R.string.setting_save_false);
        }
		
        //消息提示
		builder = new AlertDialog.Builder(this); 
		// Not cancelable, so only the OK button closes the dialog.
		builder.setMessage(strSQL).setCancelable(false); 
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				alert.cancel(); 
			} 
		}); 
		alert = builder.create(); 
		alert.show(); 
	}	
	
	/**
	 * Defaults are wheel position 0, language 0, unit 0, 12 weeks and capacity position 4, which
	 * needs at least five capacity entries.
	 */
	public void onClickBtnDefault(View v) {
		spinnerWheelSize.setSelection(0);
		spinnerLanguage.setSelection(0);
		spinnerDistanceUnit.setSelection(0);
		editWeeksCount.setText("12");
		spinnerCapacity.setSelection(4);
	}
	
	public void onClickBtnBTPassword(View v) {
		Intent intentActive = new Intent(this, bt_password_display.class);
		startActivity(intentActive);			
	}
}

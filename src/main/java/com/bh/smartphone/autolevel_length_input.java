/*
 * A text box takes a length. OK with nothing typed opens a dialog and keeps the screen open. Any
 * other text is parsed into the shared application object, and the screen closes with RESULT_OK,
 * so the caller reads the value from there and not from a result Intent.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Asks for the length of the ride for automatic assistance; OK stores it in
 * appShare.intAutoLevelLength and returns RESULT_OK, 0 turns automatic assistance off.
 */
public class autolevel_length_input extends Activity {
	appClass appShare = null;
	AlertDialog.Builder builder = null;
	AlertDialog alert = null;
	
	EditText editLength = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autolevel_length_input);
		appShare = (appClass)getApplicationContext();
		editLength = (EditText)findViewById(R.id.editLength);
	}
	
	public void onClickBtnBack(View view) {
		finish();
	}
	
	public void onClickBtnOK(View view) {
		// Only the empty string is caught here. The dialog's button cancels alert, which is
		// assigned just below, before the dialog can be shown.
		if (editLength.getText().toString().equals("")) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.can_not_null).setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					alert.cancel();
				}
			});
			alert = builder.create();
			alert.show();
		} else {
			appShare.intAutoLevelLength = Integer.valueOf(editLength.getText().toString());
			setResult(RESULT_OK);
			finish();
		}
	}
}

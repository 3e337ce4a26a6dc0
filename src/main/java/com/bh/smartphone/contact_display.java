/*
 * Lets the user type a message and hands it to a mail app through an ACTION_SEND chooser, with a
 * fixed recipient and subject; Back closes the screen.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

public class contact_display extends Activity {
	EditText editMailInfo = null;
	TextView textViewTitle = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.contact_display);
		
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		if (textViewTitle != null) {
			textViewTitle.setText(getString(R.string.contact));
		}
		editMailInfo = (EditText)findViewById(R.id.editMailInfo);
	}
    public void onClickBtnSend(View view)	{
    	Intent intentSendMail = new Intent(android.content.Intent.ACTION_SEND);   
    	// The recipient field takes an array, even for one address.
    	String[] strArrayTo = {"support@company.example"}; // must be an array   
    	intentSendMail.putExtra(android.content.Intent.EXTRA_EMAIL, strArrayTo);

    	// The message is read when Send is pressed, so it holds the field's text at that moment.
    	intentSendMail.putExtra(android.content.Intent.EXTRA_TEXT, editMailInfo.getText());
    	intentSendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, "mail from SmartPhone");  
    	// The message/rfc822 type limits the chooser to apps that handle email.
    	intentSendMail.setType("message/rfc822");  
    	startActivity(Intent.createChooser(intentSendMail, "Send"));      	
    }
	public void onClickBtnBack(View view)	{
		finish();
	}
}

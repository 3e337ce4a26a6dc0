/*
 * Shows a product web page in a WebView under a fixed title, with JavaScript enabled; Back closes
 * the screen.
 */
package com.bh.smartphone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

public class emotion_product_display extends Activity {
	WebView webViewProduct = null;
	TextView textViewTitle = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.emotion_product_display);
		
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		if (textViewTitle != null) {
			textViewTitle.setText(getString(R.string.emotion_product));
		}
		webViewProduct = (WebView)findViewById(R.id.webViewProduct);
		// JavaScript is enabled before loadUrl, so the page's scripts run on its first load.
		webViewProduct.getSettings().setJavaScriptEnabled(true);
		// Focus goes to the page so it receives key input.
		webViewProduct.requestFocus();
		webViewProduct.loadUrl("http://www.product-site.example");
		
	}
	public void onClickBtnBack(View view)	{
		finish();
	}
}

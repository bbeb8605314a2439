/*
 * Shows one fixed web page in a WebView that is built in code and fills the whole screen.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Ad_web extends Activity {   
	  
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
    	
        super.onCreate(savedInstanceState); 
        WebView webView= new WebView(this); 
        webView.loadUrl("http://www.51cto.com/"); 
        // Lays the page out as one column the width of the view.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        setContentView(webView); 
        
    } 

}

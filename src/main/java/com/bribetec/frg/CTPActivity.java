package com.bribetec.frg;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class CTPActivity extends Activity {
	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.tab1);
	    
	    webview = (WebView) findViewById(R.id.webView1);
	    webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    MainActivity.instance.web2 = webview;
	    
	    WebSettings webSettings = webview.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setPluginsEnabled(true);
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setSupportZoom(true);

	    webview.setWebChromeClient(new WebChromeClient() {
        	@Override
        	 public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        		return super.onJsAlert(view, url, message, result);
        	}
	    });         

	    webview.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {	
		    	if (url.startsWith("js-frame"))				// let the page handle its own frame links
						return false;
		    	else if (url.contains("q="))				// swallow query links
		    		return true;
		    	else {										// other links open a page on the DTPs tab
		           		String[] vals = url.split("#");		// grabs the page id passed at the end of the address
		           		if (vals.length > 1)					// a link with no page id goes nowhere
		           			MainActivity.instance.switchTab(0, vals[1]);	// switches to the DTPs tab
		    	}
		    	return true;
		    }
	    });        
	    webview.loadUrl("file:///" + MyApplication.getItemFolder() + "/CPGs.htm");	// loads the application
    
		// set custom title
	    TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("Clinical Process Guides");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		// custom ability to go back inside the web page
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WebView wv = (WebView)findViewById(R.id.webView1);

			if (!wv.getUrl().endsWith("_home") && !wv.getUrl().endsWith(".htm")) {
				wv.setInitialScale(100);
				wv.loadUrl("javascript:$(keyword).val('');$(keyword).change();");
				wv.loadUrl("javascript:iui.goBack()");
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// forces this activity to reload its start page
	    WebView webview = (WebView) findViewById(R.id.webView1);
	    webview.setInitialScale(100);
	    webview.loadUrl("file:///" + MyApplication.getItemFolder() + "/CPGs.htm");
	}
}

/*
 * Shows the Drug Therapy Protocols page, DTPs.htm from the item folder, in a WebView registered
 * with MainActivity as web1, which MainActivity.switchTab later drives from the other tabs. On
 * creation a background thread asks the server about each listed update archive and, once one is
 * newer than its stored time mark, shows a dialog on the UI thread whose OK button opens
 * UpdateActivity. Leaving the activity reloads the start page, and the back key steps back inside
 * the page like the other tabs.
 */
package com.bribetec.frg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DrugsActivity extends Activity {
	private static final int UPDATE_AVAILABLE_DIALOG_ID = 0;
	/**
	 * Set in onCreate; the dialog's OK listener uses it as the Intent context.
	 */
	public static DrugsActivity Instance;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DrugsActivity.Instance = this;		
		setContentView(R.layout.tab1);
		
	    WebView webview = (WebView) findViewById(R.id.webView1);
	    webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    MainActivity.instance.web1 = webview;
	    
	    WebSettings webSettings = webview.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setPluginsEnabled(true);
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setSupportZoom(true);

	    webview.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {	
		    	if (url.startsWith("js-frame"))				// let the page handle its own frame links
						return false;
		    	else if (url.contains("q="))				// swallow query links
		    		return true;
		    	// Unlike the other tabs, remaining links load in this WebView itself.
		    	return false;
		    }
	    });
	    
	    webview.loadUrl("file:///" + MyApplication.getItemFolder() + "/DTPs.htm");
	        
		// set custom title
	    TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText("Drug Therapy Protocols");
		
		// check in the background whether any update file on the server is newer than the local copy
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
		        try {
		        	SharedPreferences mSettings = getSharedPreferences(UpdateActivity.PREFS_NAME, MODE_PRIVATE);
					final String[] cFiles = getResources().getStringArray(R.array.Update_Files);
		        	
		        	for (final String f : cFiles) {
				        // Each address is UPDATE_URL, the app's version name, a slash, then the
				        // name plus ".zip", so a name "x" under version "2.0" asks for UPDATE_URL
				        // + "2.0/x.zip".
				        URL url = new URL(MyApplication.UPDATE_URL + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "/"+f+".zip");
				        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				        
				        long lastModified = urlConnection.getLastModified();
				        // Asking for the header and the code sends the request; getLastModified
				        // gives 0 when the server sends no Last-Modified header.
				        int responseCode = urlConnection.getResponseCode();
				        urlConnection.disconnect();
					        
						// A file counts as newer only with a real date above the stored mark; with
						// no stored mark the default 100 lets any real date through.
						if (responseCode <= HttpURLConnection.HTTP_OK && lastModified > 0 && lastModified > mSettings.getLong(f, 100)) {
							runOnUiThread(new Runnable() {
								public void run() {
									// showDialog must run on the UI thread, hence runOnUiThread;
									// it builds the dialog through onCreateDialog.
									showDialog(UPDATE_AVAILABLE_DIALOG_ID);
								}
							});
							
							// One newer file is enough, so the loop stops and the dialog shows at
							// most once per check.
							break;
						}
					}
		        	
		        } catch (MalformedURLException e1) {
		                e1.printStackTrace();
		       } catch (IOException e1) {
		                e1.printStackTrace();  
		       } catch (Exception e) {}
			}
		});
		thread.start();		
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
	    // Reset scale and start page so the tab reopens at its home page.
	    webview.setInitialScale(100);
	    webview.loadUrl("file:///" + MyApplication.getItemFolder() + "/DTPs.htm");
	}
	
	public void Test() {
    	WebView webview = (WebView) findViewById(R.id.webView1);
    	webview.loadUrl("javascript:alert('Test')");
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
	        Dialog dialog;
	        switch(id) {
	        case UPDATE_AVAILABLE_DIALOG_ID:
	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setTitle(R.string.UpdateAvailableTitle);
	                builder.setMessage(R.string.UpdateAvailableText);
	                builder.setIcon(android.R.drawable.btn_star);
	                
	                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                           	Intent myIntent = new Intent(Instance, UpdateActivity.class);
	                           	startActivityForResult(myIntent, UPDATE_AVAILABLE_DIALOG_ID);
	                        }
	                });
	                
	                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                        // Cancel only closes the dialog.
	                        public void onClick(DialogInterface dialog, int which) {}
	                });
	                
	                dialog = builder.create();
	                break;
	        default:
	                // Unknown ids give no dialog.
	                dialog = null;
	        }
	        return dialog;
	}    
}

package com.bribetec.frg;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

public class MainActivity extends TabActivity {
	static MainActivity instance;
	static TabHost tabHost;
	WebView web1, web2, web3;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // grab the data from last run
	    MyStateSaver data = (MyStateSaver) getLastNonConfigurationInstance();
	    
	    instance = this;
	    
	    if (data != null) {							// if recreated with retained state
	    	setContentView(R.layout.main1);
	    	BuildTabs();
		    tabHost.setCurrentTab(data.tab);		// switch to the correct tab
		    
		    if (data.url != null) {
		    	WebView webview = getCurrentWebView();
		    	webview.loadUrl(data.url);
		    }
	    }
	    else {										// if first run
			// set standard window layout
			try {
				setContentView(R.layout.main1);
			} catch (Exception e) {}
			
			// create the tabs
			BuildTabs();
			
		    tabHost.setCurrentTab(0);				// set the current visible tab to be the first one (DTPs)
	    }
	}

	private void BuildTabs() {
		Resources res = getResources(); 			// Resource object to get Drawables
		tabHost = getTabHost();	 					// Reusable TabHost object
		Intent intent;								// Reusable Intent for each tab
		TabHost.TabSpec spec;						// Reusable TabSpec for each tab
				
		// tab 1: create the DTP tab
	    intent = new Intent().setClass(this, DrugsActivity.class);	// Intent to launch an activity, in this case DTPs
	    spec = tabHost.newTabSpec("dtps").setIndicator("DTPs", res.getDrawable(R.drawable.ic_tab_drugs));
	    spec.setContent(intent);
	    tabHost.addTab(spec);

	    // tab 2: create the CPG tab
	    intent = new Intent().setClass(this, CTPActivity.class);	// Intent to launch an activity, in this case the CTPActivity
	    spec = tabHost.newTabSpec("cpgs").setIndicator("CPGs", res.getDrawable(R.drawable.ic_tab_ctp));
	    spec.setContent(intent);
	    tabHost.addTab(spec);
		
	    // tab 3: create the Charts tab
	    intent = new Intent().setClass(this, ChartsActivity.class);	// Intent to launch an activity, in this case the ChartsActivity
	    spec = tabHost.newTabSpec("charts").setIndicator("Checks", res.getDrawable(R.drawable.ic_tab_charts));
	    spec.setContent(intent);
	    tabHost.addTab(spec);

	    // tab 4: create the About tab
	    intent = new Intent().setClass(this, AboutActivity.class);
	    spec = tabHost.newTabSpec("about").setIndicator("About", res.getDrawable(R.drawable.ic_tab_about));
	    spec.setContent(intent);
	    tabHost.addTab(spec);
        
		// make the web page go back to its home page when clicking on the tab
		int numberOfTabs = tabHost.getTabWidget().getChildCount();
		
		// loop through tabs and set click listeners to each provided tab
		for(int i = 0; i < numberOfTabs; i++) {
			// register listener
			tabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
        		@Override
				public boolean onTouch(View v, MotionEvent event) {
        			// after the tab is clicked
        			if (event.getAction() == MotionEvent.ACTION_UP) {
        				// grab the WebView from whichever tab is currently visible;
        				WebView wv = getCurrentWebView();
        				
        				// make sure the WebView is not null (the About tab has none)
        				if (wv != null) {
        					wv.setInitialScale(100);
        					wv.loadUrl("javascript:$(keyword).val('');$(keyword).change();");
        					wv.loadUrl("javascript:iui.goBack()");
        				}
        			}
        			return false;
        		}
			});
		}		
	}
	
	public WebView getCurrentWebView() {
		WebView wv = null;
		
		switch(tabHost.getCurrentTab())
		{
			case 0: wv = web1; break;
			case 1: wv = web2; break;
			case 2: wv = web3; break;
		}
		
		return wv;
	}
	
	// state kept across a configuration change
    private class MyStateSaver {
        public int tab;
        public String url;
    }

    // saves the data when a reload is needed
    @Override
    public Object onRetainNonConfigurationInstance(){
       MyStateSaver data = new MyStateSaver();
       data.tab = tabHost.getCurrentTab();
       WebView wv = getCurrentWebView();
       
       // make sure the WebView is not null
       if (wv != null) {
       		String url = wv.getUrl(); 
       		String[] items = url.split("#");
       		
       		if (items.length > 1) {
       			if (items[1].length() > 0)
       				data.url = url;
       		}      
       		data.url = url;
       }
       
       return data;
    }

    public void switchTab(int index, String link) {
     tabHost.setCurrentTab(index);
     web1.loadUrl("javascript:iui.showPageById('"+link+"')");
    }	
}

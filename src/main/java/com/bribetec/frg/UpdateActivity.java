package com.bribetec.frg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import java.io.File;

/**
 This is the update activity. This is basically a form that is
 displayed that allows a user to download the updates
 for a new version of the FRG software.
*/
public class UpdateActivity extends Activity {
    /** Preference file name in the SharedPreferences. */
	public static final String PREFS_NAME = "MyPrefsFile";
    /** The start button. */
	private Button startBtn;

	
    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState
     * @see android.app.Activity#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
        startBtn = (Button) findViewById(R.id.updateButton);
        // Every click starts a new set of four downloads.
        startBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	startDownload();
            }
        });
    }
    
    /**
     * Starts the download of the files.
     */
    private void startDownload() {
    	File dir = new File(MyApplication.getItemFolder());
    	// Restore preferences
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	String fileurl;
    	try {
    		// The URL is built from the installed version name, so version "2.3" gives UPDATE_URL
    		// + "2.3/", and each archive is fetched from under it.
    		fileurl = MyApplication.UPDATE_URL + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "/";
    	} catch(PackageManager.NameNotFoundException ex) {
    		// If the package info cannot be found, the "1.0/" folder is used so the downloads
    		// still start.
    		fileurl = MyApplication.UPDATE_URL + "1.0/";
    	}
    			
    	// Each archive gets its own task, progress bar and name, while all four share one target
    	// folder and preferences file.
    	DownloadFileAsync asyncfile = new DownloadFileAsync(this, (ProgressBar) findViewById(R.id.ProgressBarData), dir, "FRG_Data", settings);
        asyncfile.execute(fileurl + "FRG_Data.zip");
        asyncfile = new DownloadFileAsync(this, (ProgressBar) findViewById(R.id.ProgressBarCPGs), dir, "FRG_CPGs", settings);
        asyncfile.execute(fileurl + "FRG_CPGs.zip");
        asyncfile = new DownloadFileAsync(this, (ProgressBar) findViewById(R.id.ProgressBarChecks), dir, "FRG_Checks", settings);
        asyncfile.execute(fileurl + "FRG_Checks.zip");
        asyncfile = new DownloadFileAsync(this, (ProgressBar) findViewById(R.id.ProgressBarScripts), dir, "FRG_Scripts", settings);
        asyncfile.execute(fileurl + "FRG_Scripts.zip");
    }
}

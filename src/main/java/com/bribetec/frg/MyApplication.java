/*
 * Lazily builds, creates on disk and caches the external-storage folder from which the tab pages
 * load, and holds the base address the update check starts from.
 */
package com.bribetec.frg;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class MyApplication extends Application {
	private static String mItemFolder;
	public static String UPDATE_URL = "http://updates.example/";
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public static String getItemFolder() {
		if (mItemFolder == null) {
			File cFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.bribetec/files/");					
			cFolder.mkdirs();
			mItemFolder = cFolder.getAbsolutePath();
		}
		
		return mItemFolder;
	}
}

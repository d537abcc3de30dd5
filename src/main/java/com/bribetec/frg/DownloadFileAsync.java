package com.bribetec.frg;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DownloadFileAsync extends AsyncTask<String, Integer, Integer> {
	public static ZipEntry zipEntry = null;
	
    private Activity mActivity;
    private ProgressBar mProgressBar;
    private File mFolder;
    private long mLastChecked;
    private SharedPreferences mSettings;
    private String mLastCheckedName;
    
    public DownloadFileAsync(Activity activity, ProgressBar progressBar, File folder, String lastCheckedName, SharedPreferences settings) {
    	mActivity = activity;
    	mProgressBar = progressBar;
    	mFolder = folder;
    	mSettings = settings;
    	mLastCheckedName = lastCheckedName;
    	mLastChecked = mSettings.getLong(mLastCheckedName, 10L);
    }
    
    @Override
    protected Integer doInBackground(String... aurl) {
        try {
            URL url = new URL(aurl[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // grab the response header information
            long lastModified = urlConnection.getLastModified();
            int responseCode = urlConnection.getResponseCode();

            // only download if the file exists on the server and is newer than the last check
            if (responseCode <= HttpURLConnection.HTTP_OK && lastModified != 0 && lastModified >= mLastChecked) {
            	urlConnection.connect();
            	
	            int lenghtOfFile = urlConnection.getContentLength();
	            urlConnection.disconnect();
	
	            // create a stream to the downloaded zip file
	            InputStream input = new BufferedInputStream(url.openStream());
	            final ByteCountingInputStream bcis = new ByteCountingInputStream(input);
	            
	            // create a stream that can use the stream created above to step into the zip file
	            try {
				 ZipInputStream zin = new ZipInputStream(bcis);
				 zipEntry = null;
				 
				 // while still getting items to extract...
				 while((zipEntry = zin.getNextEntry()) != null) {
					  Log.d("DEBUG", "Extracting: " + zipEntry.getName()+"...");
					  
					  String fileName = mFolder.getAbsolutePath() + File.separator + zipEntry.getName();
					  File innerFile = new File(fileName);

					  // skip entries that would land outside the target folder
					  if (!innerFile.getCanonicalPath().startsWith(mFolder.getCanonicalPath() + File.separator)) {
						  zin.closeEntry();
						  continue;
					  }

					  if (innerFile.exists()) {
						  Log.d("DEBUG", "The Entry already exits!, so deleting..");
						  innerFile.delete();
					  }
					  
					  if(!zipEntry.isDirectory()) {
						  Log.d("DEBUG", "The Entry is a file..");
						  FileOutputStream fout = new FileOutputStream(fileName);
						  BufferedOutputStream bufout = new BufferedOutputStream(fout,2048);
						  try {
							  // read-write file IO
							  byte[] buffer = new byte[2048];
							  int readed;
							  while((readed = zin.read(buffer, 0, 2048)) != -1)
							   bufout.write(buffer, 0, readed);
					 
							  bufout.flush();
						  } finally {
							  bufout.close();
						  }
					  }
					  else {
						  Log.d("DEBUG", "The Entry is a directory..");						  
						  innerFile.mkdirs();
					  }
				 
					  zin.closeEntry();
				 
					  // update the progress bar
					  publishProgress(lenghtOfFile > 0 ? (int) (bcis.totalRead * 100L / lenghtOfFile) : 100);
				 }
				 publishProgress(100);	// the archive's directory, after the last entry, is never read
	            } finally {
				 // cleanup, also when a read or write fails
				 input.close();
	            }
				 
				 // update the application preferences with the date mark
				 SharedPreferences.Editor editor = mSettings.edit();
				 editor.putLong(mLastCheckedName, (new Date()).getTime());
				 editor.commit();        	
            } 
            else {
            	urlConnection.disconnect();
            	publishProgress(100);
            	return 100;
            }
       } catch (Exception e) {
        	mActivity.runOnUiThread(new Runnable() {
    			public void run() {
            		Toast.makeText(mActivity, "Download failed for " + mLastCheckedName, Toast.LENGTH_SHORT).show();
    			}
        	});
        	publishProgress(100);
        	
        	return null;
        }
        
        // a completed download returns null
        return null;
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
         mProgressBar.setProgress(progress[0]);
    }
}

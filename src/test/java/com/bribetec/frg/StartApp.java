package com.bribetec.frg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 The start: launches the app under Robolectric and prints what the screen shows. Not part of
 the test run; README names its command. -Dfrg.archives=DIR has the update server stand-in
 serve DIR, laid out as <versionName>/FRG_Data.zip and so on: when an archive there is newer
 than its last download, the Update available notice comes up, and the start takes its OK and
 the update screen's Update button, as a user would.
*/
public class StartApp extends AppTestCase {

	@Override
	File servedFolder() {
		String archives = System.getProperty("frg.archives");
		return archives != null ? new File(archives) : super.servedFolder();
	}

	@Test
	public void start() throws Exception {
		startApp();
		printMainScreen();

		waitForUpdateCheck();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice == null) {
			System.out.println("No update available on " + MyApplication.UPDATE_URL);
			return;
		}
		System.out.println("Dialog: " + shadowOf(notice).getTitle() + ": " + shadowOf(notice).getMessage() + " [OK] [Cancel]");
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
		System.out.println("Update screen: pressing " + ((TextView) update.findViewById(R.id.updateButton)).getText());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);	// the click returns with the downloads done
		update.findViewById(R.id.updateButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int bar : new int[] {R.id.ProgressBarData, R.id.ProgressBarChecks, R.id.ProgressBarCPGs, R.id.ProgressBarScripts})
			System.out.println("  " + update.getResources().getResourceEntryName(bar) + ": " + ((ProgressBar) update.findViewById(bar)).getProgress() + "%");
		System.out.println("Content folder " + MyApplication.getItemFolder() + ":");
		printFiles(new File(MyApplication.getItemFolder()), "    ");
	}

	static void printMainScreen() {
		System.out.println("Main screen, tabs:");
		for (int tab = 0; tab < MainActivity.tabHost.getTabWidget().getTabCount(); tab++) {
			System.out.println("  [" + label(tab) + "]" + (tab == MainActivity.tabHost.getCurrentTab() ? " (open)" : ""));
		}
		View screen = MainActivity.tabHost.getCurrentView();
		System.out.println("Title: " + ((TextView) screen.findViewById(R.id.title)).getText());
		System.out.println("Page: " + shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	static void printFiles(File folder, String indent) {
		for (File file : folder.listFiles()) {
			System.out.println(indent + file.getName() + (file.isDirectory() ? "/" : " (" + file.length() + " bytes)"));
			if (file.isDirectory())
				printFiles(file, indent + "  ");
		}
	}
}

/*
 * Tests the update check at launch and the update screen against the local update server from
 * AppTestCase. Archives are built as zips in the served version folder. Each file entry holds
 * <p>name</p>, so every unpacked file can be matched to its entry. Shared preferences hold each
 * archive's last download time under the archive's name. Before each test the content folder is
 * emptied and AsyncTask work is made to run inline, so a click on Update returns with downloads,
 * unpacking, progress bars and preferences all done.
 */
package com.bribetec.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends AppTestCase {
	static final String[] ARCHIVES = {"FRG_Data", "FRG_CPGs", "FRG_Checks", "FRG_Scripts"};
	/**
	 * BARS[i] is the progress bar for ARCHIVES[i], and bar() depends on that pairing by index.
	 */
	static final int[] BARS = {R.id.ProgressBarData, R.id.ProgressBarCPGs, R.id.ProgressBarChecks, R.id.ProgressBarScripts};

	File content;

	@Before
	public void emptyTheContentFolder() throws IOException {
		content = new File(MyApplication.getItemFolder());
		// Emptying the folder stops files left by an earlier test from passing the unpacking
		// checks.
		for (File file : content.listFiles())
			deleteAll(file);
		// each download runs on the thread that starts it, so that a click ends with its work done
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Deletion goes depth first, because File.delete does not remove a directory that still has
	 * content.
	 */
	static void deleteAll(File file) {
		if (file.isDirectory())
			for (File inner : file.listFiles())
				deleteAll(inner);
		file.delete();
	}

	/** an archive on the update server; a name that ends in / is a folder */
	File archive(String name, String... entries) throws Exception {
		File zip = new File(archiveFolder(), name + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				// Folder entries are written empty, because a zip directory entry carries no data.
				if (!entry.endsWith("/"))
					out.write(("<p>" + entry + "</p>").getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return zip;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(UpdateActivity.PREFS_NAME, 0);
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static UpdateActivity update(UpdateActivity screen) {
		// Idling the main looper after the click runs whatever the click posted to it before the
		// test reads the screen.
		screen.findViewById(R.id.updateButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	static UpdateActivity updateScreen() {
		return Robolectric.buildActivity(UpdateActivity.class).setup().get();
	}

	static int bar(UpdateActivity screen, int index) {
		return ((ProgressBar) screen.findViewById(BARS[index])).getProgress();
	}

	@Test
	public void aNewerArchiveBringsTheNoticeWhoseOkOpensTheUpdateScreen() throws Exception {
		// FRG_Checks is the only archive on the server and has no recorded download, so it alone
		// has to bring the notice.
		archive("FRG_Checks", "Charts.htm");
		prefs().edit().putLong("FRG_Data", System.currentTimeMillis()).commit();
		startApp();

		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.UpdateAvailableTitle),
				shadowOf(notice).getTitle().toString());

		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void noNoticeWhenEveryArchiveIsOlderThanItsDownloadOrMissing() throws Exception {
		File data = archive("FRG_Data", "DTPs.htm");
		// The recorded download is one second later than the archive's modification time, so
		// FRG_Data counts as older, and the other three archives are missing.
		prefs().edit().putLong("FRG_Data", data.lastModified() + 1000).commit();
		startApp();

		// waitForUpdateCheck returns once a notice shows or four archive requests have been
		// served, so a null dialog means the check finished without one.
		waitForUpdateCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateUnpacksTheFourArchivesAndTheNoticeGoes() throws Exception {
		archive("FRG_Data", "DTPs.htm", "drugs/", "drugs/adrenaline.htm", "drugs/aspirin.htm", "drugs/atropine.htm",
				"drugs/ceftriaxone.htm", "drugs/fentanyl.htm", "drugs/glucagon.htm", "drugs/ketamine.htm", "drugs/midazolam.htm");
		archive("FRG_CPGs", "CPGs.htm");
		archive("FRG_Checks", "Charts.htm");
		archive("FRG_Scripts", "iui.js");
		startApp();
		tap(indicator(3));
		// The About tab's button starts the update screen, and its intent is used to build that
		// screen.
		MainActivity.tabHost.getCurrentView().findViewById(R.id.checkForUpdatesButton).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

		UpdateActivity screen = update(Robolectric.buildActivity(UpdateActivity.class, next).setup().get());

		assertEquals("<p>DTPs.htm</p>", read(new File(content, "DTPs.htm")));
		// A nested entry is unpacked into its folder under the content folder.
		assertEquals("<p>drugs/midazolam.htm</p>", read(new File(content, "drugs/midazolam.htm")));
		assertEquals("<p>CPGs.htm</p>", read(new File(content, "CPGs.htm")));
		assertEquals("<p>Charts.htm</p>", read(new File(content, "Charts.htm")));
		assertEquals("<p>iui.js</p>", read(new File(content, "iui.js")));
		for (int i = 0; i < ARCHIVES.length; i++) {
			// The archive name is the assertion message, so a failure shows which archive's bar or
			// preference was wrong.
			assertEquals(ARCHIVES[i], 100, bar(screen, i));
			assertTrue(ARCHIVES[i], prefs().contains(ARCHIVES[i]));
		}

		// Clearing the dialog and the request count makes the second launch wait for its own
		// check. With every download recorded, that check brings no notice.
		ShadowAlertDialog.reset();
		served.set(0);
		startApp();
		waitForUpdateCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anEntryOutsideTheFolderAndAMissingArchiveAreSkipped() throws Exception {
		// ../x would resolve outside the content folder, into its parent.
		archive("FRG_Data", "../x", "DTPs.htm");

		UpdateActivity screen = update(updateScreen());

		assertTrue(new File(content, "DTPs.htm").exists());
		assertFalse(new File(content.getParentFile(), "x").exists());
		// Index 1 is FRG_CPGs, which is not on the server, yet its bar reaches 100, nothing is
		// recorded for it and no toast appears.
		assertEquals(100, bar(screen, 1));
		assertFalse(prefs().contains("FRG_CPGs"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void anUnreachableServerGivesDownloadFailed() throws Exception {
		// The port is taken from a loopback socket that closes at once, so nothing answers at the
		// update URL.
		try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			MyApplication.UPDATE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		}

		update(updateScreen());

		// FRG_Data comes first in the download order, so the failure toast names it.
		assertTrue(ShadowToast.showedToast("Download failed for FRG_Data"));
	}
}

package com.bribetec.frg;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 Starts the app as the device does, through the real tabs (TabHostShadows), with
 MyApplication.UPDATE_URL on the update server stand-in: Jetty's ResourceHandler serving
 a folder laid out as <versionName>/FRG_Data.zip and so on, on 127.0.0.1.
*/
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/** requests the update server has answered */
	final AtomicInteger served = new AtomicInteger();
	Server server;
	ActivityController<MainActivity> main;

	/** the folder that the update server serves */
	File servedFolder() {
		return temporaryFolder.getRoot();
	}

	@Before
	public void startUpdateServer() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ResourceHandler files = new ResourceHandler();
		files.setBaseResourceAsString(servedFolder().getAbsolutePath());
		server.setHandler(files);
		server.setRequestLog((request, response) -> served.incrementAndGet());
		server.start();
		MyApplication.UPDATE_URL = "http://127.0.0.1:" + server.getURI().getPort() + "/";
	}

	@After
	public void stopUpdateServer() throws Exception {
		server.stop();
	}

	/** the folder of the archives for the installed version, on the update server */
	File archiveFolder() throws Exception {
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.bribetec.frg", 0).versionName;
		File folder = new File(servedFolder(), version);
		folder.mkdirs();
		return folder;
	}

	/** launches the app, as the launcher does */
	MainActivity startApp() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		return main.get();
	}

	/** the tab's indicator on the main screen */
	static View indicator(int tab) {
		return MainActivity.tabHost.getTabWidget().getChildTabViewAt(tab);
	}

	/** the label on the tab's indicator */
	static String label(int tab) {
		return ((TextView) indicator(tab).findViewById(android.R.id.title)).getText().toString();
	}

	/** the address of a page in the content folder */
	static String page(String name) {
		return "file:///" + MyApplication.getItemFolder() + "/" + name;
	}

	/** a finger's tap on a view */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main thread until the condition holds, for at most ten seconds */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** waits until the start's update check has brought the notice, or asked the server for all four archives */
	void waitForUpdateCheck() throws InterruptedException {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || served.get() >= 4);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Checks the main screen after launch: the four tab labels in order with the first tab open, and
 * for each page tab the title above its WebView and the content-folder page that WebView last
 * loaded.
 */
package com.bribetec.frg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

public class MainScreenTest extends AppTestCase {

	@Test
	public void startShowsTheFourTabsWithDtpsOpen() {
		startApp();

		assertEquals(4, MainActivity.tabHost.getTabWidget().getTabCount());
		assertEquals("DTPs", label(0));
		assertEquals("CPGs", label(1));
		assertEquals("Checks", label(2));
		assertEquals("About", label(3));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void eachPageTabShowsItsTitleOverItsPage() {
		startApp();
		String[][] tabs = {{"Drug Therapy Protocols", "DTPs.htm"}, {"Clinical Process Guides", "CPGs.htm"}, {"Checks", "Charts.htm"}};

		for (int tab = 0; tab < tabs.length; tab++) {
			// Tab 0 is already open after launch, so only the later tabs need a tap before their
			// screen is read.
			if (tab > 0)
				tap(indicator(tab));
			View screen = MainActivity.tabHost.getCurrentView();
			assertEquals(tabs[tab][0], ((TextView) screen.findViewById(R.id.title)).getText().toString());
			assertEquals(page(tabs[tab][1]), shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
	}
}

/*
 * Tests how the tabs and their page WebViews treat links, the back key, taps on tab indicators and
 * a rotation. Each test starts the app and taps indicators to switch tabs. It then passes URLs
 * straight to a WebView's client, or sends a back key to the activity that owns the WebView.
 * Results are read from the open tab and from the last URL each WebView loaded, where moves inside
 * a page appear as javascript: URLs such as iui.goBack().
 */
package com.bribetec.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;

public class TabsTest extends AppTestCase {

	static String lastUrl(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	/** the page screen's WebView, told of a link the user follows */
	static boolean follow(WebView web, String url) {
		// The client returns true when it handles the link itself and false when the WebView
		// should load it as usual.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	static boolean back(WebView web) {
		// The key goes to the Activity that is the WebView's context, and the result says whether
		// that activity consumed it.
		return ((Activity) web.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** opens every tab once, so that each page screen exists, and comes back to DTPs */
	MainActivity startWithAllTabs() {
		// Each tab's screen is built the first time its tab opens, so all three page tabs are
		// opened once before tests use web2 and web3.
		MainActivity app = startApp();
		tap(indicator(1));
		tap(indicator(2));
		tap(indicator(0));
		return app;
	}

	@Test
	public void cpgsAndChecksLinksOpenTheDtpsTab() {
		MainActivity app = startWithAllTabs();

		tap(indicator(1));
		// A DTPs link with a page id switches to tab 0 and shows that id inside the DTPs page.
		assertTrue(follow(app.web2, page("DTPs.htm") + "#adrenaline"));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
		assertEquals("javascript:iui.showPageById('adrenaline')", lastUrl(app.web1));

		tap(indicator(1));
		assertTrue(follow(app.web2, page("Charts.htm")));	// no page id: the link goes nowhere
		assertEquals(1, MainActivity.tabHost.getCurrentTab());

		tap(indicator(2));
		assertTrue(follow(app.web3, page("DTPs.htm") + "#asthma"));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void frameLinksAreLeftToThePageAndQueryLinksSwallowed() {
		MainActivity app = startWithAllTabs();

		for (WebView web : new WebView[] {app.web1, app.web2, app.web3}) {
			// A js-frame: link returns false, so the page's own frame handles it, while a ?q= link
			// returns true and loads nothing.
			assertFalse(follow(web, "js-frame:page2"));
			assertTrue(follow(web, page("DTPs.htm") + "?q=asthma"));
		}
		// A plain page in the content folder is not intercepted and leaves the open tab where it
		// is.
		assertFalse(follow(app.web1, page("drugs/adrenaline.htm")));
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}

	@Test
	public void backGoesBackInsideAPageButNotAtTheStartPage() {
		MainActivity app = startWithAllTabs();
		String[] starts = {"DTPs.htm", "CPGs.htm", "Charts.htm"};

		for (int tab = 0; tab < starts.length; tab++) {
			tap(indicator(tab));
			WebView web = app.getCurrentWebView();
			web.loadUrl(page(starts[tab]));
			// At the start page, with no fragment or with #_home, back is not consumed; any other
			// page id makes back run iui.goBack().
			assertFalse(back(web));
			web.loadUrl(page(starts[tab]) + "#_home");
			assertFalse(back(web));
			web.loadUrl(page(starts[tab]) + "#_page2");
			assertTrue(back(web));
			assertEquals("javascript:iui.goBack()", lastUrl(web));
		}
	}

	@Test
	public void leavingDtpsOrCpgsReloadsItsStartPage() {
		MainActivity app = startWithAllTabs();

		app.web1.loadUrl(page("DTPs.htm") + "#_page2");
		tap(indicator(1));
		// Leaving DTPs reloads its start page without the #_page2 fragment.
		assertEquals(page("DTPs.htm"), lastUrl(app.web1));

		app.web2.loadUrl(page("CPGs.htm") + "#_page2");
		tap(indicator(2));
		assertEquals(page("CPGs.htm"), lastUrl(app.web2));
	}

	@Test
	public void tappingTheOpenTabTakesItsPageHomeButNotOnAbout() {
		MainActivity app = startWithAllTabs();

		app.web1.loadUrl(page("DTPs.htm") + "#_page2");
		tap(indicator(0));
		// Tapping the tab that is already open steps its page back instead of reloading it.
		assertEquals("javascript:iui.goBack()", lastUrl(app.web1));

		tap(indicator(3));
		// Taking the URLs after the first About tap shows that the second tap on the open About
		// tab changes no WebView.
		String[] before = {lastUrl(app.web1), lastUrl(app.web2), lastUrl(app.web3)};
		tap(indicator(3));
		assertEquals(3, MainActivity.tabHost.getCurrentTab());
		assertEquals(before[0], lastUrl(app.web1));
		assertEquals(before[1], lastUrl(app.web2));
		assertEquals(before[2], lastUrl(app.web3));
	}

	@Test
	public void turningTheDeviceKeepsTheOpenTabAndItsPage() {
		startApp();
		tap(indicator(1));
		MainActivity.instance.web2.loadUrl(page("CPGs.htm") + "#_page2");

		// Copying the current configuration means only the orientation differs in the change given
		// to the running activity.
		Configuration landscape = new Configuration(main.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.configurationChange(landscape);

		assertEquals(1, MainActivity.tabHost.getCurrentTab());
		// Reading through MainActivity.instance after the change keeps the check valid whether or
		// not the change recreated the activity.
		assertEquals(page("CPGs.htm") + "#_page2", lastUrl(MainActivity.instance.getCurrentWebView()));
	}
}

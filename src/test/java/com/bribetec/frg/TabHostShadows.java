package com.bribetec.frg;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 The host's part of the tabs, for the tests and the start (robolectric.properties registers them).
 Robolectric's own shadows of TabHost, TabSpec and TabActivity only record the tabs; these
 empty ones let the real classes run. LocalActivityManager starts a tab's activity as the
 device does: once per tab, pausing the tab that is left and resuming the one that is opened.
*/
public class TabHostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
		private ActivityController<? extends Activity> resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> activity = activities.get(id);
			if (activity == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start();
				activities.put(id, activity);
			}
			if (activity != resumed) {
				if (resumed != null)
					resumed.pause();
				activity.resume();
				resumed = activity;
			}
			// never visible(): the window is not attached, so the TabHost puts it in its tab content
			return activity.get().getWindow();
		}
	}
}

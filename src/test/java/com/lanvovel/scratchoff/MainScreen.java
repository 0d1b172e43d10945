/*
 * Builds the main screen, then builds the activity named by one tab's content intent, using that
 * same intent so the list gets the component and extras the tab carries.
 */
package com.lanvovel.scratchoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

/** Starts the main screen and, as its tab would, the list behind one tab. */
final class MainScreen {
	private MainScreen() {
	}

	static Intent tabIntent(ScreenWasherActivity main, String tag) {
		ShadowTabHost tabHost = shadowOf(main.getTabHost());
		return shadowOf(tabHost.getSpecByTag(tag)).getContentAsIntent();
	}

	static <T extends Activity> T openTab(Class<T> listClass, String tag) {
		ScreenWasherActivity main = Robolectric.buildActivity(ScreenWasherActivity.class).setup().get();
		// The main screen is built fresh on each call, so each test gets its own tab intent.
		return Robolectric.buildActivity(listClass, tabIntent(main, tag)).setup().get();
	}
}

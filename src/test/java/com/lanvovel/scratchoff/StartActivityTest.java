/*
 * Checks the launch path. The launcher intent names StartActivity, which after two seconds starts
 * ScreenWasherActivity exactly once and finishes, even if it was destroyed or recreated before
 * then. The main screen should register itself and wire its two tabs.
 */
package com.lanvovel.scratchoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	@Test
	public void launcherStartsSplashWhichOpensMainScreenAfterTwoSeconds() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanvovel.scratchoff");
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		StartActivity splash = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

		// 1500 ms is short of the two-second delay, so nothing has started and the splash is still
		// running.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// A further 600 ms brings the total to 2100 ms, past the delay, so the start fires.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ScreenWasherActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// A second null shows the start was queued only once.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void splashLeftOrRotatedBeforeTwoSecondsOpensMainScreenOnlyOnce() {
		// One splash is destroyed and another is recreated before the delay ends. After 2100 ms
		// exactly one start may appear.
		Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(StartActivity.class).setup().recreate();

		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		// Read from the application shadow, since the starting activity here may be one already
		// destroyed.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ScreenWasherActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void mainScreenTabsLeadToArtistsAndPasties() {
		ScreenWasherActivity main = Robolectric.buildActivity(ScreenWasherActivity.class).setup().get();

		// onCreate stores the instance that getScreenWasherActivity returns.
		assertEquals(main, ScreenWasherActivity.getScreenWasherActivity());
		assertEquals(ArtistsActivity.class.getName(),
				MainScreen.tabIntent(main, "artists").getComponent().getClassName());
		assertEquals(PastiesActivity.class.getName(),
				MainScreen.tabIntent(main, "pasties").getComponent().getClassName());
	}
}

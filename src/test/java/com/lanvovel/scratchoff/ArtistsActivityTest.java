/*
 * Opens the artists list from the main screen's tab intent and checks three things: its rows, the
 * intent a tap sends to the photo viewer, and the analytics logs at start and stop. assertRow is
 * shared with PastiesActivityTest for its list rows.
 */
package com.lanvovel.scratchoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ArtistsActivityTest {
	/** Checks a list row's name and that its thumbnail is the named raw picture's colour. */
	static void assertRow(ListAdapter adapter, int position, String name, int thumbColor) {
		// Passing a null convertView and parent makes the adapter inflate a fresh row on each
		// call.
		View row = adapter.getView(position, null, null);
		assertEquals(name, ((TextView) row.findViewById(R.id.text)).getText().toString());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable()).getBitmap();
		// A single pixel at (10, 10) stands for the whole thumbnail, so the picture must be one
		// colour there. The comparison is exact and includes alpha 0xFF.
		assertEquals(thumbColor, thumb.getPixel(10, 10));
	}

	@Test
	public void listsEachArtistOfThePlistWithNameAndThumbnail() {
		ArtistsActivity artists = MainScreen.openTab(ArtistsActivity.class, "artists");
		ListAdapter adapter = artists.getListAdapter();

		assertEquals(2, adapter.getCount());
		assertRow(adapter, 0, "Angel Dark", 0xFFD03030);
		assertRow(adapter, 1, "Cikita", 0xFF30B040);
	}

	@Test
	public void tappingARowOpensTheViewerWithThatArtistsPictures() {
		ArtistsActivity artists = MainScreen.openTab(ArtistsActivity.class, "artists");
		// Clicks the second row. Under the test runner the started intent is recorded rather than
		// launched.
		shadowOf(artists.getListView()).performItemClick(1);

		Intent viewer = shadowOf(artists).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// getIntExtra defaults to 0, so a missing extra fails against the resource id.
		assertEquals(R.raw.cikita_a, viewer.getIntExtra(PhotoViewerActivity.PARAMA, 0));
		assertEquals(R.raw.cikita_b, viewer.getIntExtra(PhotoViewerActivity.PARAMB, 0));
		assertEquals("Cikita", viewer.getStringExtra(PhotoViewerActivity.PARAMS));
	}

	@Test
	public void reportsAnalyticsSessionOnStartAndStop() {
		// setup runs create, start and resume, so the session-start log should already exist.
		ActivityController<ArtistsActivity> controller = Robolectric.buildActivity(ArtistsActivity.class).setup();
		// The FlurryAgent stub writes these logs, naming the activity by its simple class name.
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(log -> log.msg.equals("session started: ArtistsActivity")));

		// The session-end log is expected by the time the activity has been stopped.
		controller.pause().stop();
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(log -> log.msg.equals("session ended: ArtistsActivity")));
	}
}

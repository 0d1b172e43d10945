/*
 * Opens the viewer the same way a tap on the first artist does, then checks the scratch-off view.
 * A horizontal drag at y=150 should clear picture B to reveal picture A and play a sound chosen by
 * speed. Particles should age and move, the save button should write a JPEG, and the back button
 * should finish the viewer. Pixels are compared channel by channel within a tolerance, because the
 * scratched path is not pixel-exact.
 */
package com.lanvovel.scratchoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {
	/**
	 * Picture A shows once scratched and picture B is the cover. near compares them without alpha.
	 */
	private static final int PICTURE_A = 0xFFD03030, PICTURE_B = 0xFF3050D0;
	/**
	 * Every drag runs along this row, so the path checks sample the same y.
	 */
	private static final int DRAG_Y = 150;

	private PhotoViewerActivity viewer;
	private ScratchOffView scratchOff;

	@Before
	public void openFirstArtist() {
		ArtistsActivity artists = MainScreen.openTab(ArtistsActivity.class, "artists");
		shadowOf(artists.getListView()).performItemClick(0);
		// Built from the intent the list recorded, so its extras are exactly what a tap sends.
		viewer = Robolectric.buildActivity(PhotoViewerActivity.class,
				shadowOf(artists).getNextStartedActivity()).setup().get();
		scratchOff = viewer.findViewById(R.id.photoview);
		scratchOff.getProcessingImage(); // the first draw lays picture B over picture A
	}

	private void drag(float fromX, float toX) {
		// All three events share one timestamp, so no time passes between the down and the move.
		long now = SystemClock.uptimeMillis();
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, DRAG_Y, 0));
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, DRAG_Y, 0));
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, DRAG_Y, 0));
	}

	private static boolean near(int expected, int actual) {
		// Each RGB channel must be within 11 of the expected value. For PICTURE_A's red of 0xD0
		// (208), that means 197 to 219.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
	}

	/** Particles are small black squares thrown near the path, so most, not all, of it shows A. */
	private static void assertScratchedAlongPath(Bitmap picture) {
		int showingA = 0;
		// Samples x = 70, 90, …, 250, ten points inside the dragged span of 60 to 260, keeping 10
		// px clear of each end.
		for (int x = 70; x <= 250; x += 20) {
			int pixel = picture.getPixel(x, DRAG_Y);
			// No sample may still show the cover, even where a particle has darkened it.
			assertTrue("still covered at x=" + x, !near(PICTURE_B, pixel));
			if (near(PICTURE_A, pixel)) {
				showingA++;
			}
		}
		// Up to two samples may be neither A nor B, which leaves room for particles lying on the
		// path.
		assertTrue("picture A shows at " + showingA + " of 10 points", showingA >= 8);
		// y=40 is 110 px above the drag row, which checks that scratching stays local.
		assertTrue("off the path B stays", near(PICTURE_B, picture.getPixel(160, 40)));
	}

	@Test
	public void dragScratchesCoverAwayAndPlaysSound() {
		assertEquals("Angel Dark", ((TextView) viewer.findViewById(R.id.text_title)).getText().toString());
		// Before any touch, the middle of the drag row still shows the cover.
		assertTrue(near(PICTURE_B, scratchOff.getProcessingImage().getPixel(160, DRAG_Y)));

		drag(60, 260);

		assertScratchedAlongPath(scratchOff.getProcessingImage());
		assertTrue(ShadowLog.getLogsForTag("Sound").stream()
				.anyMatch(log -> log.msg.equals("play scratch_fast.ogg")));
	}

	@Test
	public void dragSpeedPicksTheScratchSound() {
		long down = SystemClock.uptimeMillis();
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, DRAG_Y, 0));
		// The move covers 200 px in 100 ms and must select the fast sound.
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 260, DRAG_Y, 0));
		assertEquals("play scratch_fast.ogg", lastSoundLog());

		// A new ACTION_DOWN at y=300 starts a second stroke 200 ms later, with no UP in between.
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_DOWN, 60, 300, 0));
		// The same 200 px now takes 4000 ms after the second down and must select the slow sound.
		scratchOff.dispatchTouchEvent(MotionEvent.obtain(down, down + 4200, MotionEvent.ACTION_MOVE, 260, 300, 0));
		assertEquals("play scratch_slow.ogg", lastSoundLog());
	}

	private static String lastSoundLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Sound");
		// Only the last Sound log counts, so the earlier fast play cannot satisfy the slow check.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void particlesAgeUnderGravityAndStayOnAViewLargerThanTheArtwork() throws Exception {
		// Measures the view at 640 by 960, so the particle at (480, 700) lies within this larger
		// size.
		scratchOff.measure(MeasureSpec.makeMeasureSpec(640, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY));
		// The array is private, so reflection reads it. The test relies on addParticle filling
		// element 0.
		Field particles = ScratchOffView.class.getDeclaredField("particles");
		particles.setAccessible(true);
		Constants.Particle particle = ((Constants.Particle[]) particles.get(scratchOff))[0];

		scratchOff.addParticle(480, 700);
		// Values recorded before one update step so they can be compared after it.
		float age = particle.age, xVel = particle.xVel;
		scratchOff.updateParticles();

		assertTrue(particle.active);
		assertTrue(particle.age > age);
		// Gravity acts along +x in this view, so the x velocity is the one that must grow.
		assertTrue("gravity pulls along +x", particle.xVel > xVel);
	}

	@Test
	public void saveWritesTheScratchedPictureToThePictureFolder() {
		drag(60, 260);
		viewer.findViewById(R.id.photo_save_button).performClick();

		// The file is named after the first picture's raw resource id, under picture/ in external
		// storage.
		File saved = new File(Environment.getExternalStorageDirectory(), "picture/" + R.raw.angeldark1_a + ".jpg");
		// Running the same path check on the decoded JPEG shows the scratched state is what gets
		// saved. near's tolerance absorbs JPEG loss.
		assertScratchedAlongPath(BitmapFactory.decodeFile(saved.getPath()));
		assertEquals("Saved to Picture Folder", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveToastsTheErrorWhenThePictureFolderCannotBeMade() throws Exception {
		// A plain file named picture blocks creating the folder, so writing the output fails.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "picture").createNewFile());
		viewer.findViewById(R.id.photo_save_button).performClick();

		// The toast shows the exception's toString, which begins with its class name.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.FileNotFoundException"));
	}

	@Test
	public void backFinishesTheViewer() {
		viewer.findViewById(R.id.photo_back_button).performClick();
		assertTrue(viewer.isFinishing());
	}
}

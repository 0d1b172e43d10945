/*
 * Drives the pasties tab through the purchase flow. A tap on a locked row shows a buy offer;
 * pressing Buy runs the purchase against the billing stub, whose paid flag decides between the
 * store message and an unlocked viewer. Each test opens a fresh tab in @Before and resets the
 * static flag in @After, because the flag outlives the test instance.
 */
package com.lanvovel.scratchoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PastiesActivityTest {
	private PastiesActivity pasties;

	@Before
	public void openPastiesTab() {
		pasties = MainScreen.openTab(PastiesActivity.class, "pasties");
	}

	@After
	public void storeAnswersUnpaidAgain() {
		// The flag is static in the stub, so without this reset a paid test would leave later
		// tests unlocked.
		BillingService.setPaidForTest(false);
	}

	private AlertDialog tapRow(int position) {
		shadowOf(pasties.getListView()).performItemClick(position);
		// getLatestDialog returns the most recent dialog shown, so a tap that shows no dialog
		// would return an earlier one or null.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private AlertDialog pressBuy(AlertDialog offer) {
		// Buy sits on the negative button and Cancel on the positive one, so the label is pinned
		// before the click.
		assertEquals("Buy", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs queued main-thread work so that a dialog posted by the purchase is showing before
		// it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void listsEachPastiesEntryWithNameAndThumbnail() {
		assertEquals(2, pasties.getListAdapter().getCount());
		ArtistsActivityTest.assertRow(pasties.getListAdapter(), 0, "Pasties One", 0xFFF08020);
		ArtistsActivityTest.assertRow(pasties.getListAdapter(), 1, "Pasties Two", 0xFF20C0D0);
	}

	@Test
	public void lockedTapOffersThePurchaseAndOpensNoViewer() {
		AlertDialog offer = tapRow(0);

		assertTrue(offer.isShowing());
		assertEquals("Scratchoff Pasties", shadowOf(offer).getTitle().toString());
		assertEquals(pasties.getString(R.string.buy_pasties_ask), shadowOf(offer).getMessage().toString());
		assertEquals("Cancel", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertNull(shadowOf(pasties).getNextStartedActivity());
	}

	@Test
	public void unpaidBuyShowsTheStoreMessageAndStaysLocked() {
		AlertDialog message = pressBuy(tapRow(0));

		assertEquals(pasties.getString(R.string.billing_not_supported_title), shadowOf(message).getTitle().toString());
		assertEquals(pasties.getString(R.string.billing_not_supported_message), shadowOf(message).getMessage().toString());
		// Same preferences file and key that buyProduct writes. The default of false makes an
		// absent value count as locked.
		assertFalse(pasties.getSharedPreferences("PastiesActivity", Context.MODE_PRIVATE)
				.getBoolean("pasties_purchased", false));
		// After the failed purchase, tapping another row must still start no viewer.
		tapRow(1);
		assertNull(shadowOf(pasties).getNextStartedActivity());
	}

	@Test
	public void paidBuyUnlocksTheViewer() {
		// Set before Buy is pressed, because requestPurchase reads the flag at the moment of the
		// request.
		BillingService.setPaidForTest(true);
		pressBuy(tapRow(0));
		// Tapping row 1, not the offered row 0, shows the unlock applies across the list.
		tapRow(1);

		Intent viewer = shadowOf(pasties).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(R.raw.img_2a, viewer.getIntExtra(PhotoViewerActivity.PARAMA, 0));
		assertEquals(R.raw.img_2b, viewer.getIntExtra(PhotoViewerActivity.PARAMB, 0));
		assertEquals("Pasties Two", viewer.getStringExtra(PhotoViewerActivity.PARAMS));
	}
}

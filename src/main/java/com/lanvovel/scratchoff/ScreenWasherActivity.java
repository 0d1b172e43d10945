/*
 * Builds a two-tab main screen in which each tab launches its own list activity, and keeps the
 * latest instance in a static field that getScreenWasherActivity returns. buyProduct turns the
 * billing answer into either a stored purchase flag or an error dialog. It relies on
 * requestPurchase answering synchronously.
 */
package com.lanvovel.scratchoff;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.android.vending.billing.BillingService;

/**
 * Main screen: one tab with the artists list and one with the pasties list. Also runs the
 * pasties purchase for PastiesActivity's offer dialog.
 */
public class ScreenWasherActivity extends TabActivity
{
	public static final String PASTIES_PRODUCT_ID = "pasties";

	/**
	 * Set only in onCreate, so this is null until the first screen is created and then refers to
	 * the most recent one.
	 */
	protected static ScreenWasherActivity mScreenWasherActivity = null;

	public static ScreenWasherActivity getScreenWasherActivity()
	{
		return mScreenWasherActivity;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenwasher);
		mScreenWasherActivity = this;

		TabHost tabHost = getTabHost();
		// The tags "artists" and "pasties" are what MainScreen looks up through getSpecByTag. Each
		// tab's content is a separate activity started from its intent.
		tabHost.addTab(tabHost.newTabSpec("artists").setIndicator("Artists")
				.setContent(new Intent(this, ArtistsActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("pasties").setIndicator("Pasties")
				.setContent(new Intent(this, PastiesActivity.class)));
	}

	/**
	 * Asks the store for the pasties product. When it is paid, the purchase is recorded in the
	 * preferences PastiesActivity reads through getPreferences(0); otherwise the store's message
	 * is shown and the list stays locked.
	 */
	public void buyProduct()
	{
		// requestPurchase answers at once. A true answer writes the flag and skips the dialog
		// entirely.
		if (BillingService.requestPurchase(PASTIES_PRODUCT_ID)) {
			// commit writes synchronously, so a tap on the pasties list right after this call
			// already finds the flag set.
			getSharedPreferences("PastiesActivity", MODE_PRIVATE).edit()
					.putBoolean("pasties_purchased", true).commit();
			return;
		}
		// Shown for every false answer, because requestPurchase gives no reason for refusing.
		new AlertDialog.Builder(this)
				.setTitle(R.string.billing_not_supported_title)
				.setMessage(R.string.billing_not_supported_message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}

/*
 * Answers purchases from a flag set by setPaidForTest; contacts no store.
 */
package com.android.vending.billing;

import android.util.Log;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase
 * request answers unpaid; only a test's own call to setPaidForTest may make it answer paid.
 */
public final class BillingService {
	private static boolean sPaid = false;

	private BillingService() {
	}

	/** Returns true when the product is paid for. */
	public static boolean requestPurchase(String productId) {
		Log.i("BillingService", "purchase requested: " + productId + ", paid: " + sPaid);
		return sPaid;
	}

	/** For tests only. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}
}

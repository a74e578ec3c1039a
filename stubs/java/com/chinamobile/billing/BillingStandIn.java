package com.chinamobile.billing;

import java.util.UUID;

/**
 * Stand-in for China Mobile's in-app billing SDK (billing is not served). It initialises at once
 * and answers every order unpaid, unless a test's own call to setPaid(true) lets orders pay; a paid
 * order gets a fresh order id and trade id.
 */
public class BillingStandIn {

	public interface OnBillingListener {
		/** orderId and tradeId are null when the order is not paid */
		void onBillingFinish(boolean paid, String orderId, String tradeId, String orderType);
	}

	private static boolean sPaid = false;

	/** For tests only: nothing in the app calls it. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static boolean init() {
		return true;
	}

	/**
	 * Calls the listener at once. A paid order gets a random UUID as order id, a trade id built
	 * from System.nanoTime, and order type "0".
	 */
	public static void order(String payCode, OnBillingListener listener) {
		if (sPaid) {
			listener.onBillingFinish(true, UUID.randomUUID().toString(), "T" + System.nanoTime(), "0");
		} else {
			listener.onBillingFinish(false, null, null, null);
		}
	}
}

/*
 * Wraps the billing library for gold purchases. One shared instance reports the init and purchase
 * results to the listener set by initialize. A paid order writes its ids into the product.
 */
package com.sellador.godaesang.purchase;

import android.app.Activity;

import com.chinamobile.billing.BillingStandIn;
import com.sellador.godaesang.data.item.ItemProduct;

/**
 * Gold purchase through China Mobile's in-app billing.
 */
public class XChinaMobile {

	public interface OnActionListener {
		void onActionInitFinish(boolean success);

		void onActionQueryFinish(boolean success);

		void onActionBillingFinish(boolean success);

		void onActionUnsubscribeFinish(boolean success);
	}

	private static XChinaMobile mInstance = null;

	private OnActionListener mListener;

	/**
	 * Created lazily and kept for the life of the process; the tests clear mInstance to start
	 * again.
	 */
	public static XChinaMobile getInstance() {
		if (mInstance == null) {
			mInstance = new XChinaMobile();
		}
		return mInstance;
	}

	public void initialize(Activity activity, OnActionListener listener) {
		mListener = listener;
		// The init result is reported at once, on the calling thread.
		mListener.onActionInitFinish(BillingStandIn.init());
	}

	/**
	 * A paid order fills the product's order id, trade id and order type, which
	 * confirm_purchase_android sends on.
	 */
	public void order(Activity activity, final ItemProduct.XProduct product) {
		BillingStandIn.order(product.mPayCode, new BillingStandIn.OnBillingListener() {
			@Override
			public void onBillingFinish(boolean paid, String orderId, String tradeId, String orderType) {
				if (paid) {
					product.mOrderId = orderId;
					product.mTradeId = tradeId;
					product.mOrderType = orderType;
				}
				// Without an earlier initialize there is no listener, and the result is dropped.
				// An unpaid order leaves the product's ids as they were.
				if (mListener != null) {
					mListener.onActionBillingFinish(paid);
				}
			}
		});
	}

	/** Releases the screen's listener. */
	@Override
	public void finalize() {
		mListener = null;
	}
}

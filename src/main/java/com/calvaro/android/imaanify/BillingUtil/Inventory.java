package com.calvaro.android.imaanify.BillingUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the store reports owned whose signature verified, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/** The verified purchase of sku, or null where it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase p) {
		purchases.put(p.sku, p);
	}
}

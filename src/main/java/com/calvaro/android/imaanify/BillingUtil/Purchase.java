package com.calvaro.android.imaanify.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its item type and its signed JSON purchase data; sku is
 * the data's productId.
 */
public class Purchase {
	public String sku;
	String itemType;
	String originalJson;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}

package com.calvaro.android.imaanify.BillingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its item type, the signed JSON purchase data and its
 * signature; sku is the data's productId.
 */
public class Purchase {
	public String sku;
	String itemType;
	String originalJson;
	String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}

package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's billing service (the store app is not part of this project; it
 * is bound by action com.android.vending.billing.InAppBillingService.BIND in package
 * com.android.vending, so the app's manifest does not declare it). It answers unpaid: billing
 * API 3 is supported, it owns no items and refuses every buy request. Only a test's own call to
 * addOwnedItem makes it report an item owned.
 */
public class InAppBillingService extends Service {
	private final ArrayList<String> ownedSkus = new ArrayList<String>();
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	/** For tests only: the store reports sku as owned, with this purchase data and signature. */
	public void addOwnedItem(String sku, String purchaseData, String signature) {
		ownedSkus.add(sku);
		ownedData.add(purchaseData);
		ownedSignatures.add(signature);
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 ? 0 : 3;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// 4: the item is not available for purchase here
			Bundle refused = new Bundle();
			refused.putInt("RESPONSE_CODE", 4);
			return refused;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			boolean inapp = "inapp".equals(type);
			Bundle owned = new Bundle();
			owned.putInt("RESPONSE_CODE", 0);
			owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", inapp ? new ArrayList<String>(ownedSkus) : new ArrayList<String>());
			owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", inapp ? new ArrayList<String>(ownedData) : new ArrayList<String>());
			owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", inapp ? new ArrayList<String>(ownedSignatures) : new ArrayList<String>());
			return owned;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

/*
 * Drives the store's billing service through its lifecycle. startSetup binds the service, and its
 * ServiceConnection callback stores billingService and sets setupDone once the API 3 in-app check
 * passes; queryInventoryAsync and handleActivityResult refuse to run before that or after dispose.
 * queryInventoryAsync runs queryPurchases on a new thread, which pages through getPurchases into
 * an Inventory and posts the result back to the main thread. handleActivityResult turns the buy
 * activity's result into an IabResult and Purchase for purchaseListener and clears the async flag.
 * Both paths pass each purchase through verifyPurchase.
 */
package com.calvaro.android.imaanify.BillingUtil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API 3): binds it, reads the owned in-app items and
 * ends the buy flow that ActivityBilling starts. One async operation runs at a time (startAsync /
 * flagEndAsync), nothing runs before setup is done or after dispose, and a purchase counts only
 * if its signature verifies against the public key given to the constructor.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	/**
	 * Zero and positive codes are the store's own responses and negative ones are the helper's;
	 * getResponseDesc picks its lookup table by this sign.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Item types as the billing API names them, passed to isBillingSupported and getPurchases.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/**
	 * Each entry is "code:text"; getResponseDesc returns the first entry that starts with the code
	 * and a colon, so code 7 gives "7:Item Already Owned".
	 */
	private static final String[] RESPONSE_DESCS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
			+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
	private static final String[] HELPER_DESCS = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
			+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
			+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/-1009:Subscriptions not available/"
			+ "-1010:Invalid consumption attempt").split("/");

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Application context from the constructor, so the helper keeps no Activity alive while bound.
	 */
	public Context context;
	/**
	 * Set when the service connects and cleared on disconnect or dispose; queryPurchases copies it
	 * to a local for each page.
	 */
	public IInAppBillingService billingService;
	/**
	 * Set only after the in-app check succeeded; its value does not decide whether setup succeeds.
	 */
	public boolean subscriptionsSupported = false;

	// The buy flow in progress, set by ActivityBilling.startUpgrade before it launches the buy intent
	public int requestCode;
	public OnIabPurchaseFinishedListener purchaseListener;
	/**
	 * Becomes the itemType of the Purchase that handleActivityResult builds.
	 */
	public String purchasingItemType;

	/**
	 * True only after the API 3 in-app check returned OK; checkSetupDone throws until then.
	 */
	boolean setupDone = false;
	/**
	 * Once set, checkNotDisposed throws and pending callbacks drop their results.
	 */
	boolean disposed = false;
	/**
	 * Lets one operation run at a time; asyncOperation names it for the error in startAsync and
	 * for logDebug.
	 */
	boolean asyncInProgress = false;
	String asyncOperation = "";
	private final String signatureBase64;
	/**
	 * Kept so dispose can unbind; null when binding never took place.
	 */
	private ServiceConnection serviceConn;

	/**
	 * Does not bind; startSetup must be called before any query or purchase.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx.getApplicationContext();
		signatureBase64 = base64PublicKey;
	}

	/**
	 * Binds the store's billing service and reports whether it supports in-app billing API 3. Where
	 * no store is present, the listener gets BILLING_UNAVAILABLE at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		// A helper is set up once; a second call throws instead of binding again.
		if (setupDone) throw new IllegalStateException("IAB helper is already set up.");

		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A dispose between bindService and this callback leaves the listener uncalled.
				if (disposed) return;
				billingService = IInAppBillingService.Stub.asInterface(service);
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
				try {
					String packageName = context.getPackageName();
					// A non-OK answer is passed to the listener with setupDone still false.
					int response = billingService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error checking for billing v3 support.");
					} else {
						subscriptionsSupported = billingService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
						setupDone = true;
					}
				} catch (RemoteException e) {
					// setupDone stays false here too, so later operations throw in checkSetupDone.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
				}
				// Runs on the main thread, where ServiceConnection callbacks arrive.
				if (listener != null) listener.onIabSetupFinished(result);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the store package makes the intent explicit, which bindService requires from
		// Android 5.0 on.
		serviceIntent.setPackage("com.android.vending");
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
		// When bound, the listener hears from onServiceConnected instead; no matching service or a
		// refused bind falls through to the unavailable result.
		if (services != null && !services.isEmpty() && context.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE))
			return;

		// no store present
		serviceConn = null;
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	/** Unbinds the service; the helper can't be used afterwards. */
	public void dispose() {
		setupDone = false;
		// Unbinds before serviceConn is cleared below, since unbindService needs the same
		// connection object.
		if (serviceConn != null && context != null) context.unbindService(serviceConn);
		disposed = true;
		serviceConn = null;
		billingService = null;
		purchaseListener = null;
	}

	public void checkNotDisposed() {
		if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	public void checkSetupDone(String operation) {
		if (!setupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/**
	 * Throws rather than queue: a second operation fails until flagEndAsync clears the first,
	 * which handleActivityResult does for a buy flow.
	 */
	public void startAsync(String operation) {
		if (asyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation ("
					+ asyncOperation + ") is in progress.");
		asyncOperation = operation;
		asyncInProgress = true;
	}

	public void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/** Logs the async operation in progress (debug level). */
	public void logDebug() {
		Log.d(TAG, "async operation: " + asyncOperation);
	}

	/** The bundle's RESPONSE_CODE; a bundle without one means OK. */
	public int getResponseCodeFromBundle(Bundle b) {
		// Bundle.get returns the boxed value; the store may send an Integer or a Long, and a Long
		// 7 becomes the int 7.
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		if (o == null) return BILLING_RESPONSE_RESULT_OK;
		if (o instanceof Integer) return (Integer) o;
		if (o instanceof Long) return (int) ((Long) o).longValue();
		// Any other type escapes as a RuntimeException, which neither queryPurchases nor
		// handleActivityResult catches.
		throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
	}

	public static String getResponseDesc(int code) {
		for (String desc : (code < 0 ? HELPER_DESCS : RESPONSE_DESCS)) {
			// The colon keeps a code from matching a longer one: -100 matches no entry and falls
			// through to "-100:Unknown IAB Helper Error".
			if (desc.startsWith(code + ":")) return desc;
		}
		return code + ":Unknown" + (code < 0 ? " IAB Helper Error" : "");
	}

	/**
	 * Reads the owned in-app items on a worker thread and reports them on the main thread. The
	 * operation runs until the caller flags its end.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkNotDisposed();
		// Both checks come before startAsync, so a failed check does not leave the async flag set.
		checkSetupDone("queryInventory");
		startAsync("refresh inventory");
		// Bound to the main looper, so the listener runs on the main thread whatever thread called
		// this.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// disposed is read at delivery time; a failed result hands the listener
						// null instead of a partly filled inventory.
						if (!disposed && listener != null) listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
					}
				});
			}
		}).start();
	}

	/** Adds the owned in-app items whose signature verifies to inv. */
	IabResult queryPurchases(Inventory inv) {
		// Null asks for the first page; each page's INAPP_CONTINUATION_TOKEN asks for the next
		// until none is returned.
		String continueToken = null;
		try {
			do {
				// Read once per page, so a disconnect nulling the field between the check and the
				// call cannot cause a NullPointerException.
				IInAppBillingService service = billingService;
				if (service == null) return new IabResult(IABHELPER_UNKNOWN_ERROR, "Billing service disconnected.");
				Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCodeFromBundle(owned);
				// Items added from earlier pages stay in inv, but the failing result makes the
				// listener receive null.
				if (response != BILLING_RESPONSE_RESULT_OK) return new IabResult(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are parallel by index, so unequal sizes mean data and signatures
				// cannot be paired.
				if (dataList == null || signatureList == null || dataList.size() != signatureList.size())
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
				for (int i = 0; i < dataList.size(); i++) {
					// An unverified item is logged and skipped without failing the query; a
					// Purchase whose JSON fails to parse ends the whole refresh as BAD_RESPONSE.
					if (verifyPurchase(signatureBase64, dataList.get(i), signatureList.get(i)))
						inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i)));
					else
						Log.w(TAG, "Purchase signature verification FAILED, item not added.");
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Ends the buy flow whose requestCode this is and tells its purchaseListener how it went;
	 * returns false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Compared before the checks, so results for other request codes pass through even after
		// dispose.
		if (requestCode != this.requestCode) return false;
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			int response = getResponseCodeFromBundle(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Example: the user backs out, resultCode is RESULT_CANCELED and the listener gets
			// -1005 whatever RESPONSE_CODE says; RESULT_OK with response 7 gives result 7.
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				if (purchaseData == null || dataSignature == null) {
					result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
				} else {
					try {
						// Built before verification, so a failed signature still hands the parsed
						// purchase to the listener alongside IABHELPER_VERIFICATION_FAILED.
						purchase = new Purchase(purchasingItemType, purchaseData);
						if (verifyPurchase(signatureBase64, purchaseData, dataSignature))
							result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
						else
							result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.sku);
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		// purchase is non-null only when the returned data parsed, verified or not.
		if (purchaseListener != null) purchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** True only if signature is signedData's SHA1withRSA signature under the X.509 RSA key. */
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Empty or null inputs return false before any key is parsed.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// Hashes the bytes in the platform default charset, UTF-8 on Android.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}

/*
 * Runs the purchase of one premium in-app item. onCreate builds an IabHelper and starts setup. A
 * successful setup queries the inventory to fill premiumOwned. The upgrade button calls
 * startUpgrade, which launches the store's buy intent; its result comes back through
 * onActivityResult to the helper, which reports to mPurchaseListener. That listener sets
 * resultCode, which onDestroy uses both to mark premium in the preferences and as the activity
 * result.
 */
package com.calvaro.android.imaanify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.BillingUtil.IabHelper;
import com.calvaro.android.imaanify.BillingUtil.IabResult;
import com.calvaro.android.imaanify.BillingUtil.Inventory;
import com.calvaro.android.imaanify.BillingUtil.Purchase;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.utils.UtilsManager;

public class ActivityBilling extends ActivityBase {	
	Activity activity;
	IabHelper iabHelper;
	UtilsManager utils;
	PrefManager prefs;
	/**
	 * Set by the inventory listener: true only when the premium purchase exists and passes
	 * UtilsManager.isPurchaseValid.
	 */
	boolean premiumOwned;
	
	/**
	 * Starts as RESULT_CANCELED, so leaving without a purchase reports a cancel; only RESULT_OK
	 * makes onDestroy store premium.
	 */
	int resultCode = Activity.RESULT_CANCELED;
	
	TextView textUpgrade;
	/**
	 * Runs the helper's purchase flow here: it checks the helper's state, starts the async
	 * operation, requests a buy intent and launches it. Every failure path calls flagEndAsync before
	 * notifying the listener, so the helper can accept the next operation.
	 */
	void startUpgrade () {
		// Once onDestroy has disposed and nulled the helper, a late click does nothing.
		if (iabHelper == null) return;
		
		try {
			IabHelper helper = iabHelper;
			IabHelper.OnIabPurchaseFinishedListener listener = mPurchaseListener;
			String sku = "com.calvaro.android.imaanify.premium";
			String itemType = "inapp";
			// The request code is stored on the helper before launching, and onActivityResult
			// later hands the same code to handleActivityResult.
			int requestCode = 50001;
			
			// These checks run inside the outer try, so an IllegalStateException they raise
			// becomes the retry toast below.
			helper.checkNotDisposed();
			helper.checkSetupDone("launchPurchaseFlow");
			helper.startAsync("launchPurchaseFlow");
			
			if (itemType.equals("subs") && !helper.subscriptionsSupported) {
				IabResult result = new IabResult(-1009, "Subscriptions are not available.");
				helper.flagEndAsync();
				if (listener != null) listener.onIabPurchaseFinished(result, null);
			}
			else {
				try {
					new StringBuilder("Constructing buy intent for ").append(sku).append(", item type: ").append(itemType);
					helper.logDebug();
					// Asks the billing service for a buy intent using API version 3, this app's
					// package name, the sku, the item type and an empty payload string.
					Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, helper.context.getPackageName(), sku, itemType, "");
					int response = helper.getResponseCodeFromBundle(buyIntentBundle);
					// Any non-zero response code counts as failure; the async flag is ended before
					// the listener hears "Unable to buy item".
					if (response != 0) {
						new StringBuilder("Unable to buy item, Error response: ").append(IabHelper.getResponseDesc(response));
						helper.flagEndAsync();
						IabResult result = new IabResult(response, "Unable to buy item");
						if (listener != null) listener.onIabPurchaseFinished(result, null);
					}
					else {
						// The BUY_INTENT PendingIntent is started for result, so the store's
						// answer returns through onActivityResult with request code 50001.
						PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
						new StringBuilder("Launching buy intent for ").append(sku).append(". Request code: ").append(requestCode);
						helper.logDebug();
						// Listener, request code and item type go on the helper before the launch,
						// because the result arrives later in a separate callback.
						helper.requestCode = requestCode;
						helper.purchaseListener = listener;
						helper.purchasingItemType = itemType;
						startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					}
				}
				catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
					helper.flagEndAsync();
					IabResult result = new IabResult(-1004, "Failed to send intent.");
					if (listener != null) listener.onIabPurchaseFinished(result, null);
				}
				catch (RemoteException e) {
					e.printStackTrace();
					helper.flagEndAsync();
					IabResult result = new IabResult(-1001, "Remote exception while starting purchase flow");
					if (listener != null) listener.onIabPurchaseFinished(result, null);
				}
			}
		}
		catch (IllegalStateException e) {
			Toast.makeText(this, "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();		
		}
	}
	Button buttonUpgrade;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so the anonymous listeners can finish this activity.
		activity = this;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billing);
		// Must follow setContentView, since the views are looked up in the content that was just
		// set.
		ButterKnife.inject(this);
		
		getActionBar().setDisplayHomeAsUpEnabled( true );
		getActionBar().setHomeButtonEnabled( true );
		
		utils = new UtilsManager(this);
		
		prefs = PrefManager.getInstance();
		prefs.init(this.getApplicationContext());
		
		iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		// Setup is asynchronous; its outcome arrives in mSetupListener.
		iabHelper.startSetup(mSetupListener);
	}
	
	@Override
	public void onDestroy() {
		// Premium is persisted only when a listener has set RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			prefs.getSettings().setPremium(true);
		}
		
		super.onDestroy();
		
		if (iabHelper != null) {
			try {
				// An IllegalArgumentException from dispose is swallowed, and the helper is nulled
				// so every callback that checks for null returns early.
				iabHelper.dispose();
			}
			catch (IllegalArgumentException e) {
			}
			
			iabHelper = null;
		}
		
		setResult(resultCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		new StringBuilder("onActivityResult(").append(requestCode).append(",").append(responseCode).append(",").append(data);
		
		// If the helper is already gone, the result is dropped and the activity is not finished
		// here.
		if (iabHelper == null) return;
		
		// Pass on the activity result to the helper for handling
		if (!iabHelper.handleActivityResult(requestCode, responseCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, responseCode, data);
		}
		
		// Finishes whether or not the helper handled the result.
		finish();
	}
	
	private IabHelper.OnIabSetupFinishedListener mSetupListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			// On failure no inventory query is made, so premiumOwned stays false.
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				new StringBuilder("Problem setting up in-app billing: ").append(result);
				return;
			}
			else {
				if (iabHelper != null) {
					iabHelper.queryInventoryAsync(mInventoryListener);
					iabHelper.flagEndAsync();
				}
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)  {	
			if (iabHelper == null) return;			
			
			// Both branches end the helper's async flag so that a later startUpgrade can begin.
			if (result.isFailure()) {
				// handle error here
				new StringBuilder("Failed to query inventory: ").append(result);
				iabHelper.flagEndAsync();
			}
			else {
				Purchase premiumPurchase = inventory.getPurchase("com.calvaro.android.imaanify.premium");
				// Requires both a purchase record for the premium sku and a passing validity
				// check.
				premiumOwned = (premiumPurchase != null && UtilsManager.isPurchaseValid(premiumPurchase));
				        
				new StringBuilder("01 ").append(premiumOwned ? "Selected" : "NOT Selected");
				
				iabHelper.flagEndAsync();
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
			if (iabHelper == null) return;
			
			if (result.isFailure()) {
				new StringBuilder("Error purchasing: ").append(result);
				// Response 7 is treated as success: resultCode becomes RESULT_OK, and the dialog's
				// button finishes the activity.
				if (result.response == 7) {	// item already purchased, and failed because of it
					// Put up a dialog: thank you and exit activity.
					resultCode = Activity.RESULT_OK;

					AlertDialog.Builder alert = new AlertDialog.Builder(ActivityBilling.this);
		 			alert.setMessage(getString(R.string.dialogs_content_after_purchase));
		 			alert.setTitle(getString(R.string.dialogs_title_after_purchase));
		 			
		 			String strButton = getString(R.string.dialogs_button_ok);
		 
		 			alert.setNeutralButton(strButton, new DialogInterface.OnClickListener() {
		 				@Override
		 				public void onClick(DialogInterface dialog, int which) {
	 		            	activity.finish();
		 				}
		 			});
		 
			        alert.create().show();

		             // send the success response
			 		setResult(resultCode);
				}
				else {
					// Any other failure reports a cancel and closes at once.
					resultCode = Activity.RESULT_CANCELED;
					setResult(resultCode);
					
					activity.finish();
				}
			}
			else {
		        // A reported success whose purchase fails validation is handled like a cancel.
		        if (!UtilsManager.isPurchaseValid(purchase)) {
		            // send the error response
		           resultCode = Activity.RESULT_CANCELED;
		           setResult(resultCode);
		            
		           activity.finish();
		        }
		        else {
					// For a valid purchase, the async flag is ended, RESULT_OK is set, and the
					// thank-you dialog is shown before finish is called directly.
					iabHelper.flagEndAsync();

		        	// Put up a dialog: thank you and exit activity.
		        	resultCode = Activity.RESULT_OK;
		            setResult(resultCode);
		            
		            AlertDialog.Builder alert = new AlertDialog.Builder(ActivityBilling.this);
		 			alert.setMessage(getString(R.string.dialogs_content_after_purchase));
		 			alert.setTitle(getString(R.string.dialogs_title_after_purchase));
		 			
		 			String strButton = getString(R.string.dialogs_button_ok);
		 
		 			alert.setNeutralButton(strButton, new DialogInterface.OnClickListener() {
		 				@Override
		 				public void onClick(DialogInterface dialog, int which) {
	 		            	activity.finish();
		 				}
		 			});
		 
			        alert.create().show();
		            
		            activity.finish();
		        }
			}
		}
	};
}

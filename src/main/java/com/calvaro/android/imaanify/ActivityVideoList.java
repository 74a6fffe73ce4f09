/*
 * Shows one channel's video list in a FragmentVideoList and covers channels other than the first
 * with a locked overlay unless the user is premium. isPremium is set from three sources: saved
 * settings read in onResume, the billing inventory queried after setup starts in onCreate, and the
 * result of the billing activity that the locked button opens with request code 12. After each
 * source sets isPremium, updateLockedState is called to show or hide the overlay. onDestroy
 * disposes of the billing helper and sets it to null, and both async billing listeners test for
 * that null before using it.
 */
package com.calvaro.android.imaanify;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.BillingUtil.IabHelper;
import com.calvaro.android.imaanify.BillingUtil.IabResult;
import com.calvaro.android.imaanify.BillingUtil.Inventory;
import com.calvaro.android.imaanify.BillingUtil.Purchase;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.custom.VideoChannel;
import com.calvaro.android.imaanify.custom.VideoItemManager;
import com.calvaro.android.imaanify.fragments.FragmentVideoList;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.calvaro.android.imaanify.utils.UtilsManager;

public class ActivityVideoList extends ActivityBase {

    FragmentVideoList videoListFragment;
    LinearLayout lockedLayout;
    Button lockedButton;
    boolean isPremium = false;
    String channelId;
    private PrefManager prefManager4;
    UtilsManager utilsManager4;
    IabHelper billingHelper;

    /**
     * Runs when billing setup completes. On failure, or once the helper has been disposed of, it
     * only refreshes the overlay from the current isPremium. Otherwise it starts the inventory
     * query.
     */
    private IabHelper.OnIabSetupFinishedListener setupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public final void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
                new StringBuilder("Problem setting up in-app billing: ").append(result);
                updateLockedState();
                return;
            }
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) {
                updateLockedState();
                return;
            }
            // IAB is fully set up. Now, let's get an inventory of stuff we own.
            billingHelper.queryInventoryAsync(inventoryFinishedListener);
            billingHelper.flagEndAsync();
        }
    };

    /**
     * isPremium becomes true only when the premium product has a purchase and UtilsManager accepts
     * it as valid. A missing or rejected purchase sets it false, even if the saved settings said
     * premium.
     */
    IabHelper.QueryInventoryFinishedListener inventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null) {
                updateLockedState();
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                new StringBuilder("Failed to query inventory: ").append(result);
                billingHelper.flagEndAsync();
                updateLockedState();
                return;
            }

            // Check if item is purchased
            Purchase premiumPurchase = inventory.getPurchase("com.calvaro.android.imaanify.premium");
            boolean premiumPurchaseValid = premiumPurchase != null && utilsManager4.isPurchaseValid(premiumPurchase);
            isPremium = premiumPurchaseValid;

            new StringBuilder("01 ").append(isPremium ? "Selected" : "NOT Selected");

            billingHelper.flagEndAsync();
            updateLockedState();
        }
    };

    /**
     * A null, empty or first-playlist channel leaves the overlay as laid out. For any other
     * channel the overlay is hidden for premium users and shown for everyone else. The null checks
     * on lockedLayout skip the overlay if it has not been bound.
     */
    final void updateLockedState () {
        // The first channel is never locked
        if (channelId == null || channelId.isEmpty() || channelId.equals(AppConstants.playlistIds[0])) {
            // not restricted
        }
        else {
            if (isPremium) {
                if (lockedLayout != null)
                    lockedLayout.setVisibility(View.GONE);
            }
            else {
                if (lockedLayout != null)
                    lockedLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // 12 matches the request code the locked button passes, so results for other requests are
        // ignored. Any result other than RESULT_OK, including a cancel, clears isPremium.
        if (requestCode == 12) {
            new StringBuilder("request: ").append(requestCode).append(" result: ").append(responseCode);
            if (responseCode == RESULT_OK){
                // Billing is complete
                isPremium = true;
            }
            else {
                // Billing canceled
                isPremium = false;
            }
            updateLockedState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        // Injection has to follow setContentView so that the locked views exist. A missing view
        // throws here.
        ButterKnife.inject(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        Bundle extras = getIntent().getExtras();
        assert extras != null;
        channelId = extras.getString("com.calvaro.android.imaanify.CHANNEL_ID");
        if (channelId == null) {
            // Unable to load activity without a valid channel ID
            finish();
        }

        // initialize the billing utility
        utilsManager4 = new UtilsManager(this);
        billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup finishes asynchronously in setupFinishedListener, which then chains the inventory
        // query.
        billingHelper.startSetup(setupFinishedListener);

        // set the action bar title and icon
        ActionBar actionBar = getActionBar();
        VideoItemManager videoItemManager = VideoItemManager.getInstance();
        // The manager is initialised with the application context before the channel is looked up.
        videoItemManager.init(getApplicationContext());
        VideoChannel videoChannel = videoItemManager.getVideoChannel(channelId);
        // An unknown channel keeps the default action bar title and icon.
        if (videoChannel != null) {
            String title = getString(videoChannel.getTitleResourceId());
            actionBar.setTitle(title);
            Drawable icon = getResources().getDrawable(videoChannel.getIconResourceId());
            actionBar.setIcon(icon);
        }

        Bundle bundle = new Bundle();
        // The list fragment receives the channel id under the same extra key the activity was
        // started with.
        bundle.putString("com.calvaro.android.imaanify.CHANNEL_ID", channelId);
        videoListFragment = new FragmentVideoList();
        videoListFragment.setArguments(bundle);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_dynamic_content, videoListFragment);
        ft.commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose of the in-app billing service
        if (billingHelper != null) {
            try
            {
                // An IllegalArgumentException from dispose is swallowed so that the field below is
                // still cleared.
                billingHelper.dispose();
            }
            catch (IllegalArgumentException badArgumentExcept)
            {
                // Ignore this error...
            }
            billingHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // check for purchase if not already done previously
        if (!isPremium) {
            // Get saved settings
            prefManager4 = PrefManager.getInstance();
            prefManager4.init(getApplicationContext());
            if (prefManager4 != null) {
                isPremium = prefManager4.getSettings().isPremium();
                updateLockedState();
            }
        }
    }

}

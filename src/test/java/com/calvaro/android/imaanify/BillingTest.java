/*
 * Robolectric tests of the in-app billing path, from the main screen, video list and billing
 * activity down to IabHelper itself. registerStore makes the package manager resolve the store's
 * bind intent to a Robolectric-built InAppBillingService, so IabHelper can bind to it. Setup and
 * inventory results come back from a worker thread, so tests that wait on them call settle, which
 * idles the main looper until a condition holds. The premium flag lives in default shared
 * preferences under "key_premium": storePremium seeds it, premiumStored reads it, and each test
 * starts from TestState.reset. The last two tests drive IabHelper directly to check its state
 * rules and how it reads a purchase result.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.calvaro.android.imaanify.BillingUtil.IabHelper;
import com.calvaro.android.imaanify.BillingUtil.IabResult;
import com.calvaro.android.imaanify.BillingUtil.Purchase;
import com.calvaro.android.imaanify.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String PREMIUM = "com.calvaro.android.imaanify.premium";
    static final String KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    Context context;
    /**
     * Listener lambdas write here: slot 0 takes the last IabResult and slot 1 the last Purchase,
     * so a test can assert on what a callback reported after the call returns. JUnit makes a new
     * test instance per test method, so both slots start null in every test, and the first
     * assertNull in buyResultIsCheckedAgainstTheKey relies on that.
     */
    Object[] reported = new Object[2];

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Registers the stand-in store as the phone's store app would offer it. */
    static InAppBillingService registerStore() {
        // setupService creates the service and runs its creation, so the binder taken from its
        // onBind below is live.
        InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        // Both registrations are needed: the resolve info lets a query for the bind intent find
        // the service, and the binding mapping makes bindService hand back this service's binder.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), store.onBind(bind));
        return store;
    }

    /** Runs the main looper until done (results come back from a worker thread). */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of idle plus a 10 ms sleep, about three seconds, before the assertion
        // reports a timeout; the sleep gives the worker thread time to post its result to the main
        // looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    boolean premiumStored() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_premium", false);
    }

    void storePremium() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_premium", true).commit();
    }

    ActivityVideoList channel(int index) {
        // Opens the video list for playlistIds[index] through the extra the activity reads; setup
        // runs create, start and resume, so the locked layout has been decided by the time the
        // activity is returned.
        Intent intent = new Intent(context, ActivityVideoList.class).putExtra("com.calvaro.android.imaanify.CHANNEL_ID", AppConstants.playlistIds[index]);
        return Robolectric.buildActivity(ActivityVideoList.class, intent).setup().get();
    }

    @Test
    public void startChecksTheStoreAndRunsUnpaid() throws Exception {
        // an owned item whose signature the key does not verify counts for nothing
        registerStore().addOwnedItem(PREMIUM, "{\"productId\":\"" + PREMIUM + "\"}", "c2lnbmF0dXJl");
        storePremium(); // a stored premium that the store does not confirm is taken back
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The store's reply is asynchronous, so the test waits until the stored flag has been
        // cleared before checking the banner and the upgrade menu item.
        settle(() -> !premiumStored());
        assertEquals(View.VISIBLE, main.adView.getVisibility());
        assertEquals("Ad", main.adView.getText().toString());
        assertTrue(MainScreenTest.optionsMenu(main).findItem(R.id.action_upgrade).isVisible());

        // Channel index 1 is locked for an unpaid user, and its button must start ActivityBilling
        // for a result with request code 12.
        ActivityVideoList locked = channel(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, locked.lockedLayout.getVisibility());
        locked.lockedButton.performClick();
        ShadowActivity.IntentForResult started = shadowOf(locked).getNextStartedActivityForResult();
        assertEquals(ActivityBilling.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(12, started.requestCode);
    }

    @Test
    public void upgradeWithTheStandInIsRefused() {
        registerStore();
        ActivityController<ActivityBilling> controller = Robolectric.buildActivity(ActivityBilling.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityBilling billing = controller.get();
        // Tapping upgrade does not complete a purchase here: the activity finishes at once, and
        // after it is run to destroy its result is RESULT_CANCELED and no premium flag has been
        // stored.
        billing.buttonUpgrade.performClick();
        assertTrue(billing.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertFalse(premiumStored());
    }

    @Test
    public void withoutStoreSetupFailsAndAppRunsUnpaid() {
        // No store is registered in this test, so the listener runs before startSetup returns and
        // reported[0] can be read without settling; the failure carries response 3.
        new IabHelper(context, KEY).startSetup(result -> reported[0] = result);
        assertTrue(((IabResult) reported[0]).isFailure());
        assertEquals(3, ((IabResult) reported[0]).response);

        // The main screen still starts, showing the "Ad" banner, when billing cannot be set up.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ad", main.adView.getText().toString());
        assertEquals(View.VISIBLE, main.adView.getVisibility());
    }

    @Test
    public void storedPremiumHidesBannerAndUpgradeAndOpensChannels() {
        // The flag is stored before the activity starts, so the main screen reads it at creation:
        // no banner, no upgrade item, and channels 1 to 3 open with their lock layout gone.
        storePremium();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(View.GONE, main.adView.getVisibility());
        assertFalse(MainScreenTest.optionsMenu(main).findItem(R.id.action_upgrade).isVisible());
        for (int i = 1; i < 4; i++) assertEquals(View.GONE, channel(i).lockedLayout.getVisibility());
    }

    @Test
    public void helperStateRules() {
        IabHelper helper = new IabHelper(context, KEY);
        try {
            // queryInventoryAsync before startSetup must throw IllegalStateException.
            helper.queryInventoryAsync(null);
            fail("setup not done");
        } catch (IllegalStateException expected) {
        }
        // startAsync marks one named operation as running; a second call before flagEndAsync
        // throws, and after flagEndAsync a new one may start.
        helper.startAsync("first");
        try {
            helper.startAsync("second");
            fail("two operations at once");
        } catch (IllegalStateException expected) {
        }
        helper.flagEndAsync();
        helper.startAsync("second");
        // After dispose, checkNotDisposed throws, so later calls on the helper fail fast.
        helper.dispose();
        try {
            helper.checkNotDisposed();
            fail("disposed");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void buyResultIsCheckedAgainstTheKey() {
        registerStore();
        IabHelper helper = new IabHelper(context, KEY);
        // No listener is passed; idling lets the bind to the registered store finish.
        helper.startSetup(null);
        shadowOf(Looper.getMainLooper()).idle();
        // These fields are set by hand to the values a purchase flow leaves behind, so
        // handleActivityResult can be tested without launching a purchase screen.
        helper.requestCode = 50001;
        helper.purchasingItemType = "inapp";
        helper.purchaseListener = (result, purchase) -> { reported[0] = result; reported[1] = purchase; };

        // A request code other than 50001 is not handled: the call returns false and the listener
        // is not called.
        assertFalse(helper.handleActivityResult(7, Activity.RESULT_OK, new Intent()));
        assertNull(reported[0]);

        // The buy flow is marked as running, as launching a purchase would, before its result is
        // handed back.
        helper.startAsync("launchPurchaseFlow");
        Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PREMIUM + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // The result is handled and the listener gets response -1003 together with a Purchase
        // parsed from the data, whose sku comes from productId.
        assertTrue(helper.handleActivityResult(50001, Activity.RESULT_OK, bought));
        assertEquals(-1003, ((IabResult) reported[0]).response);
        assertEquals(PREMIUM, ((Purchase) reported[1]).sku);
        // startAsync not throwing shows that handleActivityResult ended the running operation,
        // even though the result failed.
        helper.startAsync("next"); // the buy flow has ended

        // A canceled result is handled too, reporting -1005 and no purchase.
        assertTrue(helper.handleActivityResult(50001, Activity.RESULT_CANCELED, new Intent()));
        assertEquals(-1005, ((IabResult) reported[0]).response);
        assertNull(reported[1]);
    }
}

/*
 * Main screen: a tabbed ViewPager of five pages, a navigation drawer listing those pages plus
 * settings and about, a banner ad, and in-app billing that decides whether the banner shows.
 * onCreate starts billing setup, binds views through ButterKnife, then builds the fragments list.
 * The pager adapter, the drawer and back handling all share that list. premiumUnlocked is set from
 * stored preferences on resume, from the inventory query callback, and from the billing activity's
 * result. Each of these then calls updateAds, which switches the banner and the upgrade menu item.
 * Settings is started for result so that a changed theme can recreate the activity on return.
 */
package com.calvaro.android.imaanify;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.calvaro.android.imaanify.BillingUtil.IabHelper;
import com.calvaro.android.imaanify.BillingUtil.IabHelper.OnIabSetupFinishedListener;
import com.calvaro.android.imaanify.BillingUtil.IabHelper.QueryInventoryFinishedListener;
import com.calvaro.android.imaanify.BillingUtil.IabResult;
import com.calvaro.android.imaanify.BillingUtil.Inventory;
import com.calvaro.android.imaanify.BillingUtil.Purchase;
import com.calvaro.android.imaanify.adapters.AdapterNavDrawer;
import com.calvaro.android.imaanify.custom.FragmentWithTitle;
import com.calvaro.android.imaanify.custom.PrefManager;
import com.calvaro.android.imaanify.fragments.FragmentFoodList;
import com.calvaro.android.imaanify.fragments.FragmentImageGrid;
import com.calvaro.android.imaanify.fragments.FragmentPrayerTime;
import com.calvaro.android.imaanify.fragments.FragmentVideoChannels;
import com.calvaro.android.imaanify.utils.AppConstants;
import com.calvaro.android.imaanify.utils.UtilsManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ActivityMain extends ActivityBase {
	// Global variables
	DrawerLayout drawerLayout;
	/**
	 * These view fields are filled by ActivityMain$$ViewInjector during ButterKnife.inject in
	 * onCreate and stay null before that. They must stay visible within the package for the
	 * injector to assign them.
	 */
	ListView drawerList;
	ViewPager viewPager;
	PagerSlidingTabStrip tabs;
	AdView adView;

	PrefManager prefManager3;
	UtilsManager utilsManager3;

	Context context;

	// Views
	private ActionBarDrawerToggle drawerToggle;

	// fragments
	ArrayList<FragmentWithTitle> fragments;
	/**
	 * The adapter reads the fragments list directly, so the list has to be filled before
	 * setAdapter is called.
	 */
	MainFragmentPagerAdapter pagerAdapter;

	// In-app billing
	boolean premiumUnlocked = false;
	/**
	 * Set to null in onDestroy; both billing listeners check for null to detect that the activity
	 * was torn down while a request was pending.
	 */
	IabHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on for as long as this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = getApplicationContext();
		utilsManager3 = new UtilsManager(context);
		prefManager3 = PrefManager.getInstance();
		prefManager3.init(getApplicationContext());

		// Setup runs asynchronously; its result arrives in setupFinishedListener, which goes on to
		// query the inventory.
		billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.startSetup(setupFinishedListener);

		setContentView(R.layout.activity_main);
		// Must come after setContentView, since the views it binds exist only once the layout is
		// inflated.
		ButterKnife.inject(this);

		viewPager.requestTransparentRegion(viewPager);

		// Initialize fragments
		fragments = new ArrayList<FragmentWithTitle>();
		// List order fixes page indices, which the drawer positions 0 to 4 reuse. Index 0 must
		// stay a FragmentPrayerTime because onBackPressed casts it to that type.
		fragments.add(new FragmentWithTitle(getString(AppConstants.menuLabelIds[0]), new FragmentPrayerTime()));
		fragments.add(new FragmentWithTitle(getString(AppConstants.menuLabelIds[1]), new FragCompass()));
		fragments.add(new FragmentWithTitle(getString(AppConstants.menuLabelIds[2]), new FragmentFoodList()));
		fragments.add(new FragmentWithTitle(getString(AppConstants.menuLabelIds[3]), new FragmentVideoChannels()));
		fragments.add(new FragmentWithTitle(getString(AppConstants.menuLabelIds[4]), new FragmentImageGrid()));

		pagerAdapter = new MainFragmentPagerAdapter(getFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabs.setViewPager(viewPager);

		tabs.setTabBackground(R.color.tab_indicator);
		tabs.setTextColorResource(R.color.text_dark);
		tabs.setTextSize(28);
		tabs.setIndicatorColorResource(R.color.text_dark);
		tabs.setIndicatorHeight(2);
		tabs.setAllCaps(true);
		tabs.setShouldExpand(true);

		// Initialize drawer menu
		ArrayList<String> menuList = new ArrayList<String>();
		// Drawer entries are the five page titles followed by menuLabelIds[5] and [6]. Positions 5
		// and 6 are therefore the settings and about items that DrawerItemClickListener handles.
		for (int i = 0; i < fragments.size(); i++) {
			menuList.add(fragments.get(i).getTitle());
		}
		menuList.add(getString(AppConstants.menuLabelIds[5]));
		menuList.add(getString(AppConstants.menuLabelIds[6]));

		AdapterNavDrawer drawerAdapter = new AdapterNavDrawer(getApplicationContext(), menuList, AppConstants.menuIconIds);

		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		// Drawer-list toggle
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_navigation_drawer, R.string.drawer_open, R.string.drawer_close);

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// Set the drawer toggle as the DrawerListener
		drawerLayout.setDrawerListener(drawerToggle);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Kept so setBillingItemVisible can change the upgrade item later. It stays null until
	 * onCreateOptionsMenu, so earlier updateAds calls change only the banner.
	 */
	private Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		// Applies a premium state that may have been decided before the menu existed.
		setBillingItemVisible(!premiumUnlocked);
		return true;
	}

	private void setBillingItemVisible(boolean visible) {
		if (menu == null) return;

		MenuItem billingItem = menu.findItem(R.id.action_upgrade);
		if (billingItem != null) {
			billingItem.setVisible(visible);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Done after the activity's state is restored so the toggle icon matches whether the
		// drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		boolean consumed = true;
		int menuItemId = item.getItemId();
		// The toggle consumes taps on the home icon. For any other item, each id is checked
		// separately, then super's result is returned.
		if (!drawerToggle.onOptionsItemSelected(item)) {
			if (menuItemId == R.id.action_upgrade) {
				// Request code 12 is matched by the billing branch of onActivityResult.
				startActivityForResult(new Intent(context, ActivityBilling.class), 12);
			}
			if (menuItemId == R.id.action_share) {
				try {
					View rootView = getWindow().getDecorView();
					rootView.setDrawingCacheEnabled(true);
					rootView.buildDrawingCache();

					Bitmap bitmap = rootView.getDrawingCache();
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
					// frame.top is the height above the visible frame. The crop starts below it:
					// with a display 1920 tall and frame.top 75, the bitmap is 1845 tall and
					// starts at y=75.
					int statusBarHeight = frame.top;
					bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);

					rootView.destroyDrawingCache();

					// Saves the cropped screenshot to the media store; the returned string is
					// parsed into the stream Uri that the share intent sends.
					String stringFilePath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.app_name), "Prayer Times");

					Intent intentShareFile = new Intent(Intent.ACTION_SEND);
					intentShareFile.setType("image/*");
					intentShareFile.putExtra(Intent.EXTRA_STREAM, Uri.parse(stringFilePath));

					intentShareFile.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
					intentShareFile.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_body));
					intentShareFile.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));

					startActivity(Intent.createChooser(intentShareFile, getString(R.string.share)));
				} catch (NullPointerException e) {
					// Any NullPointerException in capturing, saving or sharing, such as from a
					// null drawing cache, ends in this toast instead of a crash.
					Toast.makeText(context, R.string.share_error, Toast.LENGTH_LONG).show();
				}
			}
			if (menuItemId == R.id.action_settings) {
				startSettings();
			}
			if (menuItemId == R.id.action_about) {
				openAbout();
			}
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before the superclass tears down the activity.
		if (adView != null)
			adView.destroy();

		super.onDestroy();

		if (billingHelper != null) {
			try {
				billingHelper.dispose();
			} catch (IllegalArgumentException iex) {
				// dispose() can sometimes throw IllegalArgumentException
			}
			// Nulling the helper after dispose lets any pending billing callback see the disposal
			// and stop.
			billingHelper = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The drawer toggle must see configuration changes to stay in step with the action bar.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Preferences are checked again only while premium is still locked. Once true, this branch
		// is skipped for the rest of the activity's life unless a billing result sets it false.
		if (!premiumUnlocked) {
			// Check premium status
			prefManager3 = PrefManager.getInstance();
			prefManager3.init(getApplicationContext());
			if (prefManager3 != null) {
				premiumUnlocked = prefManager3.getSettings().isPremium();
				updateAds();
			}
		}
		if (adView != null) adView.resume();
		// Alarm scheduling runs on a new thread each time the activity resumes, keeping it off the
		// main thread.
		new Thread(new RunInBG()).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) adView.pause();
	}

	@Override
	public void onBackPressed() {
		// Back first steps one page left, for example from page 3 to page 2. Only on page 0 does
		// it close any visible prayer-time overlay before leaving. A NullPointerException there
		// falls back to the default back action.
		int currFragIndex = viewPager.getCurrentItem();
		if (currFragIndex > 0) {
			viewPager.setCurrentItem(currFragIndex - 1);
		} else {
			boolean consumed = false;
			try {
				FragmentPrayerTime prayerTimePage = (FragmentPrayerTime) fragments.get(0).getFragment();
				if (prayerTimePage.primaryOverlay != null && prayerTimePage.primaryOverlay.getVisibility() == View.VISIBLE) {
					consumed = true;
					prayerTimePage.hidePrimaryOverlay();
				}
				if (prayerTimePage.secondaryOverlay != null && prayerTimePage.secondaryOverlay.getVisibility() == View.VISIBLE) {
					consumed = true;
					prayerTimePage.hideSecondaryOverlay();
				}
				if (!consumed) {
					super.onBackPressed();
				}
			} catch (NullPointerException npex) {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11 is the request code used by startSettings.
		if (requestCode == 11) {
			// Settings
			// Check if theme has changed, if yes reload
			prefManager3 = PrefManager.getInstance();
			prefManager3.init(getApplicationContext());
			if (prefManager3.getSettings().isThemeModified()) {
				prefManager3.getSettings().loadData();
				int theme = prefManager3.getSettings().getTheme();
				UtilsManager.setAppTheme(this, theme);
				// The flag is cleared before recreate so the next return from settings does not
				// reload the theme again.
				prefManager3.getSettings().setThemeModified(false);
				recreate();
			}
		} else if (requestCode == 12) {
			// Billing
			new StringBuilder("request: ").append(requestCode).append(" result: ").append(resultCode);
			// RESULT_OK unlocks premium; any other result code, including a cancel, sets it to
			// false. updateAds then reapplies the state.
			if (resultCode == Activity.RESULT_OK) {
				premiumUnlocked = true;
			} else
				premiumUnlocked = false;
			updateAds();
		}
	}

	// =============================================================================================================================================
	// Purchases

	private OnIabSetupFinishedListener setupFinishedListener = new OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (result.isSuccess()) {
				// The helper may have been disposed while setup was running; in that case only the
				// ads are updated.
				if (billingHelper == null) {
					updateAds();
					return;
				}
				// The owned-items result is delivered to inventoryListener.
				billingHelper.queryInventoryAsync(inventoryListener);
				billingHelper.flagEndAsync();
			} else {
				new StringBuilder("Problem setting up in-app billing: ").append(result);
				updateAds();
				return;
			}
		}
	};

	QueryInventoryFinishedListener inventoryListener = new QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult iapResult, Inventory inventory) {
			// Have we been disposed of in the meantime? If so, quit.
			if (billingHelper == null) {
				updateAds();
				return;
			}

			// Is it a failure?
			if (iapResult.isFailure()) {
				new StringBuilder("Failed to query inventory: ").append(iapResult);
				billingHelper.flagEndAsync();
				updateAds();
				return;
			}

			// Premium counts only if this product's purchase is present and
			// utilsManager3.isPurchaseValid accepts it. The outcome is stored in settings so that
			// onResume can read it later.
			Purchase premiumPurchase = inventory.getPurchase("com.calvaro.android.imaanify.premium");
			premiumUnlocked = (premiumPurchase != null && utilsManager3.isPurchaseValid(premiumPurchase));

			new StringBuilder("01 ").append((premiumUnlocked) ? "Selected" : "NOT Selected");

			// We're done with the helper...
			billingHelper.flagEndAsync();

			if (prefManager3 != null)
				prefManager3.getSettings().setPremium(premiumUnlocked);

			updateAds();
		}
	};

	void startSettings() {
		Intent i = new Intent(context, ActivitySettings.class);
		startActivityForResult(i, 11);
	}

	void openAbout() {
		Intent i = new Intent(context, ActivityAbout.class);
		startActivity(i);
	}

	/**
	 * Shows or hides the banner and the upgrade item to match premiumUnlocked. If adView is null
	 * the NullPointerException is swallowed, so the menu item is left unchanged as well.
	 */
	void updateAds() {
		// Check if premium unlocked
		try {
			if (premiumUnlocked) {
				// Hide the banner
				adView.setVisibility(View.GONE);
				adView.pause();
				setBillingItemVisible(false);
			} else {
				// Display the banner
				// Load Google Ads Code
				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
						.addTestDevice("YOUR_TEST_DEVICE_ID").build();
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(adRequest);
				setBillingItemVisible(true);
			}
		} catch (NullPointerException e) {
			;
		}
	}


	// =============================================================================================================================================

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// With five pages, positions 0 to 4 switch pages, 5 opens settings and 6 opens about.
			// For example, position 6 equals fragCount + 1 and opens about.
			int fragCount = fragments.size();
			if (position < fragCount)
				viewPager.setCurrentItem(position);
			else if (position == fragCount) {
				startSettings();
			} else if (position == fragCount + 1) {
				openAbout();
			}
			// The tapped row is marked checked and the drawer closes whichever branch ran.
			drawerList.setItemChecked(position, true);
			drawerLayout.closeDrawer(drawerList);
		}
	}

	private class RunInBG implements Runnable {
		@Override
		public void run() {
			// Schedules the daily alarm from the application context.
			utilsManager3.scheduleDailyAlarm(context.getApplicationContext());
		}
	}

	class MainFragmentPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "Categories", "Home", "Top Paid", "Top Free", "Top Grossing", "Top New Paid", "Top New Free", "Trending" };

		public MainFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same fragment instances held in the fragments list rather than creating
			// new ones.
			return fragments.get(position).getFragment();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).getTitle();
		}

		@Override
		public float getPageWidth(int position) {
			// When the landscape resource flag is true, each page takes half the pager width, so
			// two pages show side by side.
			if (getResources().getBoolean(R.bool.landscape)) {
				return 0.5f;
			}
			return 1f;
		}
	}
}

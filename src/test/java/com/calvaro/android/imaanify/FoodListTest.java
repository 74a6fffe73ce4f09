/*
 * Robolectric tests of the food additives page, the third page of ActivityMain, and of
 * FoodItemManager, which loads the additive list from the app's assets. The page shows one card
 * per item in a CardListView and filters it through a SearchView. The filter publishes from a
 * background thread, so shownNames polls the adapter count while idling the main looper. The last
 * two tests use FoodItemManager alone for look-ups by position and number, and for what it holds
 * when the asset file cannot be read.
 */
package com.calvaro.android.imaanify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;

import com.calvaro.android.imaanify.custom.FoodItem;
import com.calvaro.android.imaanify.custom.FoodItemManager;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoodListTest {
    private ActivityMain activity;
    private SearchView search;
    private CardListView list;

    @Before
    public void setUp() {
        TestState.reset();
    }

    /** Opens page 3 of the main screen, the food additives. */
    private void openPage() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        search = (SearchView) activity.findViewById(R.id.food_search_view);
        list = (CardListView) activity.findViewById(R.id.card_list_view);
    }

    /** All texts of a view tree, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first: a TextView adds its text, a ViewGroup adds its children's texts in child
        // order, and any other view adds nothing, so a card's texts come out in layout order.
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Card titles shown once the filter (run on a background thread) has published. */
    private List<String> shownNames(int expectedCount) throws InterruptedException {
        ListAdapter adapter = list.getAdapter();
        // At most 200 rounds of 10 ms, about two seconds; unlike BillingTest.settle it does not
        // fail on timeout, and the caller's assertion on the names reports any mismatch.
        for (int i = 0; i < 200 && adapter.getCount() != expectedCount; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((Card) adapter.getItem(i)).getTitle());
        return names;
    }

    @Test
    public void listsEveryAdditiveWithNumberNameAndDescription() {
        openPage();
        FoodItemManager foods = FoodItemManager.getInstance();
        assertTrue(foods.getFoodItemCount() > 30);
        // One card per item: the adapter count must equal the manager's count.
        assertEquals(foods.getFoodItemCount(), list.getAdapter().getCount());
        for (int i = 0; i < foods.getFoodItemCount(); i++) {
            FoodItem food = foods.getFoodItem(i);
            // A card built with no view to reuse shows exactly number, name and description, in
            // that order.
            View card = list.getAdapter().getView(i, null, list);
            assertEquals(Arrays.asList(food.getNumber(), food.getName(), food.getDescription()), texts(card));
        }
    }

    @Test
    public void typingFiltersSubmitHidesKeyboardClearingShowsAll() throws InterruptedException {
        openPage();
        int all = list.getAdapter().getCount();

        // The filter ignores case: "GUM" finds the two gums, and "e10" finds additives by their
        // number.
        search.setQuery("GUM", false);
        assertEquals(Arrays.asList("Guar gum", "Xanthan gum"), shownNames(2));
        search.setQuery("e10", false);
        assertEquals(Arrays.asList("Curcumin", "Riboflavin", "Tartrazine"), shownNames(3));

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(search, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Submitting, the second argument being true, must hide the keyboard shown just before.
        search.setQuery("e10", true);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // An empty query brings every additive back.
        search.setQuery("", false);
        assertEquals(all, shownNames(all).size());
    }

    @Test
    public void managerFindsByPositionAndNumber() {
        FoodItemManager foods = FoodItemManager.getInstance();
        // The manager is a shared instance; init loads the list from this context's assets.
        foods.init(RuntimeEnvironment.getApplication());
        assertEquals("E100", foods.getFoodItem(0).getNumber());
        FoodItem gelatine = foods.getFoodItemByNumber("E441");
        assertEquals("Gelatine", gelatine.getName());
        assertEquals("haram", gelatine.getStatus());
        // An unknown number gives null rather than an exception.
        assertNull(foods.getFoodItemByNumber("E999"));
    }

    @Test
    public void missingFileLeavesAnEmptyList() {
        // a context whose assets lack data/enumbers.json
        Context noData = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        FoodItemManager foods = FoodItemManager.getInstance();
        foods.init(noData);
        assertEquals(0, foods.getFoodItemCount());
        // With an empty list, position 0 and any number both give null instead of throwing.
        assertNull(foods.getFoodItem(0));
        assertNull(foods.getFoodItemByNumber("E100"));
    }
}

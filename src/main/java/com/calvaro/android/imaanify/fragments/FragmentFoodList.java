/*
 * Shows every food item from the shared FoodItemManager as a card in a CardListView and narrows
 * the cards as the user types in a search field. onAttach fetches the manager and initialises it
 * with the application context. onCreateView injects the search field and registers this fragment
 * as its listener. onActivityCreated then builds one card per item and the adapter that
 * onQueryTextChange later filters.
 */
package com.calvaro.android.imaanify.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import butterknife.ButterKnife;

import com.calvaro.android.imaanify.R;
import com.calvaro.android.imaanify.adapters.CardArrayAdapterSearchable;
import com.calvaro.android.imaanify.cards.CardFoodItem;
import com.calvaro.android.imaanify.custom.FoodItemManager;
import com.calvaro.android.imaanify.utils.UtilsManager;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;

public class FragmentFoodList extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private Context context;
    private View rootView;

    SearchView searchView;
    /**
     * Last query handed to the filter; null stands for no filter, so empty text and null count as
     * equal.
     */
    String query;

    FoodItemManager foodItemManager;
    CardArrayAdapterSearchable adapter;
    UtilsManager utilsManager;


    public FragmentFoodList() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity.getApplicationContext();        // anything but an activity context

        // retrieve the list of foodItems as a static singleton
        foodItemManager = FoodItemManager.getInstance();
        foodItemManager.init(context);

        utilsManager = new UtilsManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_foodlist, container, false);
        // Fills searchView from the layout and throws if it is missing, so it must run before the
        // listener calls below.
        ButterKnife.inject(this, rootView);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Keeps the field expanded instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to searchView once its view hierarchy is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<Card> cards = new ArrayList<>();

        int size = foodItemManager.getFoodItemCount();

        // Card i takes its title, description and status from item i, and a header titled with
        // that item's number.
        for (int i=0; i<size; i++) {

            CardFoodItem card =  new CardFoodItem(context);

            card.setTitle(foodItemManager.getFoodItem(i).getName());
            card.description = foodItemManager.getFoodItem(i).getDescription();
            card.status = foodItemManager.getFoodItem(i).getStatus();

            //Create a CardHeader and add the Number
            CardHeader header = new CardHeader(context);
            header.setTitle(foodItemManager.getFoodItem(i).getNumber());

            card.addCardHeader(header);
            cards.add(card);
        }

        adapter = new CardArrayAdapterSearchable(context, cards);
        // getView returns the rootView inflated in onCreateView, which already exists when
        // onActivityCreated runs; the adapter is still created even when the list view is missing.
        CardListView listView = (CardListView) this.getView().findViewById(R.id.card_list_view);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }



    @Override
    public boolean onQueryTextSubmit(String query) {
        // hide keyboard upon enter key press
        utilsManager.hideKeyboard(context, searchView);

        // Returning true marks the submit as handled, so the SearchView takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // called when the search text has changed. Update the search filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

        // Don't do anything if the filter hasn't actually changed.
        if (query == null && newFilter == null) {
            return true;
        }
        // Example: with query "ap", typing "app" passes both checks and filters with "app";
        // erasing all text later gives newFilter null, so query becomes null and the filter
        // receives null.
        if (query != null && query.equals(newFilter)) {
            return true;
        }
        query = newFilter;

        adapter.getFilter().filter(query);     // filter Cards

        return true;
    }

    @Override
    public boolean onClose() {
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            // Clearing the text fires onQueryTextChange with empty text, which resets the filter;
            // returning true keeps SearchView from its own clear-and-collapse behaviour.
            searchView.setQuery(null, true);
        }

        return true;
    }

}

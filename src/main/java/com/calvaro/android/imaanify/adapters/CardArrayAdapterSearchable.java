/*
 * Filters cards by substring: getFilter's Filter scans the full list on Filter's background
 * thread, and publishResults swaps the matches into the list the adapter shows. The superclass
 * works on a copy of the cards, while allCards keeps the caller's list as the source every search
 * starts from.
 */
package com.calvaro.android.imaanify.adapters;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cards adapter with a filter: text keeps the cards whose number (header title) or name (card
 * title) contains it, ignoring case; empty or null text shows all cards again.
 */
public class CardArrayAdapterSearchable extends CardArrayAdapter implements Filterable {

    private final ArrayList<Card> allCards;
    private Filter filter;

    public CardArrayAdapterSearchable(Context context, ArrayList<Card> cards) {
        super(context, new ArrayList<Card>(cards));
        allCards = cards;
    }

    static boolean contains(String value, String text) {
        // Only value is lowercased here; text arrives already lowercased with the same
        // Locale.ROOT, which keeps case folding the same in every device locale. A null value
        // never matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Null becomes empty text, which matches every card with a non-null number or
                    // name.
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    ArrayList<Card> found = new ArrayList<Card>();
                    for (Card card : allCards) {
                        String number = card.getCardHeader() != null ? card.getCardHeader().getTitle() : null;
                        if (contains(number, text) || contains(card.getTitle(), text))
                            found.add(card);
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread; replaces the superclass's mCards with the matches
                    // before notifying the list.
                    mCards = (List<Card>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}

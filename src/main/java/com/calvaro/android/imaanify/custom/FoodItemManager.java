/*
 * Keeps one shared, lazily loaded list of food items parsed from a JSON array. On the first call
 * only, init() reads "enumbers.json" from the app's external files directory if a readable copy
 * exists there, and otherwise from the bundled assets under data/. The file is parsed with Gson.
 * The lookup methods read that list and return null, or 0 for the count, when it failed to load.
 */
package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages the foodlist data and their state.
 */
public class FoodItemManager {
	
	// Shared instance of the class to be used for singleton
	private static final FoodItemManager singleton = new FoodItemManager();
	
	Context context;

	// items containing food list
	ArrayList<FoodItem> mFoodItemList;
	FoodItem lastUsedFoodItem;

	boolean isLoaded = false;
	


	/**
	 * Get the shared instance of the FoodItemManager class.
	 * Singleton pattern.
	 */
	public static FoodItemManager getInstance() {
		return singleton;
	}

	/**
	 * Stores the application context and loads the food list once.
	 */
	public void init(Context context) {
		// The context is replaced on every init(), but the list is read only once.
		this.context = context.getApplicationContext();

		if (!isLoaded)
		{
			loadFoodList();
		}
	}

	private ArrayList<FoodItem> foodListFromJSON(String foodListJson) {
		Gson gson = new Gson();

		Type listType = new TypeToken<List<FoodItem>>() {}.getType();

		return gson.fromJson(foodListJson, listType);
	}

	private String stringFromFile(Context context, String fileName) throws IOException
	{
		File inFile = new File(context.getExternalFilesDir(null), fileName);


		BufferedReader reader ;

		StringBuilder stringBuilder = new StringBuilder();
		String line = null;

		// A readable external copy takes precedence over the bundled asset.
		if (inFile.exists() && inFile.canRead())
		{
			reader = new BufferedReader(new FileReader(inFile));
		}
		else
		{
			InputStream iStream = context.getAssets().open("data/" + fileName);
			reader = new BufferedReader(new InputStreamReader(iStream));
		}

		try {
			// readLine() drops line terminators, so the lines are concatenated directly.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} finally {
			// The finally block closes the reader even when reading throws.
			reader.close();
		}

		return stringBuilder.toString();
	}

	private ArrayList<FoodItem> foodListFromFile(Context context, String fileName) {
		ArrayList<FoodItem> foodArray = null;

		String foodListJson = "";

		try {

			foodListJson = stringFromFile(context, fileName);

			foodArray = foodListFromJSON(foodListJson);

		} catch (IOException e) {
		}

		return foodArray;
	}

	void loadFoodList()
	{
		// On IOException this list is null, but isLoaded is still set, so loading is not retried
		// and the lookups return null or 0.
		mFoodItemList = foodListFromFile(context, "enumbers.json");
		isLoaded = true;
	}

	private ArrayList<FoodItem> getFoodItemList()
	{
		return mFoodItemList;
	}

	public FoodItem getFoodItem(int position)
	{
		FoodItem foodItem = null;

		ArrayList<FoodItem> foodItemList = getFoodItemList();


		if (foodItemList != null)
		{
			// A position out of range throws IndexOutOfBoundsException from get().
			foodItem = foodItemList.get(position);

		}

		return foodItem;
	}

	public FoodItem getFoodItemByNumber(String foodNumber) {

		FoodItem foodItem = null;

		ArrayList<FoodItem> foodItemList = getFoodItemList();

		if (foodItemList != null)
		{
			// The loop does not stop at a match, so when numbers are duplicated the last matching
			// item is returned.
			for (FoodItem item : foodItemList) {
				if (item.getNumber().equals(foodNumber))
					foodItem = item;
			}

		}

		return  foodItem;

	}

	public int getFoodItemCount()
	{
		int foodItemCount = 0;

		ArrayList<FoodItem> foodItemList = getFoodItemList();

		if (foodItemList != null)
		{
			foodItemCount = foodItemList.size();
		}



		return  foodItemCount;
	}


}

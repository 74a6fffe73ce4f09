package com.calvaro.android.imaanify.custom;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Holds the photo URLs shown after the asset pictures on the pictures page, read once from the
 * JSON list in assets/data/panphotos.json.
 */
public class PanPhotoManager {

	// Shared instance of the class to be used for singleton
	private static final PanPhotoManager singleton = new PanPhotoManager();

	ArrayList<String> mPhotoURLList = new ArrayList<String>();

	boolean isLoaded = false;

	public static PanPhotoManager getInstance() {
		return singleton;
	}

	/**
	 * Loads the list on the first call only; a read error leaves it empty.
	 */
	public void init(Context context) {
		if (!isLoaded) {
			try {
				Reader reader = new InputStreamReader(context.getAssets().open("data/panphotos.json"), "UTF-8");
				mPhotoURLList = new Gson().fromJson(reader, new TypeToken<ArrayList<String>>() {}.getType());
				reader.close();
			} catch (IOException e) {
				// the list stays empty
			}
			isLoaded = true;
		}
	}

	public ArrayList<String> getPhotoURLList() {
		return mPhotoURLList;
	}
}

/*
 * Holds shared static values: the image file extensions that picture listing accepts (lower case,
 * matched against lower-cased extensions), playlist id strings, parallel arrays of resource ids
 * for home-screen buttons and menu entries, an update interval and an asset image count.
 */
package com.calvaro.android.imaanify.utils;

import com.calvaro.android.imaanify.R;

import java.util.Arrays;
import java.util.List;

public class AppConstants {

	// Common image file extensions
	public final static List<String> imageExtensions = Arrays.asList(
			"jpg", "jpeg", "png");

	public final static String[] playlistIds = {
		"UUV7aA2UxRf3SHyxRoeYb9TQ", "UUNdUFOtzSx3FS71pHkQLxhQ", "UUlUa7-iHJNKEM2e_zWYSPQg", "UUX4kkW2kc-x_3EbbkxhZZLw"
	};

	// Home Screen buttons
	public final static int[] iconDrawableIds = {R.drawable.main_button_pic_quran,
			R.drawable.main_button_pic_hadith, R.drawable.main_button_pic_muhaddithoon,
			R.drawable.main_button_pic_lectures,};
	/**
	 * Index-aligned with iconDrawableIds, so entry i of each array describes the same home button;
	 * both hold four entries and must stay the same length.
	 */
	public final static int[] labelStringIds = {
		R.string.label_quran,
		R.string.label_hadith,
		R.string.label_scholars,
		R.string.label_lectures,};

	/**
	 * Boxed Long, counted in days.
	 */
	public final static Long updateIntervalDays = 5L;
	
	// Menu labels
	public final static int[] menuLabelIds = {
		R.string.menu_do_disclaimer,
		R.string.menu_do_select_location,
		R.string.menu_do_reset_alarms,
		R.string.menu_do_hour_24_toggle,
		R.string.menu_do_theme_switch,
		R.string.menu_do_change_pic,
		R.string.menu_do_show_about
	};

	/**
	 * Index-aligned with menuLabelIds: seven icons for seven labels, in the same order.
	 */
	public static final int[] menuIconIds = {
		R.drawable.ic_warning_24,
		R.drawable.ic_location_24,
		R.drawable.ic_restore_24,
		R.drawable.ic_access_time_24,
		R.drawable.ic_color_lens_24,
		R.drawable.ic_photo_library_24,
		R.drawable.ic_info_24
	};

	/**
	 * Not final, so code can reassign this count at runtime, unlike the other values here.
	 */
	public static int assetImageCount = 12;
}

package com.calvaro.android.imaanify.custom;

/**
 * One food additive of assets/data/enumbers.json. Gson fills these fields by their JSON names.
 * status is "halal", "haram" or "doubtful".
 */
public class FoodItem {

	String number;
	String name;
	String description;
	String status;

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getStatus() {
		return status;
	}
}

/*
 * Plain data holder with a getter and setter per field and no validation; Gson reads and writes
 * the private fields directly, so the field names are the keys of the stored JSON.
 */
package com.calvaro.android.imaanify.custom;

/**
 * A place: a country (type 0) or a city (type 1) from the bundled database, or a fix from GPS.
 * Gson stores it inside PrefManager.UserLocation.
 */
public class GeoLocation {
	/**
	 * Defaults to 0, the country value, when never set.
	 */
	private int type;
	private String countrycode, regioncode, name, countryName, timezone;
	/**
	 * Default to 0.0 when never set or absent from the stored JSON.
	 */
	private double latitude, longitude;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCountrycode() {
		return countrycode;
	}

	public void setCountrycode(String countrycode) {
		this.countrycode = countrycode;
	}

	public String getRegioncode() {
		return regioncode;
	}

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
}

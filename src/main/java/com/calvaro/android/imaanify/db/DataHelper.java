/*
 * Gives read-only lookups of countries and cities from a SQLite file shipped in the app's assets
 * as maxmind.sqlite. The constructor calls openDatabase. That method copies the asset into the
 * app's files directory when no readable copy is there or the helper has set needsCopy, then opens
 * the copy read-only and keeps the handle in database. getCountries, getCitiesByCountry and
 * searchCitiesLike all query that handle and turn each row into a GeoLocation, so openDatabase
 * must have finished before any search runs.
 */
package com.calvaro.android.imaanify.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvaro.android.imaanify.custom.GeoLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DataHelper {
    /**
     * Queries pick columns by array position: cityColumns[0] is the country code, [1] the region,
     * [2] the city name, [3] and [4] latitude and longitude. Reordering an array changes every
     * query built from it.
     */
    private final String[] countryColumns = new String[]{"code", "name"};
    private final String[] cityColumns = new String[]{"country", "region", "city", "latitude", "longitude"};
    public final String[] timezoneColumns = new String[]{"country", "region", "timezone"};
    /**
     * Table names by index: 0 is countries, 1 is cities, 2 is timezone.
     */
    public final String[] tableNames = new String[]{"countries", "cities", "timezone"};
    private Context context;
    public OpenHelper openHelper;
    /**
     * Read-only handle that openDatabase assigns and also stores in openHelper.database; it is
     * null until openDatabase completes.
     */
    public SQLiteDatabase database;

    /**
     * The database opens at once, so a failed asset copy surfaces here as an Error.
     */
    public DataHelper(Context context) {
        this.context = context;
        openDatabase();
    }

    /**
     * Finds cities whose name contains term. Each city is joined to its country for the country
     * name, and to a timezone row of the same country whose region equals the city's region or is
     * null or empty. A city matching both a regional row and a country-wide timezone row therefore
     * comes back once for each. For example, "par" selects "Paris", since SQLite's LIKE ignores
     * ASCII case. The term is bound as a parameter, but a % or _ inside it still acts as a LIKE
     * wildcard.
     */
    private ArrayList<GeoLocation> searchCitiesLike(String term) {
        ArrayList<GeoLocation> arrayList = new ArrayList<GeoLocation>();
        String sql = "SELECT  a." + cityColumns[0] + ", a." + cityColumns[1] + ", a." + cityColumns[2] + ", a." + cityColumns[3] + ", a." + cityColumns[4] + ", b." + countryColumns[1] + " AS CountryName, c." + timezoneColumns[2] + " FROM " + this.tableNames[1] + " AS a, " + this.tableNames[0] + " AS b, " + this.tableNames[2] + " AS c WHERE a." + cityColumns[0] + "=b." + countryColumns[0] + " AND (a." + cityColumns[0] + "=c." + timezoneColumns[0] + " AND ( c." + timezoneColumns[1] + "=a." + cityColumns[1] + " OR c." + timezoneColumns[1] + " is null OR c." + timezoneColumns[1] + "='' ))  AND a." + cityColumns[2] + " LIKE ('%' || ? || '%')";
        Cursor cursor = this.database.rawQuery(sql, new String[]{term});
        // Column indexes are looked up once by name and reused for every row; the joined country
        // name is read through its alias CountryName.
        int countryCodeIndex = cursor.getColumnIndex(cityColumns[0]);
        int regionIndex = cursor.getColumnIndex(cityColumns[1]);
        int cityNameIndex = cursor.getColumnIndex(cityColumns[2]);
        int latitudeIndex = cursor.getColumnIndex(cityColumns[3]);
        int longitudeIndex = cursor.getColumnIndex(cityColumns[4]);
        int countryNameIndex = cursor.getColumnIndex("CountryName");
        int timezoneIndex = cursor.getColumnIndex(timezoneColumns[2]);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GeoLocation geoLocation = new GeoLocation();
                // Cities are tagged type 1, as in getCitiesByCountry, while getCountries uses 0.
                geoLocation.setType(1);
                geoLocation.setCountrycode(cursor.getString(countryCodeIndex));
                geoLocation.setRegioncode(cursor.getString(regionIndex));
                geoLocation.setName(cursor.getString(cityNameIndex));
                geoLocation.setLatitude(cursor.getDouble(latitudeIndex));
                geoLocation.setLongitude(cursor.getDouble(longitudeIndex));
                geoLocation.setCountryName(cursor.getString(countryNameIndex));
                geoLocation.setTimezone(cursor.getString(timezoneIndex));
                arrayList.add(geoLocation);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before returning; the GeoLocations already hold the values read
        // from it.
        if (!(cursor == null || cursor.isClosed())) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Searches the whole trimmed phrase first. Only when that finds nothing and the phrase has
     * several words is each word of 4 or more characters searched on its own. For example, "New
     * York City" with no hit searches "York" and "City" but skips "New". A city matching two words
     * appears twice. phrase must not be null.
     */
    public final ArrayList<GeoLocation> searchLocations(String phrase) {
        ArrayList<GeoLocation> arrayList;
        // Trimming makes " Paris " and "Paris" search alike. A phrase that trims to empty builds
        // the pattern '%%', which matches every city with a non-null name.
        String trimmed = phrase.trim();
        arrayList = searchCitiesLike(trimmed);
        if (arrayList.isEmpty()) {
            // Splits on runs of whitespace. Because the phrase was trimmed first, no empty leading
            // word appears.
            String[] words = trimmed.split("\\s+");
            if (words.length > 1) {
                for (String word : words) {
                    if (word.length() >= 4) {
                        arrayList.addAll(searchCitiesLike(word));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * countryCode is the country code to filter on. countryName is copied onto every result as the
     * country name, because this query does not join the countries table. Timezone is left unset.
     * Results are sorted by city name, ascending.
     */
    public final ArrayList<GeoLocation> getCitiesByCountry(String countryCode, String countryName) {
        ArrayList<GeoLocation> arrayList = new ArrayList();
        // Null columns select every column of cities, the country code is bound to the WHERE
        // placeholder, and ordering on cityColumns[2] sorts by city name.
        Cursor cursor = this.database.query(this.tableNames[1], null, this.cityColumns[0] + "=?", new String[]{countryCode}, null, null, this.cityColumns[2] + " asc");
        int countryCodeIndex = cursor.getColumnIndex(this.cityColumns[0]);
        int regionIndex = cursor.getColumnIndex(this.cityColumns[1]);
        int cityNameIndex = cursor.getColumnIndex(this.cityColumns[2]);
        int latitudeIndex = cursor.getColumnIndex(this.cityColumns[3]);
        int longitudeIndex = cursor.getColumnIndex(this.cityColumns[4]);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setType(1);
                geoLocation.setCountryName(countryName);
                geoLocation.setCountrycode(cursor.getString(countryCodeIndex));
                geoLocation.setRegioncode(cursor.getString(regionIndex));
                geoLocation.setName(cursor.getString(cityNameIndex));
                geoLocation.setLatitude(cursor.getDouble(latitudeIndex));
                geoLocation.setLongitude(cursor.getDouble(longitudeIndex));
                arrayList.add(geoLocation);
            } while (cursor.moveToNext());
        }
        if (!(cursor == null || cursor.isClosed())) {
            cursor.close();
        }
        return arrayList;
    }

    /**
     * Returns false when openDatabase never assigned a handle, otherwise whether that handle is
     * still open.
     */
    public final boolean isDatabaseOpen() {
        return this.database != null ? this.database.isOpen() : false;
    }

    /**
     * A new OpenHelper is made on every call, so needsCopy starts false and only this helper's
     * version check can set it.
     */
    public final void openDatabase() {
        this.openHelper = new OpenHelper(this.context);
        if (openHelper.databaseExists()) {
            // Opening through the helper runs SQLiteOpenHelper's version check, which may call
            // onUpgrade and set needsCopy before the test below.
            openHelper.getWritableDatabase();
        }
        // Copy the bundled database from the assets when it is missing or outdated
        if (!openHelper.databaseExists() || openHelper.needsCopy) {
            if (openHelper.needsCopy) {
                openHelper.needsCopy = false;
            }
            openHelper.getReadableDatabase();
            try {
                InputStream assetStream = openHelper.context.getAssets().open("maxmind.sqlite");
                String dbFilePath = openHelper.dbPath + "maxmind.sqlite";
                File dbFile = new File(dbFilePath);
                if (!dbFile.exists()) {
                    dbFile.createNewFile();
                }
                // Append is false, so an existing outdated file is truncated and completely
                // rewritten rather than extended.
                OutputStream fileOutputStream = new FileOutputStream(dbFile, false);
                // Copies in 1024-byte chunks until read returns -1 at end of stream; a return of 0
                // also ends the loop.
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = assetStream.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                assetStream.close();
            } catch (IOException e) {
                // The IOException becomes an unchecked Error, so the read-only open below is not
                // reached after a failed copy.
                throw new Error("Error copying database");
            }
        }
        // Opened read-only, so every query in this class reads from the copied file in the
        // files directory.
        openHelper.database = SQLiteDatabase.openDatabase(openHelper.dbPath + "maxmind.sqlite", null, SQLiteDatabase.OPEN_READONLY);
        // Both fields share one handle, so OpenHelper.close also closes the handle these queries
        // use.
        this.database = openHelper.database;
    }

    /**
     * Lists every country sorted by name ascending. name and countryName both hold the country
     * name, type is 0, and coordinates and timezone stay unset.
     */
    public final ArrayList<GeoLocation> getCountries() {
        ArrayList<GeoLocation> arrayList = new ArrayList<GeoLocation>();
        Cursor cursor = this.database.query(this.tableNames[0], null, null, null, null, null, this.countryColumns[1] + " asc");
        int countryCodeIndex = cursor.getColumnIndex(this.countryColumns[0]);
        int countryNameIndex = cursor.getColumnIndex(this.countryColumns[1]);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setType(0);
                geoLocation.setCountrycode(cursor.getString(countryCodeIndex));
                geoLocation.setCountryName(cursor.getString(countryNameIndex));
                geoLocation.setName(cursor.getString(countryNameIndex));
                arrayList.add(geoLocation);
            } while (cursor.moveToNext());
        }
        if (!(cursor == null || cursor.isClosed())) {
            cursor.close();
        }
        return arrayList;
    }
}

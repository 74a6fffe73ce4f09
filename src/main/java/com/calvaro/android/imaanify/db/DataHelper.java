package com.calvaro.android.imaanify.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calvaro.android.imaanify.custom.GeoLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Reads the city, country and timezone tables from the bundled database file. The constructor
 * opens it, so every query method assumes `database` is already set.
 */
public class DataHelper {
    private final String[] countryColumns = new String[]{"code", "name"};
    private final String[] cityColumns = new String[]{"country", "region", "city", "latitude", "longitude"};
    public final String[] timezoneColumns = new String[]{"country", "region", "timezone"};
    public final String[] tableNames = new String[]{"countries", "cities", "timezone"};
    private Context context;
    public OpenHelper openHelper;
    public SQLiteDatabase database;

    public DataHelper(Context context) {
        this.context = context;
        openDatabase();
    }

    /**
     * Joins each city to its country by code. It also joins to a timezone row for the same country
     * whose region equals the city's region or is null or empty. A city can therefore come back
     * once per matching timezone row. The term is bound as a parameter and wrapped in '%' on both
     * sides, so it matches anywhere in the city name. An empty term matches every city, and '%' or
     * '_' typed by the user act as wildcards.
     */
    private ArrayList<GeoLocation> searchCitiesLike(String str) {
        ArrayList<GeoLocation> arrayList = new ArrayList<GeoLocation>();
        String sql = "SELECT  a." + cityColumns[0] + ", a." + cityColumns[1] + ", a." + cityColumns[2] + ", a." + cityColumns[3] + ", a." + cityColumns[4] + ", b." + countryColumns[1] + " AS CountryName, c." + timezoneColumns[2] + " FROM " + this.tableNames[1] + " AS a, " + this.tableNames[0] + " AS b, " + this.tableNames[2] + " AS c WHERE a." + cityColumns[0] + "=b." + countryColumns[0] + " AND (a." + cityColumns[0] + "=c." + timezoneColumns[0] + " AND ( c." + timezoneColumns[1] + "=a." + cityColumns[1] + " OR c." + timezoneColumns[1] + " is null OR c." + timezoneColumns[1] + "='' ))  AND a." + cityColumns[2] + " LIKE ('%' || ? || '%')";
        Cursor rawQuery = this.database.rawQuery(sql, new String[]{str});
        int columnIndex = rawQuery.getColumnIndex(cityColumns[0]);
        int columnIndex2 = rawQuery.getColumnIndex(cityColumns[1]);
        int columnIndex3 = rawQuery.getColumnIndex(cityColumns[2]);
        int columnIndex4 = rawQuery.getColumnIndex(cityColumns[3]);
        int columnIndex5 = rawQuery.getColumnIndex(cityColumns[4]);
        int columnIndex6 = rawQuery.getColumnIndex("CountryName");
        int columnIndex7 = rawQuery.getColumnIndex(timezoneColumns[2]);
        // An empty result makes moveToFirst false, and the method returns an empty list.
        if (rawQuery != null && rawQuery.moveToFirst()) {
            do {
                GeoLocation geoLocation = new GeoLocation();
                // Type 1 marks a city entry; getCountries uses 0 for countries.
                geoLocation.setType(1);
                geoLocation.setCountrycode(rawQuery.getString(columnIndex));
                geoLocation.setRegioncode(rawQuery.getString(columnIndex2));
                geoLocation.setName(rawQuery.getString(columnIndex3));
                geoLocation.setLatitude(rawQuery.getDouble(columnIndex4));
                geoLocation.setLongitude(rawQuery.getDouble(columnIndex5));
                geoLocation.setCountryName(rawQuery.getString(columnIndex6));
                geoLocation.setTimezone(rawQuery.getString(columnIndex7));
                arrayList.add(geoLocation);
            } while (rawQuery.moveToNext());
        }
        if (!(rawQuery == null || rawQuery.isClosed())) {
            rawQuery.close();
        }
        return arrayList;
    }

    /**
     * Searches the whole trimmed phrase first. Only when that finds nothing and the phrase has
     * several words is each word of 4 or more characters searched on its own. For example, "New
     * York City" with no hit searches "York" and "City" but skips "New". A city matching two words
     * appears twice. str must not be null.
     */
    public final ArrayList<GeoLocation> searchLocations(String str) {
        ArrayList<GeoLocation> arrayList = new ArrayList();
        String trim = str.trim();
        arrayList = searchCitiesLike(trim);
        if (arrayList.isEmpty()) {
            String[] split = trim.split("\\s+");
            if (split.length > 1) {
                for (String str2 : split) {
                    if (str2.length() >= 4) {
                        arrayList.addAll(searchCitiesLike(str2));
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * str is the country code to filter on. str2 is copied onto every result as the country name,
     * because this query does not join the countries table. Timezone is left unset. Results are
     * sorted by city name, ascending.
     */
    public final ArrayList<GeoLocation> getCitiesByCountry(String str, String str2) {
        ArrayList<GeoLocation> arrayList = new ArrayList();
        Cursor query = this.database.query(this.tableNames[1], null, this.cityColumns[0] + "=?", new String[]{str}, null, null, this.cityColumns[2] + " asc");
        int columnIndex = query.getColumnIndex(this.cityColumns[0]);
        int columnIndex2 = query.getColumnIndex(this.cityColumns[1]);
        int columnIndex3 = query.getColumnIndex(this.cityColumns[2]);
        int columnIndex4 = query.getColumnIndex(this.cityColumns[3]);
        int columnIndex5 = query.getColumnIndex(this.cityColumns[4]);

        if (query != null && query.moveToFirst()) {
            do {
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setType(1);
                geoLocation.setCountryName(str2);
                geoLocation.setCountrycode(query.getString(columnIndex));
                geoLocation.setRegioncode(query.getString(columnIndex2));
                geoLocation.setName(query.getString(columnIndex3));
                geoLocation.setLatitude(query.getDouble(columnIndex4));
                geoLocation.setLongitude(query.getDouble(columnIndex5));
                arrayList.add(geoLocation);
            } while (query.moveToNext());
        }
        if (!(query == null || query.isClosed())) {
            query.close();
        }
        return arrayList;
    }

    /**
     * Returns false when the database was never opened.
     */
    public final boolean isDatabaseOpen() {
        return this.database != null ? this.database.isOpen() : false;
    }

    /**
     * getWritableDatabase on an existing file lets SQLiteOpenHelper call onUpgrade, which is the
     * only place needsCopy is set. It must run before the check below.
     */
    public final void openDatabase() {
        this.openHelper = new OpenHelper(this.context);
        OpenHelper openHelper = this.openHelper;
        if (openHelper.databaseExists()) {
            openHelper.getWritableDatabase();
        }
        // Copy the bundled database from the assets when it is missing or outdated
        if (!openHelper.databaseExists() || openHelper.needsCopy) {
            // The flag is cleared so one upgrade triggers one copy.
            if (openHelper.needsCopy) {
                openHelper.needsCopy = false;
            }
            openHelper.getReadableDatabase();
            try {
                InputStream open = openHelper.context.getAssets().open("maxmind.sqlite");
                String str = openHelper.dbPath + "maxmind.sqlite";
                File file2 = new File(str);
                if (!file2.exists()) {
                    file2.createNewFile();
                }
                // Append is false, so an existing file is overwritten in full. The copy runs in
                // 1024-byte chunks until read returns -1.
                OutputStream fileOutputStream = new FileOutputStream(file2, false);
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = open.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                open.close();
            } catch (IOException e2) {
                throw new Error("Error copying database");
            }
        }
        try {
            OpenHelper openHelper2 = this.openHelper;
            // Opened read-only, so every query in this class reads from the copied file in the
            // files directory.
            openHelper2.database = SQLiteDatabase.openDatabase(openHelper2.dbPath + "maxmind.sqlite", null, SQLiteDatabase.OPEN_READONLY);
            this.database = openHelper2.database;
        } catch (SQLException e4) {
            throw e4;
        }
    }

    /**
     * Countries are sorted by name. The name is also set as the display name, so countries and
     * cities can be shown through getName alike.
     */
    public final ArrayList<GeoLocation> getCountries() {
        ArrayList<GeoLocation> arrayList = new ArrayList<GeoLocation>();
        Cursor query = this.database.query(this.tableNames[0], null, null, null, null, null, this.countryColumns[1] + " asc");
        int columnIndex = query.getColumnIndex(this.countryColumns[0]);
        int columnIndex2 = query.getColumnIndex(this.countryColumns[1]);
        if (query != null && query.moveToFirst()) {
            do {
                GeoLocation geoLocation = new GeoLocation();
                geoLocation.setType(0);
                geoLocation.setCountrycode(query.getString(columnIndex));
                geoLocation.setCountryName(query.getString(columnIndex2));
                geoLocation.setName(query.getString(columnIndex2));
                arrayList.add(geoLocation);
            } while (query.moveToNext());
        }
        if (!(query == null || query.isClosed())) {
            query.close();
        }
        return arrayList;
    }
}

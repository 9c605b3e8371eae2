/*
 * Represents one row of the names table: a name stored for a grid cell given by integer latitude
 * and longitude cell numbers. A new entry stamps the current time and the default locale's
 * language, and the Cursor constructor rebuilds one from a row read with CacheColumns.PROJECTION.
 * toContentValues leaves out _id, so the database assigns it on insert and an update keeps it.
 * Equality uses only the two cells and the name, which lets GeocoderCache spot an unchanged name
 * whatever the timestamp or row id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Locale;

import tiny.lib.misc.utils.StringUtils;

final class CacheEntry {
    public CacheEntry(int latCell, int lonCell, String name) {
        this.latCell = latCell;
        this.lonCell = lonCell;
        updatedAt = System.currentTimeMillis();
        locale = Locale.getDefault().getLanguage();
        this.name = name;
    }

    public CacheEntry(Cursor c) {
        rowId = c.getLong(c.getColumnIndex("_id"));
        latCell = c.getInt(c.getColumnIndex("lat"));
        lonCell = c.getInt(c.getColumnIndex("lon"));
        updatedAt = c.getLong(c.getColumnIndex("updated"));
        locale = c.getString(c.getColumnIndex("locale"));
        name = c.getString(c.getColumnIndex("name"));
    }

    int latCell;
    int lonCell;
    long updatedAt;
    String locale;
    String name;
    long rowId;

    public final String getKey() {
        return keyOf(latCell, lonCell);
    }

    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues(5);
        values.put("lat", latCell);
        values.put("lon", lonCell);
        values.put("updated", updatedAt);
        values.put("locale", locale);
        values.put("name", name);
        return values;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof CacheEntry) {
            CacheEntry rhs = (CacheEntry) o;
            return rhs.latCell == latCell
                    && rhs.lonCell == lonCell
                    && StringUtils.areEqual(rhs.name, name);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return latCell ^ lonCell ^ (name != null ? name.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "Entity{" + rowId + "; " + getKey() + "; " + name + "}";
    }

    /**
     * Hex of each cell joined by '=': keyOf(10, -3) gives "a=fffffffd", so negative cells never
     * collide with positive ones.
     */
    public static String keyOf(int lat, int lon) {
        return Integer.toHexString(lat) + "=" + Integer.toHexString(lon);
    }
}

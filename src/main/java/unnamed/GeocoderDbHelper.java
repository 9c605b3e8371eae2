/*
 * Creates the geocoder-cache SQLite database, schema version 1, with the names table GeocoderCache
 * reads and writes by cell. Write-ahead logging is turned on when Sdk.hasJellyBean is set.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmetix.lib.utils.Sdk;

final class GeocoderDbHelper extends SQLiteOpenHelper {

    public GeocoderDbHelper(Context context) {
        super(context, "geocoder-cache", null, 1);
        if (Sdk.hasJellyBean) {
            setWriteAheadLoggingEnabled(true);
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE names(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "lat INTEGER, lon INTEGER, "
                + "updated INTEGER, "
                + "locale TEXT, "
                + "name TEXT)");
        // Serves the lat=? AND lon=? query in GeocoderCache.loadRecord.
        db.execSQL("CREATE INDEX names_index_lat_lon ON names(lat, lon)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new RuntimeException("Not implemented");
    }

}

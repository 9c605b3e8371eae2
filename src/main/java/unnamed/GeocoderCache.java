/*
 * Remembers a place name per grid cell, both in a HashMap and in the SQLite names table, through
 * the one instance from getInstance. putLocation and lookupName turn coordinates into cell numbers
 * by multiplying by cellsPerDegree and truncating. Both move the cell key to the end of
 * accessOrder and consult the map before the database, which openDatabase opens lazily before any
 * query. Both are synchronized, so the map, accessOrder and database handle are used by one thread
 * at a time, and putLocation trims the map once it holds 500 entries.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

import tiny.lib.misc.App;

/**
 * Implements caching of lat, lon => location name relation
 */
class GeocoderCache {

    private static float cellSize = 0.013513514f; // 1/74 of a degree, about 1.5km of latitude
    private static int cellsPerDegree = (int) (1.0f / cellSize);

    private static final String TAG = GeocoderCache.class.getSimpleName();
    /**
     * Placeholder stored for a cell whose database lookup found nothing; its null name is what
     * lookupName returns, and its rowId of 0 makes putLocation insert.
     */
    private static final CacheEntry EMPTY_ENTRY = new CacheEntry(0, 0, null);

    private final HashMap<String, CacheEntry> entries = new HashMap<>();
    /**
     * Keys ordered by last use, oldest first; removing and re-adding a key moves it to the end,
     * which trimMemory relies on.
     */
    private final LinkedHashSet accessOrder = new LinkedHashSet();

    private SQLiteDatabase database;

    static GeocoderCache getInstance() {
        return GeocoderCacheHolder.INSTANCE;
    }

    private GeocoderCache() {}

    private void openDatabase() {
        if (database == null || !database.isOpen()) {
            database = new GeocoderDbHelper(App.getContext()).getWritableDatabase();
        }
    }

    private synchronized void trimMemory() {
        int size = entries.size();
        final int memLimit = 500;
        if (size >= memLimit) {
            // Keeps about half the limit: with 500 entries and 500 keys in accessOrder, cutoff is
            // 250 and the 250 oldest keys leave both collections.
            final int cutoff = (int) (size - (memLimit / 2.0));
            int toKill = accessOrder.size() - cutoff;
            LogUtil.debug(TAG, "mem trim begins: %s => %s", size, cutoff);
            // The least recently used keys come first and are dropped.
            Iterator i = accessOrder.iterator();
            while (toKill > 0 && i.hasNext()) {
                entries.remove(i.next());
                i.remove();
                toKill--;
            }
            LogUtil.debug(TAG, "mem trimmed %s => %s, order size %s", size, entries.size(), accessOrder.size());
        }
    }

    private CacheEntry loadRecord(int lat, int lon) {
        CacheEntry ce = null;
        Cursor c = database.query("names", CacheColumns.PROJECTION, "lat=? AND lon=?",
                CacheColumns.coordinateArgs(lat, lon), null, null, null);
        try {
            if (c.moveToFirst()) {
                ce = new CacheEntry(c);
            }
        } finally {
            c.close();
        }
        return ce;
    }

    public synchronized final void putLocation(double lat, double lon, String name) {
        openDatabase();
        CacheEntry ce = new CacheEntry(((int) (cellsPerDegree * lat)), (int) (cellsPerDegree * lon), name);
        String key = ce.getKey();

        accessOrder.remove(key);
        accessOrder.add(key); // move to end

        // Without a map copy, the row is read so its id is reused and no second row is inserted
        // for the cell.
        CacheEntry old = entries.put(key, ce);
        if (old == null) {
            old = loadRecord(ce.latCell, ce.lonCell);
        }

        if (old != null) {
            ce.rowId = old.rowId;
        }

        boolean equal = ce.equals(old);
        // A null old makes equals false, so old.updatedAt is read only when old exists; an
        // unchanged name is rewritten only when its row is over an hour older.
        if (!equal || old.updatedAt < ce.updatedAt - 3600 * 1000L) {
            if (ce.rowId > 0) {
                database.update("names", ce.toContentValues(), "_id=" + ce.rowId, null);
            } else {
                ce.rowId = database.insert("names", null, ce.toContentValues());
            }
        } else {
            ce.updatedAt = old.updatedAt;
        }

        trimMemory();
        LogUtil.debug(TAG, "put(%s, %s) <= %s", lat, lon, ce);
    }

    /**
     * Tries to find previously entered name for coordinates
     */
    public synchronized final String lookupName(double lat, double lon) {
        int latCell = ((int) (cellsPerDegree * lat));
        int lonCell = (int) (cellsPerDegree * lon);

        String key = CacheEntry.keyOf(latCell, lonCell);
        accessOrder.remove(key);
        accessOrder.add(key); // move to end

        CacheEntry ce = entries.get(key);
        // An EMPTY_ENTRY hit falls through to a fresh database query, so a cell without a name is
        // queried on each call.
        if (ce != null && ce != EMPTY_ENTRY) {
            return ce.name;
        }

        openDatabase();

        ce = loadRecord(latCell, lonCell);
        if (ce == null) {
            ce = EMPTY_ENTRY; // mark as nothing was in db
        } else {
            LogUtil.debug(TAG, "get(%s, %s) => %s", lat, lon, ce);
        }
        entries.put(key, ce);
        return ce.name;
    }

    private static final class GeocoderCacheHolder {
        private static final GeocoderCache INSTANCE = new GeocoderCache();
    }

}

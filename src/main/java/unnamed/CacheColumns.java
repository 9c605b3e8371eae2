/*
 * Names the columns CacheEntry reads from the names table and formats cell numbers as query
 * arguments.
 */
package unnamed;

final class CacheColumns {
    final static String[] PROJECTION = {"_id", "lat", "lon", "updated", "locale", "name"};

    private CacheColumns() {}

    final static String[] coordinateArgs(int lat, int lon) {
        return new String[] {Integer.toString(lat), Integer.toString(lon)};
    }
}

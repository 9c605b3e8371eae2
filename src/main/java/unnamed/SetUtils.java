package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Set helpers.
 */
public final class SetUtils {

    private SetUtils() {}

    /** A set backed by an empty map (a WeakHashMap gives a set that holds its members weakly). */
    public static Set fromMap(Map map) {
        return Collections.newSetFromMap(map);
    }
}

package tiny.lib.misc.utils;

import android.content.Context;
import android.content.res.Resources;

import tiny.lib.misc.AppContext;

/**
 * Resources by name. A reference "R.type.name" is looked up among the application's resources,
 * and else as a field of the R class in the application's package or one of its parents (the
 * application id may be longer than the R class's package).
 */
public final class ResourceUtils {

    private ResourceUtils() {}

    /** The id of "R.type.name"; throws when there is none. */
    public static int resolve(String ref) {
        int id = find(ref);
        if (id == 0) {
            throw new IllegalArgumentException("no resource " + ref);
        }
        return id;
    }

    /** The id of "R.type.name", or 0. */
    public static int find(String ref) {
        String[] parts = ref.split("\\.");
        if (parts.length != 3 || !"R".equals(parts[0])) {
            throw new IllegalArgumentException("not a resource reference: " + ref);
        }
        Context ctx = AppContext.getContext();
        int id = ctx.getResources().getIdentifier(parts[2], parts[1], ctx.getPackageName());
        if (id != 0) {
            return id;
        }
        id = fromRClass(ctx.getPackageName(), parts[1], parts[2]);
        return id != 0 ? id : fromRClass(ctx.getClass().getName(), parts[1], parts[2]);
    }

    private static int fromRClass(String pkg, String type, String name) {
        for (int dot = pkg.lastIndexOf('.'); dot > 0; dot = pkg.lastIndexOf('.')) {
            try {
                return Class.forName(pkg + ".R$" + type).getField(name).getInt(null);
            } catch (Exception e) {
                pkg = pkg.substring(0, dot);
            }
        }
        return 0;
    }

    /** A framework-internal resource by reference, e.g. "com.android.internal.R.dimen.x"; 0 if none. */
    public static int getInternalId(String ref) {
        String[] parts = ref.split("\\.");
        if (parts.length < 2) {
            return 0;
        }
        return Resources.getSystem().getIdentifier(parts[parts.length - 1], parts[parts.length - 2], "android");
    }

    /** The application's string with this resource name. */
    public static String getString(String name) {
        return AppContext.getString(resolve("R.string." + name));
    }
}

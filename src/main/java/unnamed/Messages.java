/*
 * String resource ids; callers resolve the text, for example through Context.getString, before
 * showing it.
 */
package unnamed;

import com.oblatia.wallpapers.fx.sphere.R;

/**
 * Weather refresh toasts (R.string).
 */
public final class Messages {

    private Messages() {}

    public static final int locationNotFound = R.string.location_not_found;
    public static final int updateFailed = R.string.update_failed;
}

package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler helpers.
 */
public final class HandlerUtils {

    private HandlerUtils() {}

    /** Ends the handler's thread by quitting its looper, unless that is the main looper. */
    public static void release(Handler handler) {
        if (handler != null && handler.getLooper() != Looper.getMainLooper()) {
            handler.getLooper().quit();
        }
    }
}

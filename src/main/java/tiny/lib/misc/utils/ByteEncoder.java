package tiny.lib.misc.utils;

import android.util.Base64;

/**
 * Bytes as text.
 */
public final class ByteEncoder {

    private ByteEncoder() {}

    /** Base64 on one line. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

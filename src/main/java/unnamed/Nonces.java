package unnamed;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

/**
 * Random nonces for billing requests, kept until the answer to the request uses them up.
 */
public final class Nonces {

    private static final SecureRandom random = new SecureRandom();
    private static final Set known = new HashSet();

    private Nonces() {}

    /** A new random nonce, remembered as outstanding. */
    public static synchronized long generate() {
        long nonce = random.nextLong();
        known.add(Long.valueOf(nonce));
        return nonce;
    }

    public static synchronized void remove(long nonce) {
        known.remove(Long.valueOf(nonce));
    }

    /** True when nonce was generated here and not yet removed. */
    public static synchronized boolean isKnown(long nonce) {
        return known.contains(Long.valueOf(nonce));
    }
}

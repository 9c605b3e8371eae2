package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchase history fields survive a restart and altered or foreign rows are refused. */
@RunWith(RobolectricTestRunner.class)
public class ObfuscatorTest {

    private static final byte[] SALT = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

    @Test
    public void roundTripsAndRejectsTamperedOrForeignText() throws Exception {
        String enc = new Obfuscator(SALT, "device-key").obfuscate("order.12345");
        // a new instance with the same salt and key (the next run) reads it back
        Obfuscator again = new Obfuscator(SALT, "device-key");
        assertEquals("order.12345", again.unobfuscate(enc));
        // the same text gives the same row id
        assertEquals(enc, again.obfuscate("order.12345"));
        assertNull(again.obfuscate(null));
        assertNull(again.unobfuscate(null));

        char[] chars = enc.toCharArray();
        chars[chars.length / 2] = chars[chars.length / 2] == 'A' ? 'B' : 'A';
        assertRejected(again, new String(chars));
        assertRejected(new Obfuscator(SALT, "other-key"), enc);
        assertRejected(again, "not obfuscated at all");
    }

    private static void assertRejected(Obfuscator obfuscator, String text) {
        try {
            obfuscator.unobfuscate(text);
            fail("accepted " + text);
        } catch (ValidationException expected) {
        }
    }
}

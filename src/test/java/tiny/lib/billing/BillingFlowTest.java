/*
 * Follows BillingManager from a first start, through a purchase, to a restart. A Heard observer
 * records each callback as a string, so the test can assert the exact order of what it hears. On a
 * new process the stored purchase must be replayed before the restore-done callback. Between those
 * steps the purchase.db history table is read directly to check that exactly one row was stored.
 */
package tiny.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BillingListenerAdapter;

/** Billing through BillingService, its receiver and the local store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void restoreLeavesNothingOwnedThenASignedPurchaseIsStoredAndReplayedNextStart() throws Exception {
        Heard heard = new Heard();
        BillingManager.addObserver(heard);
        // Support is null until the first check completes, and it must be true once isRestored
        // holds.
        assertNull(BillingManager.isInAppSupported());
        host.runUntil(BillingManager::isRestored);
        assertEquals(Boolean.TRUE, BillingManager.isInAppSupported());
        assertFalse(BillingManager.hasPendingPurchase());
        // Nothing is owned at start, so the support result is the only callback heard.
        assertEquals(Arrays.asList("supported true"), heard.events);

        // only test code holds the store's private key; a report altered after signing is refused
        AppHost.report("sku.forged", "sku.free");
        AppHost.pay("sku.pack");
        // Waiting for the pack's event lets the earlier reports be handled too; neither of their
        // products may end up purchased.
        host.runUntil(() -> heard.events.contains("sku.pack PURCHASED"));
        assertTrue(BillingManager.isPurchased("sku.pack"));
        assertFalse(BillingManager.isPurchased("sku.forged") || BillingManager.isPurchased("sku.free"));

        // Opens the app's purchase database read-only to see what was stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("purchase.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT _id, productId, state FROM history", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("o.sku.pack", BillingManager.INSTANCE.obfuscator.unobfuscate(row.getString(0)));
        assertEquals("sku.pack", BillingManager.INSTANCE.obfuscator.unobfuscate(row.getString(1)));
        assertEquals("0", row.getString(2));
        db.close();

        // After newProcess, a new observer must hear the stored purchase replayed and then
        // restored, in that order and with nothing else.
        AppHost.newProcess();
        Heard next = new Heard();
        BillingManager.addObserver(next);
        host.runUntil(() -> next.events.contains("restored"));
        assertEquals(Arrays.asList("sku.pack PURCHASED", "restored"), next.events);
        assertTrue(BillingManager.isRestored() && BillingManager.isPurchased("sku.pack"));
    }

    /** A billing listener that writes down what it hears. */
    static final class Heard extends BillingListenerAdapter {
        final List<String> events = new ArrayList<String>();

        /**
         * Passes null to the adapter; only the three overridden callbacks matter here.
         */
        Heard() {
            super(null);
        }

        @Override
        public void onSupportChecked(boolean supported) {
            events.add("supported " + supported);
        }

        @Override
        public void onPurchaseStateChanged(String productId, PurchaseState state, boolean satisfied) {
            // Written as id and state name, for example "sku.pack PURCHASED"; the satisfied flag
            // is not recorded.
            events.add(productId + " " + state);
        }

        @Override
        public void onRestoreDone() {
            events.add("restored");
        }
    }
}

package tiny.lib.billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unnamed.Purchase;

/**
 * SQLite record of purchases, one row per order id.
 */
class PurchaseHistoryStore {

    final static String DB_TABLE_HISTORY = "history";

    public static final String TABLE_COL_ID = "_id";
    public static final String TABLE_COL_STATE = "state";
    public static final String TABLE_COL_PRODUCT_ID = "productId";
    public static final String TABLE_COL_DEVELOPER_PAYLOAD = "developerPayload";
    public static final String TABLE_COL_PURCHASE_TIME = "purchaseTime";

    /**
     * Table columns for history records.
     */
    public final static String[] COLUMNS = {
            PurchaseHistoryStore.TABLE_COL_ID,
            PurchaseHistoryStore.TABLE_COL_PRODUCT_ID,
            PurchaseHistoryStore.TABLE_COL_STATE,
            PurchaseHistoryStore.TABLE_COL_PURCHASE_TIME,
            PurchaseHistoryStore.TABLE_COL_DEVELOPER_PAYLOAD};

    private PurchaseDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Opens a writable database at construction; close() releases it through the helper.
     */
    public PurchaseHistoryStore() {
        dbHelper = new PurchaseDbHelper(this, tiny.lib.misc.AppContext.getContext());
        database = dbHelper.getWritableDatabase();
    }

    public final void close() {
        dbHelper.close();
    }

    /**
     * Indexes follow the COLUMNS order, and _id holds the order id. A cursor with another
     * projection would be misread.
     */
    public static Purchase cursorToPurchase(Cursor cursor) {
        Purchase purchase = new Purchase();
        purchase.orderId = cursor.getString(0);
        purchase.productId = cursor.getString(1);
        purchase.purchaseState = cursor.getString(2);
        purchase.purchaseTime = cursor.getLong(3);
        purchase.developerPayload = cursor.getString(4);

        return purchase;
    }

    public final void save(Purchase purchase) {
        ContentValues values = new ContentValues();
        values.put(TABLE_COL_ID, purchase.orderId);
        values.put(TABLE_COL_PRODUCT_ID, purchase.productId);
        values.put(TABLE_COL_STATE, purchase.purchaseState);
        values.put(TABLE_COL_PURCHASE_TIME, purchase.purchaseTime);
        values.put(TABLE_COL_DEVELOPER_PAYLOAD, purchase.developerPayload);
        // replace overwrites any row with the same _id, so saving an order again keeps one row
        // with the latest values.
        database.replace(DB_TABLE_HISTORY, null, values);
    }

    public final Cursor queryAll() {
        // Rows come back oldest purchase first; the caller must close the cursor.
        return database.query(DB_TABLE_HISTORY, COLUMNS, null, null, null, null, TABLE_COL_PURCHASE_TIME);
    }

    public final void clear() {
        database.delete("history", null, null);
    }
}

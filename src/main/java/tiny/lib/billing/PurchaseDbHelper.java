package tiny.lib.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the history table and an index on purchase time in purchase.db.
 */
final class PurchaseDbHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "purchase.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private final static int DB_VERSION = 1;

    /**
     * SQL to create history table.
     */
    private final static String DB_CREATE_HISTORY = "CREATE TABLE "
            + PurchaseHistoryStore.DB_TABLE_HISTORY + "("
            + PurchaseHistoryStore.TABLE_COL_ID + " TEXT PRIMARY KEY, "
            + PurchaseHistoryStore.TABLE_COL_STATE + " TEXT, "
            + PurchaseHistoryStore.TABLE_COL_PRODUCT_ID + " TEXT, "
            + PurchaseHistoryStore.TABLE_COL_DEVELOPER_PAYLOAD + " TEXT, "
            + PurchaseHistoryStore.TABLE_COL_PURCHASE_TIME + " INTEGER)";
    private final static String DB_CREATE_HISTORY_IND1 = "CREATE INDEX "
            + PurchaseHistoryStore.DB_TABLE_HISTORY + "_ind1 ON "
            + PurchaseHistoryStore.DB_TABLE_HISTORY
            + " (" + PurchaseHistoryStore.TABLE_COL_PURCHASE_TIME + ")";

    final PurchaseHistoryStore store;

    public PurchaseDbHelper(PurchaseHistoryStore _store, Context context) {

        super(context, DB_NAME, null, DB_VERSION);
        store = _store;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion != DB_VERSION) {
            Log.w("tinyBilling.db", "Database upgrade from old: " + oldVersion + " to: " + newVersion);
            db.execSQL("DROP TABLE IF EXISTS " + PurchaseHistoryStore.DB_TABLE_HISTORY);
            db.execSQL("DROP INDEX IF EXISTS " + PurchaseHistoryStore.DB_TABLE_HISTORY + "_ind1");
            createTables(db);
        }
    }

    /**
     * The table must exist before the index that refers to it.
     */
    private static void createTables(SQLiteDatabase database) {
        database.execSQL(DB_CREATE_HISTORY);
        database.execSQL(DB_CREATE_HISTORY_IND1);
    }
}

package unnamed;

import android.database.MatrixCursor;

import tiny.lib.license.LicenseStatus;

/**
 * One-row cursor with the licence status: its name in "status" and its ordinal in "code".
 */
public class LicenseStatusCursor extends MatrixCursor {

    public static final String[] COLUMNS = { "status", "code" };

    private LicenseStatusCursor() {
        super(COLUMNS, 1);
    }

    public static LicenseStatusCursor of(LicenseStatus status) {
        LicenseStatusCursor cursor = new LicenseStatusCursor();
        cursor.addRow(new Object[] { status.name(), status.ordinal() });
        return cursor;
    }
}

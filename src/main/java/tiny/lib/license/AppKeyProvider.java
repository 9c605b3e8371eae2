/*
 * Exposes the app's license status through a read-only content provider. A query on the URI whose
 * authority is the package name and whose path is "key" returns a cursor built from
 * AppLicenseChecker.queryLicenseStatus, and any other or null URI yields null. When the status is
 * not LICENSED, the query also starts a background check through requestStateCheck, so a later
 * query may see a newer result. Insert, delete and update change nothing.
 */
package tiny.lib.license;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import unnamed.LicenseStatusCursor;

public class AppKeyProvider extends ContentProvider {

  /**
   * Static, so all instances share it; it is built once, lazily, by initUriMatcher.
   */
  private static UriMatcher uriMatcher;

  @Override
  public boolean onCreate() {
    initUriMatcher();
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
          String sortOrder) {
    // Code 0 is never registered, so a null uri falls through the switch and the method returns
    // null.
    int rc = 0;
    if (uri != null) {
      // Builds the matcher on first use if onCreate has not already done so.
      if (uriMatcher == null) {
        initUriMatcher();
      }

      rc = uriMatcher.match(uri);
    }


    LicenseStatusCursor result = null;
    switch (rc) {
      case 1: {
        LicenseStatus status = AppLicenseChecker.queryLicenseStatus();
        if (LicenseStatus.LICENSED != status) {
          AppLicenseChecker.requestStateCheck();
        }

        // An UNDEFINED result is replaced by the stored "not licensed" flag, so an earlier
        // negative answer persists until a check succeeds.
        if (status == LicenseStatus.UNDEFINED && AppLicenseChecker.isNotLicensed()) {
          status = LicenseStatus.NOT_LICENSED;
        }

        result = LicenseStatusCursor.of(status);
        break;
      }
    }

    return result;
  }

  @Override
  public String getType(Uri uri) {
    // With package name x.y the type is vnd.android.cursor.dir/vnd.x.y.dir.
    return String.format("vnd.android.cursor.dir/vnd.%s.dir", getContext().getPackageName());
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    /* Stub */
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    /* Stub */
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    /* Stub */
    return 0;
  }

  private void initUriMatcher() {
    if (uriMatcher == null) {

      uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

      uriMatcher.addURI(getContext().getPackageName(), "key", 1);
    }
  }
}

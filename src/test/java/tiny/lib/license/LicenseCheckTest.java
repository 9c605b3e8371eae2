package tiny.lib.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The licence status provider and checker against the refusing licensing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void keyQueryStartsTheCheckerWhichEndsNotLicensed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri key = Uri.parse("content://" + app.getPackageName() + "/key");

        // Only the side effect counts here, so the cursor is closed at once; the started service
        // is peeked, not taken off the queue.
        app.getContentResolver().query(key, null, null, null, null).close();
        Intent check = shadowOf(app).peekNextStartedService();
        assertEquals(AppLicenseChecker.class.getName(), check.getComponent().getClassName());
        assertEquals("ACTION_CHECK_STATE", check.getAction());

        // The licensing service set up by the host refuses, so the check is expected to end in the
        // not-licensed state.
        host.runUntil(AppLicenseChecker::isNotLicensed);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast must carry the package name as its action.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getAction());

        Cursor status = app.getContentResolver().query(key, null, null, null, null);
        assertTrue(status.moveToFirst());
        assertEquals("NOT_LICENSED", status.getString(status.getColumnIndexOrThrow("status")));
        status.close();
    }
}

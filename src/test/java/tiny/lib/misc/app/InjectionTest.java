/*
 * Builds two app activities with Robolectric and checks what their annotations supplied. For
 * WallpaperActivity that is a container holding a GLSurfaceView after setup and a settings view
 * whose click opens MySettings. For DetailsActivity it is a fragment placed in its details
 * container, as named by the intent from createIntent. The wallpaper activity is taken through
 * pause, stop and destroy at the end.
 */
package tiny.lib.misc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.full.MySettings;
import com.oblatia.wallpapers.fx.sphere.ui.DetailsActivity;
import com.oblatia.wallpapers.fx.sphere.ui.WallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ExActivity takes its layout, views and click listener from its annotations. */
@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

    /** WallpaperActivity runs on the annotations of its base, WallpaperTestActivity. */
    @Test
    public void activityGetsLayoutViewsAndClickListenerFromAnnotations() {
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        Activity screen = controller.get();
        // onCreate put its GL view into the injected container
        assertTrue(((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0) instanceof GLSurfaceView);
        // Handled by the injected click listener, which must start MySettings as the next
        // activity.
        screen.findViewById(R.id.settings).performClick();
        assertEquals(MySettings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Runs the rest of the lifecycle so the activity's teardown also executes inside the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void detailsActivityHostsTheNamedFragmentInItsContentLayout() {
        // createIntent names the fragment class to host, here the plain platform Fragment, with
        // null as its second argument.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(Fragment.class, null)).setup().get();
        assertNotNull(details.getFragmentManager().findFragmentById(R.id.details));
    }
}

package tiny.lib.misc.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.ui.DetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.InjectLayout;
import unnamed.InjectView;

/** ExActivity takes its layout, views and click listener from its annotations. */
@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

    /** Annotated like WallpaperTestActivity, on its layout; a subclass is what runs. */
    @InjectLayout(id = "R.layout.wallpaper_test_activity")
    public abstract static class AnnotatedScreen extends ExActivity {
        @InjectView(id = "R.id.apply_wp", click = true)
        protected View apply;

        @InjectView(id = "R.id.container")
        ViewGroup container;

        @InjectView(value = "R.id.details")
        private View details;
    }

    public static class Screen extends AnnotatedScreen {
        View clicked;

        @Override
        public void onClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void activityGetsLayoutViewsAndClickListenerFromAnnotations() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertSame(screen.findViewById(R.id.container), screen.container);
        assertNull(((AnnotatedScreen) screen).details);
        screen.apply.performClick();
        assertSame(screen.apply, screen.clicked);
    }

    @Test
    public void detailsActivityHostsTheNamedFragmentInItsContentLayout() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                DetailsActivity.createIntent(Fragment.class, null)).setup().get();
        assertNotNull(details.getFragmentManager().findFragmentById(R.id.details));
    }
}

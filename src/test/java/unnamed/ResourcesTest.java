package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.pelmetix.lib.utils.PathUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.utils.ResourceUtils;

/** The layouts, menu, packs and background the holders and annotations name are there as the code reads them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Inflates the layout and finds each id (id, type, ...) as the type its caller casts it to. */
    private void check(int layout, Object... idTypes) {
        View root = LayoutInflater.from(ctx).inflate(layout, new FrameLayout(ctx), false);
        for (int i = 0; i < idTypes.length; i += 2) {
            int id = (Integer) idTypes[i];
            assertTrue(ctx.getResources().getResourceName(id), ((Class) idTypes[i + 1]).isInstance(root.findViewById(id)));
        }
    }

    @Test
    public void layoutsHoldTheViewsTheCodeLooksUp() {
        check(LayoutIds.packListItem, Ids.title, TextView.class, Ids.summary, TextView.class, Ids.icon, ImageView.class);
        check(LayoutIds.packListItemCompact, Ids.title, TextView.class);
        check(LayoutIds.packDetails, ViewIds.description, TextView.class, ViewIds.purchaseRow, View.class,
                ViewIds.installPanel, View.class, ViewIds.sizeLabel, TextView.class, ViewIds.versionLabel, TextView.class,
                ViewIds.progressPanel, View.class, ViewIds.downloadPanel, View.class, ViewIds.downloadingPanel, View.class,
                ViewIds.progressBar, ProgressBar.class, ViewIds.progressText, TextView.class, ViewIds.percentText, TextView.class,
                ViewIds.downloadIcon, ImageView.class, ViewIds.previewGrid, GridView.class, ViewIds.actionButtonRow, View.class,
                ViewIds.unpackRow, View.class, ViewIds.actionButton, Button.class);
        check(LayoutIds.previewItem, ViewIds.previewImage, ImageView.class);
        check(LayoutIds.dream, ViewIds.container, ViewGroup.class);
        check(LayoutIds.locationDialog, ViewIds.useLocationCheckBox, CheckBox.class, ViewIds.currentLocationView, TextView.class,
                ViewIds.currentLocationContainer, View.class, ViewIds.searchInput, EditText.class, ViewIds.resultsList, ListView.class,
                ViewIds.searchButton, Button.class, ViewIds.progressBar, ProgressBar.class, android.R.id.empty, View.class);
        check(LayoutIds.locationPreferenceWidget, ViewIds.summary, TextView.class, ViewIds.icon, ImageView.class);
        check(LayoutIds.weatherForecastWidget, ViewIds.forecastIcon, ImageView.class);
        check(LayoutIds.radioBoxWidget, android.R.id.checkbox, CompoundButton.class);
        check(Layouts.rateDialog, ViewIds.rateMessage, TextView.class, ViewIds.ratePromo, TextView.class, ViewIds.rateFooter, TextView.class,
                ViewIds.applyButton, View.class, ViewIds.closeButton, View.class, ViewIds.moreAppsButton, View.class, ViewIds.moreAppsIcon, View.class);
        check(Layouts.slideshowFragment, Ids.header, TextView.class, android.R.id.list, ListView.class);
        // the layouts named in annotations, resolved by name as the injector does
        check(ResourceUtils.resolve("R.layout.fragment_activity"), ResourceUtils.resolve("R.id.details"), ViewGroup.class);
        check(ResourceUtils.resolve("R.layout.settings_activity"), android.R.id.list, ListView.class,
                ViewIds.tipContainer, ViewGroup.class, ViewIds.tipText, TextView.class);
        check(ResourceUtils.resolve("R.layout.wallpaper_test_activity"), ResourceUtils.resolve("R.id.apply_wp"), View.class,
                ResourceUtils.resolve("R.id.container"), ViewGroup.class, ResourceUtils.resolve("R.id.test_bar"), View.class,
                ResourceUtils.resolve("R.id.fps"), TextView.class, ViewIds.testBarRoot, View.class);

        PopupMenu popup = new PopupMenu(ctx, new View(ctx));
        popup.inflate(Menus.slideshow);
        assertNotNull(popup.getMenu().findItem(Ids.confirm));
    }

    @Test
    public void packsAndDefaultBackgroundLoad() throws Exception {
        List keys = new ArrayList();
        for (Object p : PackRegistry.getPacks()) keys.add(((PackInfo) p).getKey());
        assertEquals(List.of("gallery", "slideshow", "mountains", "seaside"), keys);
        Field purchasable = PackInfo.class.getDeclaredField("purchasable");
        purchasable.setAccessible(true);
        PackInfo gallery = PackRegistry.findPack("gallery"), mountains = PackRegistry.findPack("mountains");
        assertTrue(gallery.isVirtual() && !purchasable.getBoolean(gallery));
        assertTrue(!mountains.isVirtual() && purchasable.getBoolean(mountains));
        assertEquals("Mountains", mountains.getTitle());
        assertEquals("12", mountains.getImages());
        assertEquals("8 MB", mountains.getSize());

        String bg = ctx.getString(StringRes.DEFAULT_BACKGROUND);
        assertEquals(bg, ctx.getString(Strings.default_tex_bg));
        assertNotNull(BitmapFactory.decodeStream(ctx.getAssets().open(PathUtils.stripScheme(bg))));
    }
}

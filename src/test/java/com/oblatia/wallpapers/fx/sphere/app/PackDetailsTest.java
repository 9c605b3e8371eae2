/*
 * Drives a pack's details screen end to end. Each test opens the image selector, clicks a pack
 * row, and builds DetailsActivity from the intent the selector started, then waits for the preview
 * grid to fill. The first test covers a damaged thumbnail archive, the preview cells and the buy
 * row. The second covers a checksum failure, then a download that is held, cancelled and resumed
 * from its partial file, then picking an image that the renderer loads. The third covers the
 * offline confirmation outliving a rotation and a server that ignores the range.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.base.AppStartTest;
import com.oblatia.wallpapers.fx.sphere.R;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;
import com.oblatia.wallpapers.fx.sphere.ui.DetailsActivity;
import com.oblatia.wallpapers.fx.sphere.ui.ImageSelectorActivity;
import com.oblatia.wallpapers.fx.sphere.ui.ImageSelectorTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PackServer;
import tiny.lib.billing.BillingManager;
import tiny.lib.misc.utils.PrefsConfigStore;

/** A pack's details against the pack server stand-in: previews, the buy row, the full download, the pick. */
@RunWith(RobolectricTestRunner.class)
public class PackDetailsTest {

    /**
     * Used for the connectivity service, the started-service queue and the settings file.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();
    /**
     * The shared pack server, whose root holds each pack file with its ".md5" sum; hold(true)
     * stalls its responses until hold(false).
     */
    private PackServer server;
    /**
     * Kept from the last open() so a test can recreate the details screen.
     */
    private ActivityController<DetailsActivity> screen;

    @Before
    public void useThePackServer() throws Exception {
        server = PackServer.shared();
        // Writes the pack and weather server URLs into the app's settings; the third test
        // overwrites the pack URL and calls this again in its finally block.
        AppHost.useServers();
    }

    /** The details screen of the pack at index in the selector's list, once its previews are shown. */
    private View open(int index) throws Exception {
        Activity selector = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        // runUntil also starts the services the selector queued, which is how BillingManager gets
        // to report restored.
        host.runUntil(BillingManager::isRestored);
        // The index is used as both position and id; in the selector's list order (Gallery,
        // Slideshow, Mountains, Seaside), 2 is Mountains and 3 is Seaside.
        ImageSelectorTest.packList(selector).performItemClick(null, index, index);
        // The selector only records the request for a result, so its intent is used to build the
        // details screen directly.
        Intent intent = shadowOf(selector).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        View details = screen.get().findViewById(R.id.details);
        GridView grid = (GridView) details.findViewById(R.id.preview_grid);
        // The previews arrive over later frames, so the screen counts as ready only once the grid
        // is visible and has an adapter.
        host.runUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null);
        return details;
    }

    /** Taps download while offline and returns the confirmation it asks for; the network is back after. */
    private AlertDialog askOffline(View details) throws Exception {
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back once the dialog is up.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        details.findViewById(R.id.download_icon).performClick();
        host.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The network is restored before the dialog is answered, so a confirmed download runs
        // online.
        shadowOf(network).setActiveNetworkInfo(online);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private boolean toasted(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not
        // satisfy a later wait.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewsComeFromTheServerAndTheBuyRowLeavesAnUnpaidPackLocked() throws Exception {
        File damaged = PackUtils.thumbnailFile(PackRegistry.findPack("mountains"));
        damaged.getParentFile().mkdirs();
        // A thumbnail file that is not a zip must leave Mountains' grid empty (count 0) rather
        // than fail the screen.
        Files.write(damaged.toPath(), "not a zip".getBytes());
        assertEquals(0, ((GridView) open(2).findViewById(R.id.preview_grid)).getAdapter().getCount());

        View details = open(3);
        GridView grid = (GridView) details.findViewById(R.id.preview_grid);
        // Seaside's preview archive gives two grid items, each a ZipEntry, the first named
        // beach.png.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("beach.png", ((ZipEntry) grid.getAdapter().getItem(0)).getName());
        ImageView cell = (ImageView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.preview_image);
        // getView decodes cell 1's image from the archive; the test expects it 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());

        details.findViewById(R.id.purchase_row).performClick();
        // peek leaves the billing service's start request queued, so the runUntil below starts it
        // and waits until none is left.
        assertEquals("seaside", shadowOf(app).peekNextStartedService().getStringExtra("ITEM_ID"));
        host.runUntil(() -> shadowOf(app).peekNextStartedService() == null);
        // No purchase report is sent here, so Seaside stays locked, the buy row stays visible and
        // no progress panel appears.
        assertFalse(PackUtils.isAccessible(PackRegistry.findPack("seaside"), true));
        assertEquals(View.VISIBLE, details.findViewById(R.id.purchase_row).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.progress_panel).getVisibility());
    }

    @Test
    public void paidPackDownloadsWithProgressMd5CancelAndResumeThenItsImageIsPickedAndLoaded() throws Exception {
        AppHost.pay("mountains");
        host.runUntil(() -> BillingManager.isPurchased("mountains"));
        View details = open(2);
        assertEquals(View.GONE, details.findViewById(R.id.purchase_row).getVisibility());
        View icon = details.findViewById(R.id.download_icon);
        TextView percent = (TextView) details.findViewById(R.id.percent_text);
        File hbp = PackUtils.packFile(PackRegistry.findPack("mountains"));
        // The partial download lives beside the pack file with ".dw" appended.
        File part = new File(hbp.getPath() + ".dw");
        byte[] full = Files.readAllBytes(new File(server.getRoot(), hbp.getName()).toPath());
        File md5 = new File(server.getRoot(), hbp.getName() + ".md5");
        byte[] sum = Files.readAllBytes(md5.toPath());

        // A sum that cannot match the served file makes the first download fail its MD5 check.
        Files.write(md5.toPath(), "0123456789abcdef0123456789abcdef\n".getBytes());
        AlertDialog confirm = askOffline(details);
        // The message gives the pack's size, here 8 MB.
        assertEquals("No network connection now. Download the pack (8 MB) when one is back?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> toasted("Download of Mountains failed"));
        // A failed checksum must leave neither the pack file nor its partial file behind.
        assertFalse(hbp.exists() || part.exists());

        Files.write(md5.toPath(), sum);
        // Holding the server keeps the transfer at 0%, and the second click on the icon cancels
        // it.
        server.hold(true);
        icon.performClick();
        host.runUntil(() -> percent.isShown() && "0%".equals(percent.getText().toString()));
        icon.performClick();
        server.hold(false);
        host.runUntil(() -> toasted("Download cancelled"));
        long resumed = part.length();
        // The cancelled transfer keeps its partial bytes: more than none, fewer than the whole
        // pack.
        assertTrue(resumed > 0 && resumed < full.length);

        server.hold(true);
        icon.performClick();
        // The resumed download first shows the share already on disk, floored. For example, 4 MB
        // kept of 8 MB shows "50%".
        host.runUntil(() -> percent.isShown() && (resumed * 100 / full.length + "%").equals(percent.getText().toString()));
        server.hold(false);
        host.runUntil(() -> toasted("Download completed"));
        assertArrayEquals(full, Files.readAllBytes(hbp.toPath()));
        // The finished file must equal the server's bytes byte for byte, and the install panel is
        // then hidden.
        assertEquals(View.GONE, details.findViewById(R.id.install_panel).getVisibility());

        ((GridView) details.findViewById(R.id.preview_grid)).performItemClick(null, 0, 0);
        // Picking preview 0 finishes the details screen with the image's pack URI as its result.
        Activity screen = (Activity) details.getContext();
        assertTrue(screen.isFinishing());
        RendererConfig config = new RendererConfig();
        config.texBg = shadowOf(screen).getResultIntent().getDataString();
        assertEquals("pack://mountains/peak.png", config.texBg);
        SphereRenderer renderer = new SphereRenderer(false, true);
        assertTrue(renderer.prepareBackground(config));
        assertTrue(AppStartTest.nativeLog().contains(" load kind=0 uri=pack://" + hbp.getPath() + "?peak.png slot=1"));
        renderer.release();
    }

    @Test
    public void confirmationOutlivesARotationAndAServerIgnoringTheRangeStillGivesTheWholePack() throws Exception {
        AppHost.pay("mountains");
        host.runUntil(() -> BillingManager.isPurchased("mountains"));
        View details = open(2);
        // A pack URI with no image part maps to that pack's thumbnail file path.
        assertEquals("pack://" + PackUtils.thumbnailFile(PackRegistry.findPack("mountains")).getAbsolutePath(),
                PackUtils.toRemoteUri("pack://mountains"));
        Dialog asked = askOffline(details);
        // After the rotation a new dialog instance must be showing, titled with the pack's name.
        screen.recreate();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm != asked && confirm.isShowing());
        assertEquals("Mountains", shadowOf(confirm).getTitle().toString());

        File hbp = PackUtils.packFile(PackRegistry.findPack("mountains"));
        byte[] full = Files.readAllBytes(new File(server.getRoot(), hbp.getName()).toPath());
        // Half of the pack is written as the partial file, so the download starts by asking for
        // only the rest.
        Files.write(new File(hbp.getPath() + ".dw").toPath(), Arrays.copyOf(full, full.length / 2));
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // sends whole files, always
        plain.createContext("/sphere/", ex -> {
            // substring(8) drops "/sphere/" (8 characters) from the request path, leaving the file
            // name under the server root.
            byte[] data = Files.readAllBytes(new File(server.getRoot(), ex.getRequestURI().getPath().substring(8)).toPath());
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        plain.start();
        // Points the app's pack URL at this server, which ignores the range and always returns the
        // whole file.
        app.getSharedPreferences(PrefsConfigStore.NAME, Context.MODE_PRIVATE).edit()
                .putString("PACK_SERVER_URL", "http://127.0.0.1:" + plain.getAddress().getPort() + "/sphere/").commit();
        try {
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Either toast ends the wait, so a failure shows up in the byte comparison below
            // rather than as a timeout.
            host.runUntil(() -> toasted("Download completed") || toasted("Download of Mountains failed"));
        } finally {
            // Stopped and the usual URLs restored even if the wait fails.
            plain.stop(0);
            AppHost.useServers();
        }
        // Even though the whole file came back to a request that asked only for the rest, the
        // result must be the exact pack with no doubled half.
        assertArrayEquals(full, Files.readAllBytes(hbp.toPath()));
    }
}

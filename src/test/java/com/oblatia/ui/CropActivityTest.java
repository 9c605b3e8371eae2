/*
 * Tests the crop screen, both as reached from the image preference and on its own. The first test
 * follows a pick from the preference's picker dialog through the gallery result into CropActivity.
 * It checks each crop mode's aspect, moves and pinches the frame, confirms, and then checks the
 * written JPEG, the stored value, the recent tab and the mode reused on the next start. The second
 * test drives the GL root view with a logging GL to see how the frame is masked. Private helpers
 * read the crop rectangle, pick a mode and build multi-pointer touches.
 */
package com.oblatia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.egl.ui.GLRootView;
import com.oblatia.wallpapers.fx.sphere.full.AppHost;
import com.oblatia.wallpapers.utils.Orientation;
import com.pelmetix.lib.preference.ImagePreference;
import com.pelmetix.lib.preference.PrefsXml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL11;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * An ImagePreference pick goes through the picker dialog and the gallery to
 * CropActivity, is cropped, returned, stored and listed as recent; the mode is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * Holds the source picture and, in the stencil test, the output file; JUnit deletes both after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public final AppHost appHost = new AppHost();

    @Test
    public void imagePreferencePickIsCroppedStoredAndRecentAndTheModeIsRemembered() throws Exception {
        PreferenceActivity host = PrefsXml.show("<com.pelmetix.lib.preference.ImagePreference"
                + " android:key=\"bg\" android:title=\"Background\" lib:allowEmbedded=\"true\"/>");
        ImagePreference preference = (ImagePreference) host.findPreference("bg");
        ShadowActivity shadow = shadowOf(host);

        // the gallery returns the picture; the preference hands it to the crop screen
        preference.performClick(host.getPreferenceScreen());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        appHost.runUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.fromFile(picture());
        // Feeding the gallery result back makes the preference start CropActivity, with the picked
        // uri as data and an output uri extra.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent(null, picked));
        appHost.runUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getData());

        // The recorded crop intent is replayed into a real CropActivity, since the shadow only
        // records the start.
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        assertEquals(Orientation.Universal, activity.cropMode);
        // On the 400 by 300 picture, Universal starts square within 2 percent. Landscape must then
        // exceed 1.3 and Portrait stay under 0.8.
        assertEquals(1f, aspect(crop(activity)), 0.02f);
        select(activity, Orientation.Landscape);
        assertTrue(aspect(crop(activity)) > 1.3f);
        select(activity, Orientation.Portrait);
        Rect before = crop(activity);
        assertTrue(aspect(before) < 0.8f);

        // a drag from the frame's middle moves it
        float x = activity.rootView.getWidth() / 2f, y = activity.rootView.getHeight() / 2f;
        // A 10-pixel drag in view space must move the crop's left edge by more than 10 in the
        // rectangle's units, with the width kept within 1.
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, MotionEvent.ACTION_MOVE, x + 10, y);
        touch(activity, MotionEvent.ACTION_UP, x + 10, y);
        Rect moved = crop(activity);
        assertTrue(moved.left > before.left + 10);
        assertEquals(before.width(), moved.width(), 1);

        // pinching in shrinks it, keeping the mode's aspect
        touch(activity, MotionEvent.ACTION_DOWN, x - 20, y);
        // Pointer index 1 goes into the action's index bits. The two fingers start 40 apart and
        // close to 20 apart.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
        touch(activity, MotionEvent.ACTION_MOVE, x - 10, y, x + 10, y);
        touch(activity, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x - 10, y, x + 10, y);
        touch(activity, MotionEvent.ACTION_UP, x - 10, y);
        Rect pinched = crop(activity);
        // The frame must shrink by more than 10, while its aspect stays within 0.03 of the
        // Portrait aspect measured before the drag.
        assertTrue(pinched.width() < moved.width() - 10);
        assertEquals(aspect(before), aspect(pinched), 0.03f);

        activity.okButton.performClick();
        // Waits for isFinishing before reading the result code and data.
        appHost.runUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri output = shadowOf(activity).getResultIntent().getData();
        assertEquals(crop.getStringExtra(ImagePreference.EXTRA_OUTPUT_URI), output.toString());
        FileInputStream in = new FileInputStream(output.getPath());
        Bitmap jpeg = BitmapFactory.decodeStream(in);
        in.close();
        // The decoded size equals the crop rectangle, so getCropBounds reports the crop in picture
        // pixels.
        assertEquals(pinched.width(), jpeg.getWidth());
        assertEquals(pinched.height(), jpeg.getHeight());

        // Handing the result back to the preference stores the uri under its key, bg.
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(output.toString(), preference.getSharedPreferences().getString("bg", null));

        // with a recent image the picker shows the embedded and recent tabs
        preference.performClick(host.getPreferenceScreen());
        AlertDialog tabs = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tab header is the first child of the first child of the dialog's custom view; two
        // children mean both the embedded and the recent tab are shown.
        ViewGroup header = (ViewGroup) ((ViewGroup) ((ViewGroup) tabs.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        assertEquals(2, header.getChildCount());
        assertEquals("Recent", ((TextView) header.getChildAt(1)).getText().toString());

        // A second start from the same intent opens in Portrait, the last mode chosen, with that
        // mode's aspect.
        CropActivity next = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        assertEquals(Orientation.Portrait, next.cropMode);
        assertEquals(aspect(before), aspect(crop(next)), 0.03f);
    }

    /**
     * A 400 by 300 solid blue PNG in the temporary folder. It is wider than tall, so the modes
     * give visibly different frames.
     */
    private File picture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File source = tmp.newFile();
        FileOutputStream out = new FileOutputStream(source);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return source;
    }

    /** With a GL surface the frame is masked through the stencil: its transparent fills still draw. */
    @Test
    public void drawsFrameThroughStencil() throws Exception {
        // Built directly with data and an output uri, without going through the preference.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(Uri.fromFile(picture()))
                .putExtra(ImagePreference.EXTRA_OUTPUT_URI, Uri.fromFile(tmp.newFile()).toString());
        GLRootView root = Robolectric.buildActivity(CropActivity.class, intent).setup().get().rootView;
        final StringBuilder calls = new StringBuilder();
        // A GL11 proxy that logs each call's name, plus its arguments when there are fewer than
        // five. It answers 0, false or null depending on the return type.
        GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] { GL11.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        calls.append(m.getName()).append(args != null && args.length < 5 ? Arrays.toString(args) : "").append(';');
                        return m.getReturnType() == int.class ? Integer.valueOf(0) : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
        // Calls the root view's renderer callbacks in order on the test thread: surface created,
        // sized to the view, then one frame.
        root.onSurfaceCreated(gl, null);
        root.onSurfaceChanged(gl, root.getWidth(), root.getHeight());
        root.onDrawFrame(gl);
        String log = calls.toString();
        assertTrue(log.contains("glGenTextures"));
        // Takes the part of the log between the stencil set to GL_ALWAYS and the stencil set to
        // GL_NOTEQUAL, which is the pass that writes the mask. If either call is missing or they
        // come out of order, substring throws instead of the assertion failing.
        String mask = log.substring(log.indexOf("glStencilFunc[" + GL11.GL_ALWAYS), log.indexOf("glStencilFunc[" + GL11.GL_NOTEQUAL));
        assertTrue(mask, mask.contains("glColor4f[0.0, 0.0, 0.0, 0.0];glVertexPointer"));
    }

    /**
     * getCropBounds fills both rectangles, but only the crop one is returned.
     */
    private static Rect crop(CropActivity activity) {
        Rect image = new Rect();
        Rect crop = new Rect();
        activity.cropView.getCropBounds(image, crop);
        return crop;
    }

    /**
     * Width over height; a zero-height rectangle gives infinity or NaN rather than an exception.
     */
    private static float aspect(Rect r) {
        return (float) r.width() / r.height();
    }

    /**
     * Clicks the list row that the adapter reports for the mode, as a user tap would.
     */
    private static void select(CropActivity activity, Orientation mode) {
        int position = ((CropModeAdapter) activity.modeList.getAdapter()).indexOfMode(mode);
        activity.modeList.performItemClick(null, position, position);
    }

    /**
     * xy holds one x and y pair per pointer, and the pointers get ids 0 to n-1; an odd trailing
     * value is ignored. Times, meta state, device and source are all 0 and both precisions are 1.
     * The event is dispatched to the root view.
     */
    private static void touch(CropActivity activity, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        activity.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}

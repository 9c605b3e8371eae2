/*
 * show() builds a Host activity and wraps the given rows in a PreferenceScreen root that declares
 * the android and lib namespaces. compile() runs aapt on that markup in a temp folder and turns
 * the packed binary XML back into a parser. The parser goes to the platform inflater through
 * reflection, and the screen is attached to the activity's PreferenceManager and set on the
 * activity. The main looper is then drained so the list reflects the screen; tests call idle()
 * again after any action that posts work.
 */
package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlPullParser;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: compiles preference XML with aapt over src/main/res (so references and the
 * custom lib: attributes come out as in the app's own XML) and inflates it with the
 * platform's preference inflater into a preference screen.
 */
public final class PrefsXml {
    private PrefsXml() {}

    /** The settings activity's part: activity results go to the preferences' helper. */
    public static class Host extends PreferenceActivity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results go to PreferenceTraversal for this activity's manager instead of the default
            // handling.
            PreferenceTraversal.of(getPreferenceManager()).dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /** A preference screen of the rows in body, shown in a new Host. */
    public static PreferenceActivity show(String body) throws Exception {
        PreferenceActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        PreferenceManager pm = activity.getPreferenceManager();
        // The inflater class is not public, so it is loaded by name and built with the activity
        // and its manager.
        Class<?> type = Class.forName("android.preference.PreferenceInflater");
        Object inflater = type.getConstructor(Context.class, PreferenceManager.class).newInstance(activity, pm);
        // The three-argument inflate that takes an XmlPullParser is declared on the superclass and
        // found by name, count and first parameter type. It is called with a null parent and
        // attach set to true.
        for (Method m : type.getSuperclass().getDeclaredMethods()) {
            if (m.getName().equals("inflate") && m.getParameterCount() == 3 && m.getParameterTypes()[0] == XmlPullParser.class) {
                Object screen = m.invoke(inflater, compile("<PreferenceScreen"
                        + " xmlns:android=\"http://schemas.android.com/apk/res/android\""
                        + " xmlns:lib=\"http://schemas.android.com/apk/lib/com.pelmetix.lib\">"
                        + body + "</PreferenceScreen>"), null, true);
                // onAttachedToHierarchy is not public; calling it ties the inflated screen to the
                // manager before it is set on the activity.
                Method attach = Preference.class.getDeclaredMethod("onAttachedToHierarchy", PreferenceManager.class);
                attach.setAccessible(true);
                attach.invoke(screen, pm);
                activity.setPreferenceScreen((android.preference.PreferenceScreen) screen);
            }
        }
        // Drains posted work so the list is bound before the caller looks at it.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static XmlPullParser compile(String xml) throws Exception {
        // Each call writes into a new temp directory, always under the file name
        // res/xml/zz_test.xml.
        File res = new File(Files.createTempDirectory("prefs").toFile(), "res");
        new File(res, "xml").mkdirs();
        Files.write(new File(res, "xml/zz_test.xml").toPath(), xml.getBytes("UTF-8"));
        File out = new File(res.getParent(), "out.ap_");
        // Packages this res folder over the app's src/main/res with --auto-add-overlay, against
        // the manifest and the framework resources, so @array references and lib attributes
        // resolve as in the app. The paths are relative, so the working directory must be the
        // module root.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "src/main/AndroidManifest.xml",
                "-S", res.getPath(), "-S", "src/main/res", "--auto-add-overlay",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath())
                .redirectErrorStream(true).start();
        // Output is read before waitFor so a full pipe cannot stall aapt; on a non-zero exit it
        // becomes the exception message.
        String log = new String(aapt.getInputStream().readAllBytes(), "UTF-8");
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException(log);
        }
        byte[] data;
        try (ZipFile zip = new ZipFile(out)) {
            // Takes the compiled XML entry from the package aapt wrote.
            data = zip.getInputStream(zip.getEntry("res/xml/zz_test.xml")).readAllBytes();
        }
        // XmlBlock reads binary XML; its byte-array constructor and newParser are reached by
        // reflection.
        Class<?> block = Class.forName("android.content.res.XmlBlock");
        Method newParser = block.getMethod("newParser");
        newParser.setAccessible(true);
        return (XmlPullParser) newParser.invoke(block.getConstructor(byte[].class).newInstance(data));
    }
}

package tiny.lib.misc.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.ClassResolver;

/**
 * Intent helpers. create, createIntent, forClass and newIntent are one call under four names: an
 * explicit intent for the class registered for cls (ClassResolver), or cls itself.
 */
public final class IntentUtils {

    private IntentUtils() {}

    public static Intent create(Class cls) {
        return new Intent(AppContext.getContext(), ClassResolver.resolve(cls));
    }

    public static Intent createIntent(Class cls) {
        return create(cls);
    }

    public static Intent forClass(Class cls) {
        return create(cls);
    }

    public static Intent newIntent(Class cls) {
        return create(cls);
    }

    /** True when an activity handles the intent. */
    public static boolean isResolvable(Intent intent) {
        return AppContext.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Opens the store's search for a publisher, in the store app or else on the web. */
    public static void openMarketSearch(Activity activity, String publisher) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + publisher)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub:" + publisher)));
        }
    }

    /**
     * Opens the live wallpaper chooser, or else a chooser over the wallpaper pickers. Without an
     * activity it starts in a new task from the application context.
     */
    public static void showWallpaperChooser(Activity activity) {
        Context context = activity != null ? activity : AppContext.getContext();
        int flags = activity != null ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
        try {
            context.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER).addFlags(flags));
        } catch (ActivityNotFoundException e) {
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null).addFlags(flags));
        }
    }
}

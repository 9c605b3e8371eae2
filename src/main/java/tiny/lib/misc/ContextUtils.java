/*
 * Component helpers that name and check a class after mapping it through the registry's aliases,
 * so a registered replacement class is the one used. All calls go against the registered
 * application Context.
 */
package tiny.lib.misc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Component helpers that go through the registered class mappings.
 */
public final class ContextUtils {

    private ContextUtils() {}

    public static String getPackageName() {
        return Registry.context().getPackageName();
    }

    public static String getComponentClassName(Class cls) {
        // With no alias registered, the class's own name comes back.
        return ClassResolver.resolve(cls).getName();
    }

    public static boolean isComponentEnabled(Class cls) {
        Context ctx = Registry.context();
        ComponentName name = new ComponentName(ctx, getComponentClassName(cls));
        // Only an explicit disabled state counts as off; the default state counts as enabled.
        return ctx.getPackageManager().getComponentEnabledSetting(name)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static void startActivity(Intent intent) {
        Registry.context().startActivity(intent);
    }
}

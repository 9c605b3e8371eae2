package tiny.lib.misc.app;

import android.app.Activity;
import android.preference.PreferenceActivity;
import android.view.View;

import java.lang.reflect.Field;

import tiny.lib.misc.utils.ResourceUtils;

import unnamed.ContentLayout;
import unnamed.InjectLayout;
import unnamed.InjectPreference;
import unnamed.InjectView;
import unnamed.PreferencesResource;

/**
 * Applies the injection annotations of an activity: its content layout (@ContentLayout,
 * @InjectLayout), its views (@InjectView) and, for a PreferenceActivity, its preference screen
 * (@PreferencesResource) and preferences (@InjectPreference). Fields are searched in the
 * activity's class and its superclasses up to the framework's.
 */
public final class Injector {

    private Injector() {}

    /** setContentView with the layout the class names, if it names one. */
    public static void injectContent(Activity activity) {
        Class cls = activity.getClass();
        ContentLayout content = (ContentLayout) cls.getAnnotation(ContentLayout.class);
        InjectLayout layout = (InjectLayout) cls.getAnnotation(InjectLayout.class);
        String ref = content != null ? content.value() : layout != null ? layout.id() : null;
        if (ref != null) {
            activity.setContentView(ResourceUtils.resolve(ref));
        }
    }

    /** Sets each @InjectView field (null when the layout lacks the view) and its click listener. */
    public static void injectViews(Activity activity, View.OnClickListener clickListener) {
        for (Class cls = activity.getClass(); isAppClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject != null) {
                    int id = ResourceUtils.find(inject.id().length() > 0 ? inject.id() : inject.value());
                    View view = id != 0 ? activity.findViewById(id) : null;
                    set(field, activity, view);
                    if (inject.click() && view != null) {
                        view.setOnClickListener(clickListener);
                    }
                }
            }
        }
    }

    /**
     * Loads the @PreferencesResource screen into its preferences file, then sets each
     * @InjectPreference field to the preference with that key.
     */
    public static void injectPreferences(PreferenceActivity activity) {
        PreferencesResource prefs = (PreferencesResource) activity.getClass().getAnnotation(PreferencesResource.class);
        if (prefs != null) {
            activity.getPreferenceManager().setSharedPreferencesName(prefs.name());
            activity.addPreferencesFromResource(ResourceUtils.resolve(prefs.xml()));
        }
        for (Class cls = activity.getClass(); isAppClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                InjectPreference inject = field.getAnnotation(InjectPreference.class);
                if (inject != null) {
                    String key = activity.getString(ResourceUtils.resolve(inject.value()));
                    set(field, activity, activity.findPreference(key));
                }
            }
        }
    }

    private static boolean isAppClass(Class cls) {
        return cls != null && !cls.getName().startsWith("android.") && cls != Object.class;
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

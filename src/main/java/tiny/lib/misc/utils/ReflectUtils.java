/*
 * Wraps a class for reflective calls; forName and newInstance turn checked reflection failures
 * into a RuntimeException carrying the original cause.
 */
package tiny.lib.misc.utils;

import java.lang.reflect.Constructor;

/**
 * Reflection with unchecked exceptions.
 */
public final class ReflectUtils {

    private final Class cls;

    private ReflectUtils(Class cls) {
        this.cls = cls;
    }

    public static Class forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static ReflectUtils of(Class cls) {
        return new ReflectUtils(cls);
    }

    /** A new instance through the no-arg constructor, whatever its access. */
    public Object newInstance() {
        try {
            // setAccessible lets a private or package-private no-arg constructor be called; a
            // class without one, or an abstract class, ends in the RuntimeException.
            Constructor ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}

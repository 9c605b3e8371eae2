package tiny.lib.misc;

/**
 * The class registered for an abstract or base class, or the class itself.
 */
public final class ClassResolver {

    private ClassResolver() {}

    public static Class resolve(Class cls) {
        return Registry.resolve(cls);
    }
}

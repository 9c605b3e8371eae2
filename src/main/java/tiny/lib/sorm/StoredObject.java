package tiny.lib.sorm;

/**
 * Base of stored configuration objects. Fields marked @ConfigIgnore are not part of the
 * configuration and @ConfigRuntime fields are never persisted.
 */
public abstract class StoredObject implements Cloneable {

    /** A shallow copy; the fields are primitives and Strings. */
    public Object copy() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}

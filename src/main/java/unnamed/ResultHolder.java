package unnamed;

/**
 * A box for a value one thread hands to another.
 */
public final class ResultHolder {

    private volatile Object value;

    /** The argument carries no meaning. */
    public ResultHolder(byte unused) {
    }

    public void set(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}

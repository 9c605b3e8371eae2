/*
 * Keeps a value and a subclass-built delegate, rebuilding the delegate whenever setValue gets a
 * value that is neither the same reference nor equal.
 */
package unnamed;

public abstract class ObservableValue {
    private Object value;

    /**
     * Calls the subclass's createDelegate before that subclass's field initializers and
     * constructor body run.
     */
    protected ObservableValue() {
        delegate = createDelegate(null);
    }

    public final boolean setValue(Object newValue) {
        if (newValue != value && (newValue == null || !newValue.equals(value))) {
            value = newValue;
            delegate = createDelegate(newValue);
            return true;
        }
        return false;
    }

    public final Object getValue() {
        return value;
    }

    protected Object delegate;

    protected abstract Object createDelegate(Object newValue);
}

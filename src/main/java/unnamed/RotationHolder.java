package unnamed;

public abstract class RotationHolder extends ObservableValue {

    /**
     * The pool last built by a subclass. No initializer: it is first set while the
     * ObservableValue constructor runs, before this class's field initializers would.
     */
    protected Object current;

    /**
     * Called from the ObservableValue constructor with null, and again on each value change.
     */
    @Override
    protected Object createDelegate(Object newValue) {
        return createPool(newValue);
    }

    public final Object getSource() {
        return getValue();
    }

    /**
     * A different source builds a new pool for it.
     */
    public final void setSource(String source) {
        setValue(source);
    }

    /**
     * Rebuilds the pool for the current source.
     */
    public final void reset() {
        delegate = load(getValue());
    }

    protected Object load(Object value) {
        return createPool(value);
    }

    public final void remove(Object item) {
        ((RotationPool) delegate).remove(item);
    }

    public final boolean isEmpty() {
        return ((RotationPool) delegate).isEmpty();
    }

    public final void clear() {
        ((RotationPool) delegate).clear();
        // Empties the pool first, then resets the value to null.
        setValue(null);
    }

    public final Object next() { return ((RotationPool) delegate).next(); }

    public final int size() { return ((RotationPool) delegate).size(); }

    protected abstract RotationPool createPool(Object newValue);
}

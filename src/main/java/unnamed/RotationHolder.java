package unnamed;

public abstract class RotationHolder extends ObservableValue {

    /**
     * Called from the ObservableValue constructor with null, and again on each value change.
     */
    @Override
    protected Object createDelegate(Object newValue) {
        return createPool(newValue);
    }

    public final void add(Object item) {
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

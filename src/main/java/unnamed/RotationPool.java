/*
 * Hands out items in turn from a changeable set of items.
 */
package unnamed;

public interface RotationPool {
    Object next();
    void remove(Object item);
    void addAll(Object[] items);
    void clear();
    boolean isEmpty();
    int size();
}

/*
 * Returns its items one at a time in random order, reshuffling after each full round. items holds
 * the order, set keeps addAll from adding duplicates, and index marks the last item returned, -1
 * before the first call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public final class ShuffledRotation implements RotationPool {

    private final ArrayList items = new ArrayList();
    private final HashSet set = new HashSet();
    private final Random random = new Random();
    private int index = -1;
    private Object lastReturned;

    /**
     * Swaps each position above startIndex with a random position at or below it, so older items
     * can move; adding C and D to A, B swaps only index 3.
     */
    private void shuffleFrom(int startIndex) {
        for (int nIndex = items.size() - 1; nIndex > startIndex; --nIndex) {
            int sIndex = random.nextInt(nIndex + 1);
            Object temp = items.get(nIndex);
            items.set(nIndex, items.get(sIndex));
            items.set(sIndex, temp);
        }
    }

    private void appendShuffled(ArrayList appended) {
        int lastPos = items.size();
        items.addAll(appended);
        shuffleFrom(lastPos);
    }

    @Override
    public final void addAll(Object[] newItems) {
        if (newItems == null) return;

        ArrayList filtered = null;

        for (Object item : newItems) {
            if (item == null || set.contains(item)) {
                continue;
            }

            set.add(item);
            if (filtered == null) {
                filtered = new ArrayList();
            }
            filtered.add(item);
        }

        if (filtered != null) {
            appendShuffled(filtered);
        }
    }

    @Override
    public final void remove(Object item) {
        if (set.remove(item)) {
            int pos = items.indexOf(item);
            if (pos >= 0) {
                // Keeps next on the item after the last returned: with A, B, C and B last
                // returned, removing A leaves B, C with index 0, so C comes next.
                if (pos <= index) {
                    index--;
                }
                items.remove(pos);
            }
        }
    }

    @Override
    public final Object next() {
        int count = items.size();
        ++index;
        // Past the end a new round starts; with no items nothing is shuffled and null is returned.
        if (index >= count) {
            index = 0;
            shuffleFrom(0);
            if (count > 1 && items.get(0).equals(lastReturned)) { // avoid returning the same item
                // twice in a row after reshuffling
                items.set(0, items.get(count - 1));
                items.set(count - 1, lastReturned);
            }
        }

        if (index < count) {
            lastReturned = items.get(index);
        } else {
            lastReturned = null;
        }

        return lastReturned;
    }

    @Override
    public final void clear() {
        set.clear();
        items.clear();
    }

    @Override
    public final boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public final int size() {
        return items.size();
    }
}

package unnamed;

import java.util.ArrayList;

/**
 * A list of elements of one type that the owner sorts with sort(Comparator).
 */
public class SortedList extends ArrayList {

    /** The element type is the caller's to keep to; the list does not check it. */
    public SortedList(Class elementType) {
    }
}

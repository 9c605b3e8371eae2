package unnamed;

import java.util.ArrayList;

/**
 * A list of elements of one type that the owner sorts with sort(Comparator).
 */
public class SortedList extends ArrayList {

    private final Class elementType;

    public SortedList(Class elementType) {
        this.elementType = elementType;
    }
}

/*
 * Creates empty collections; newSet returns a LinkedHashSet, so iteration follows insertion order.
 */
package util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class Lists {
    public static <T> Set<T> newSet() {
        return new LinkedHashSet<>();
    }

    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<>();
    }
}

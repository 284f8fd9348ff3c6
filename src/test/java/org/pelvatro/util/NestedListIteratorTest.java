/*
 * Checks that NestedListIterator walks a list of lists as one flat list in both directions,
 * passing over a null and an empty inner list, and can start at a given flat index.
 */
package org.pelvatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NestedListIteratorTest {
    /**
     * Flat indices 0 to 4 hold 1 to 5; the null and the empty list add no elements.
     */
    @SuppressWarnings("unchecked")
    private final List<List<Integer>> lists = Arrays.asList(Arrays.asList(1, 2), null,
            Collections.<Integer>emptyList(), Arrays.asList(3), Arrays.asList(4, 5));

    /**
     * 'n' calls next and any other move calls previous; the suffix after '@' is nextIndex once the
     * moves are done.
     */
    private static String walk(NestedListIterator<Integer> it, String moves) {
        StringBuilder sb = new StringBuilder();
        for (char m : moves.toCharArray()) {
            sb.append(m == 'n' ? it.next() : it.previous());
        }
        return sb.append('@').append(it.nextIndex()).toString();
    }

    @Test
    public void walksForwardAndBack() {
        NestedListIterator<Integer> it = new NestedListIterator<Integer>(lists);
        // previous after next returns the same element again: 1,2,3,4 leaves nextIndex 4, then
        // 4,3,2 leaves it at 1.
        assertEquals("1234432@1", walk(it, "nnnnppp"));
        assertEquals("23@3", walk(it, "nn"));
        assertEquals("45@5", walk(it, "nn"));
        assertFalse(it.hasNext());
        assertEquals("54321@0", walk(it, "ppppp"));
        assertFalse(it.hasPrevious());
        assertEquals(-1, it.previousIndex());
    }

    @Test
    public void startsAtAnIndex() {
        // Starting at 3 puts the cursor before 4, so previous yields 3 then 2.
        assertEquals("32@1", walk(new NestedListIterator<Integer>(lists, 3), "pp"));
        assertEquals("45@5", walk(new NestedListIterator<Integer>(lists, 3), "nn"));
        assertEquals("5@4", walk(new NestedListIterator<Integer>(lists, 5), "p"));
    }
}

/*
 * Checks LogicalContainers combining Container predicates, through multiples of 2, 3 and 4 tested
 * on the numbers 1 to 12, and checks that NestedIterator walks a list of lists, skipping null and
 * empty inner lists.
 */
package org.pelvatro.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ContainersTest {
    /**
     * Contains exactly the multiples of n.
     */
    private static Container<Integer> multipleOf(final int n) {
        return new Container<Integer>() {
            public boolean contains(Integer o) {
                return o % n == 0;
            }
        };
    }

    /**
     * Lists the numbers from 1 to 12 that the container accepts, each followed by a space.
     */
    private static String members(Container<Integer> c) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            if (c.contains(i)) {
                sb.append(i).append(' ');
            }
        }
        return sb.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void combineLogically() {
        Container<Integer> two = multipleOf(2), three = multipleOf(3), four = multipleOf(4);
        assertEquals("6 12 ", members(LogicalContainers.and(two, three)));
        assertEquals("2 3 4 6 8 9 10 12 ", members(LogicalContainers.or(two, three)));
        // xor keeps the multiples of just one of the two, so 6 and 12, which are multiples of
        // both, drop out.
        assertEquals("2 3 4 8 9 10 ", members(LogicalContainers.xor(two, three)));
        // eq holds where both agree: neither a multiple of 2 nor of 3 (1, 5, 7, 11) or a multiple
        // of both (6, 12).
        assertEquals("1 5 6 7 11 12 ", members(LogicalContainers.eq(two, three)));
        assertEquals("1 3 5 7 9 11 ", members(LogicalContainers.not(two)));
        // With three containers, and needs a multiple of 2, 3 and 4, which below 13 is only 12.
        assertEquals("12 ", members(LogicalContainers.and(two, three, four)));
        assertEquals("2 3 4 6 8 9 10 12 ", members(LogicalContainers.or(two, three, four)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nestedIteratorSkipsNullAndEmptyLists() {
        // Null and empty inner lists must be skipped without an exception, leaving 1, 2, 3.
        List<List<Integer>> lists = Arrays.asList(null, Arrays.asList(1, 2), Collections.<Integer>emptyList(), null,
                Arrays.asList(3));
        StringBuilder sb = new StringBuilder();
        for (NestedIterator<Integer> it = new NestedIterator<Integer>(lists); it.hasNext();) {
            sb.append(it.next());
        }
        assertEquals("123", sb.toString());
    }
}

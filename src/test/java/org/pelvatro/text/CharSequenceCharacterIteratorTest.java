/*
 * Checks CharSequenceCharacterIterator over a sub-range of a StringBuilder, walked forward and
 * back with the helpers of the list iterator test.
 */
package org.pelvatro.text;

import static org.junit.Assert.assertEquals;
import static org.pelvatro.text.CharSequenceListCharacterIteratorTest.backward;
import static org.pelvatro.text.CharSequenceListCharacterIteratorTest.forward;

import java.text.CharacterIterator;

import org.junit.Test;

public class CharSequenceCharacterIteratorTest {
    @Test
    public void walksARange() {
        // The range is chars 1 up to 5 of "abcdef", with the position starting at 2, so current is
        // 'c' and the walks give "bcde"; setIndex(5) hits the end and gives DONE.
        CharSequenceCharacterIterator it = new CharSequenceCharacterIterator(new StringBuilder("abcdef"), 1, 5, 2);
        assertEquals('c', it.current());
        assertEquals("bcde", forward(it));
        assertEquals(CharacterIterator.DONE, it.next());
        assertEquals('e', it.previous());
        assertEquals("edcb", backward(it));
        assertEquals('d', it.setIndex(3));
        assertEquals(CharacterIterator.DONE, it.setIndex(5));
    }
}

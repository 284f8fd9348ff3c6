/*
 * Checks CharSequenceListCharacterIterator, which iterates a list of text pieces as one continuous
 * sequence, skipping empty and null pieces, forward, backward and by random index, over the whole
 * list or over a sub-range.
 */
package org.pelvatro.text;

import static org.junit.Assert.assertEquals;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CharSequenceListCharacterIteratorTest {
    /**
     * The empty string and the null piece add no chars, so the whole text is "abcdef".
     */
    private final List<String> pieces = Arrays.asList("ab", "", "cd", null, "ef");

    /**
     * Package-private so CharSequenceCharacterIteratorTest can reuse it; walks from first to DONE.
     */
    static String forward(CharacterIterator it) {
        StringBuilder sb = new StringBuilder();
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        return sb.toString();
    }

    static String backward(CharacterIterator it) {
        StringBuilder sb = new StringBuilder();
        for (char c = it.last(); c != CharacterIterator.DONE; c = it.previous()) {
            sb.append(c);
        }
        return sb.toString();
    }

    @Test
    public void walksAcrossPieces() {
        CharSequenceListCharacterIterator it = new CharSequenceListCharacterIterator(pieces);
        assertEquals("abcdef", forward(it));
        // After the forward walk runs past the last char, the index rests at the end, 6, and
        // previous steps back to 'f'.
        assertEquals(6, it.getIndex());
        assertEquals('f', it.previous());
        assertEquals("fedcba", backward(it));
        assertEquals("abcdef", forward(it));
        assertEquals("bcde", forward(new CharSequenceListCharacterIterator(pieces, 1, 5)));
        assertEquals("edcb", backward(new CharSequenceListCharacterIterator(pieces, 1, 5)));
    }

    @Test
    public void setIndexBackAndForth() {
        CharSequenceListCharacterIterator it = new CharSequenceListCharacterIterator(pieces);
        // Jumps back and forth across piece borders; index 5 lies in "ef", after the null piece.
        assertEquals('c', it.setIndex(2));
        assertEquals('f', it.setIndex(5));
        assertEquals('b', it.setIndex(1));
        assertEquals('c', it.next());
        assertEquals('b', it.previous());
        assertEquals('a', it.previous());
        // Setting the index to the end gives DONE, and previous from there returns the last char.
        assertEquals(CharacterIterator.DONE, it.setIndex(6));
        assertEquals('f', it.previous());
        // A single int after the list sets the start position: index 3 is 'd'.
        assertEquals('d', new CharSequenceListCharacterIterator(pieces, 3).current());
    }
}

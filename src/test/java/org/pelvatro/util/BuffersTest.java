/*
 * Checks the buffer classes of the util package: CharQueue wrapping round, growing and trimming,
 * CharSequenceList reading across its pieces, reading each of them as a Readable, which drains it,
 * and CodePointCharSequence and CharArray.
 */
package org.pelvatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.CharBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.pelvatro.lang.CodePointCharSequence;

public class BuffersTest {
    @Test
    public void charQueueWrapsRoundAndGrows() throws Exception {
        // After "abc", removec and remove(1), only "c" is left, so "def" fits in the 4 slots by
        // wrapping round, and the capacity stays at 4.
        CharQueue q = new CharQueue(4);
        q.offer("abc");
        assertEquals('a', q.removec());
        q.remove(1);
        q.offer(new StringBuilder("def"));
        assertEquals(4, q.capacity());
        assertEquals("cdef", q.subSequence(0, q.length()).toString());
        // "gh" and 'i' exceed 4 chars, so the queue has to grow.
        q.append("gh").append('i');
        assertEquals("cdefghi", new String(q.toArray(new char[0])));
        char[] head = new char[3];
        assertEquals(3, q.copy(head, 0, 3));
        assertEquals("cde", new String(head));
        assertEquals('i', q.charAt(6));
        q.remove(2);
        // After remove(2) five chars remain, and trimming to that length shrinks the capacity to
        // 5.
        assertTrue(q.trimTo(q.length()));
        assertEquals(5, q.capacity());
        assertEquals("efghi", new String(q.subArray(0, 5)));
    }

    @Test
    public void charSequenceListReadsAcrossItsPieces() throws Exception {
        CharSequenceList list = new CharSequenceList(Arrays.<CharSequence>asList("ab", "", new StringBuilder("cd")));
        list.append("ef");
        assertEquals(6, list.length());
        assertEquals('e', list.charAt(4));
        char[] dst = new char[6];
        // Copies chars 1 to 5, across the empty piece and onto the appended one, into dst from
        // index 1.
        list.getChars(1, 5, dst, 1);
        assertEquals("bcde", new String(dst, 1, 4));
        assertEquals("bcde", list.subSequence(1, 5).toString());
        assertEquals("abcdef", list.toString());
    }

    /** reads the source through a buffer of 3 until it ends, as a read loop does */
    private static String readAll(Readable source) throws Exception {
        StringBuilder sb = new StringBuilder();
        CharBuffer cb = CharBuffer.allocate(3);
        for (int i = 0; i < 10 && source.read(cb) != -1; i++) {
            cb.flip();
            sb.append(cb);
            cb.clear();
        }
        return sb.toString();
    }

    @Test
    public void readablesHandOutTheirTextOnceInPieces() throws Exception {
        CharQueue q = new CharQueue(4);
        // "xyab" less two chars, plus "cd", wraps round the 4 slots, yet the queue must still read
        // in order.
        q.offer("xyab");
        q.remove(2);
        q.offer("cd");
        assertEquals("abcd", readAll(q));
        CharArray a = new CharArray();
        a.append("東京タワー");
        assertEquals("東京タワー", readAll(a));
        CharArray c = new CharArray();
        c.append("ef");
        CharSequenceList list = new CharSequenceList(Arrays.<CharSequence>asList("abcd", CharBuffer.wrap("  "), c));
        assertEquals("abcd  ef", readAll(list));
        // The list holds a CharArray as one of its pieces, and after the read its length is 0, so
        // reading removes the text.
        assertEquals(0, list.length());
    }

    @Test
    public void codePointAndCharArray() throws Exception {
        CodePointCharSequence cp = new CodePointCharSequence();
        // A supplementary code point takes two chars, a surrogate pair, so the length is 2.
        cp.set(0x20BB7);
        assertEquals(2, cp.length());
        assertTrue(cp.equals("\uD842\uDFB7"));
        assertEquals("\uDFB7", cp.subSequence(1, 2).toString());
        CharArray a = new CharArray(2);
        a.append("東京").append('駅');
        // setLength cuts the content to 2 chars, so index 2 is out of range, and the next append
        // writes from there.
        a.setLength(2);
        try {
            a.charAt(2);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        a.append(new StringBuilder("タワー"));
        assertEquals("東京タワー", a.toString());
        assertEquals("京タ", a.subSequence(1, 3).toString());
    }
}

/*
 * Checks the two reader wrappers of the io package on short texts: UnicodeNormalizationReader in
 * its default form and with NFKC, and LookaheadReader peeking by char and by code point before it
 * consumes. Both tests then call reset with a new source on the same object and expect the new
 * text from its start, so reset has to drop everything left over from the first source.
 */
package org.pelvatro.io;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import com.ibm.icu.text.Normalizer;

public class ReadersTest {
    @Test
    public void normalizesAStreamAndAnotherAfterReset() throws Exception {
        // e + combining acute; full-width A; a supplementary ideograph; a half-width katakana with its sound mark
        String text = "e\u0301\uFF21\uD842\uDFB7\uFF76\uFF9E";
        // With no form given, the expected output composes e and the combining acute into one char
        // but keeps the full-width A and the half-width katakana as they are.
        UnicodeNormalizationReader nfc = new UnicodeNormalizationReader(new StringReader(text));
        assertEquals("\u00E9\uFF21\uD842\uDFB7\uFF76\uFF9E", IOUtils.toString(nfc));
        // Under NFKC the full-width A becomes a plain A, and the half-width katakana with its
        // sound mark becomes the single char U+30AC, so five chars of input shrink to four.
        UnicodeNormalizationReader nfkc = new UnicodeNormalizationReader(new StringReader(text), Normalizer.NFKC, 4);
        assertEquals("\u00E9A\uD842\uDFB7\u30AC", IOUtils.toString(nfkc));
        nfkc.reset(new StringReader("\uFF11\uFF12"));
        assertEquals("12", IOUtils.toString(nfkc));
    }

    /**
     * Returns what a single read call delivers, which can be fewer than n chars when the source
     * ends first.
     */
    private static String read(Reader r, int n) throws IOException {
        char[] buf = new char[n];
        return new String(buf, 0, r.read(buf, 0, n));
    }

    @Test
    public void looksAheadByCharAndCodePoint() throws Exception {
        // Char indexes are a=0, high surrogate=1, low=2, b=3, so lookahead(3) is 'b'; by code
        // point a=0, ideograph=1, b=2, c=3, d=4, and index 5 lies past the end, giving -1.
        LookaheadReader r = new LookaheadReader(new StringReader("a\uD842\uDFB7bcd"));
        assertEquals('b', r.lookahead(3));
        assertEquals(0x20BB7, r.lookaheadCodePoint(1));
        assertEquals('c', r.lookaheadCodePoint(3));
        assertEquals(-1, r.lookaheadCodePoint(5));
        assertEquals('a', r.read());
        assertEquals(0x20BB7, r.readCodePoint());
        assertEquals("bc", read(r, 2));
        r.reset(new StringReader("x\uD842\uDFB7yz"));
        assertEquals('y', r.lookaheadCodePoint(2));
        // Skipping two code points, x and the ideograph, moves over three chars, and that char
        // count is what skipCodePoint returns.
        assertEquals(3, r.skipCodePoint(2));
        assertEquals("yz", read(r, 5));
        assertEquals(-1, r.read());
    }
}

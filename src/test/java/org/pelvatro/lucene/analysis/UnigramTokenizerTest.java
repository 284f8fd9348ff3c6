/*
 * Checks that UnigramTokenizer yields one token per user-perceived character, keeping surrogate
 * pairs and base-plus-combining-mark pairs as single two-char tokens, and that reset restarts its
 * offsets at zero.
 */
package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.pelvatro.lucene.analysis.Tokens.dump;

import java.io.StringReader;

import org.junit.Test;

public class UnigramTokenizerTest {
    @Test
    public void surrogatePairsAndCombiningMarksStayWhole() throws Exception {
        UnigramTokenizer t = new UnigramTokenizer(new StringReader("a\uD842\uDFB7e\u0301\u304B\u3099"));
        assertEquals("a:0-1:unigram \uD842\uDFB7:1-3:unigram e\u0301:3-5:unigram \u304B\u3099:5-7:unigram", dump(t));
        // After reset the offsets begin again at 0, not after the 7 chars of the first text.
        t.reset(new StringReader("xy"));
        assertEquals("x:0-1:unigram y:1-2:unigram", dump(t));
    }
}

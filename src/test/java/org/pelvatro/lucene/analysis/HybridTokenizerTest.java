/*
 * Checks HybridTokenizer, which splits its input into script runs through sub-readers and passes
 * each run to the tokenizer registered for it, and checks how a SubReader loads characters into
 * its queue. The sub-readers are built on an empty LookaheadReader, and reset on the hybrid
 * tokenizer supplies the real text.
 */
package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.pelvatro.lucene.analysis.Tokens.dump;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.junit.Test;
import org.pelvatro.io.LookaheadReader;

public class HybridTokenizerTest {
    @Test
    public void runsGoToTheirTokenizers() throws Exception {
        // The tokenizer is built on empty text and fed only by reset, after all three runs are
        // registered.
        HybridTokenizer t = new HybridTokenizer(new StringReader(""));
        LookaheadReader none = new LookaheadReader(new StringReader(""));
        EnglishSubReader english = new EnglishSubReader(none);
        CJKSubReader cjk = new CJKSubReader(none);
        HangulSubReader hangul = new HangulSubReader(none);
        t.register(english, new WhitespaceTokenizer(english));
        t.register(cjk, new UnigramTokenizer(cjk));
        t.register(hangul, new UnigramTokenizer(hangul));
        t.reset(new StringReader("Hello 東京 タワー 한국 self-\n contained"));
        // whitespace between CJK characters is skipped, a hyphenated word is joined across the line break
        assertEquals("Hello:word 東:unigram 京:unigram タ:unigram ワ:unigram ー:unigram 한:unigram 국:unigram"
                + " self-contained:word", dump(t).replaceAll(":\\d+-\\d+", ""));
    }

    @Test
    public void loadedSequencesKeepTheirOwnCombiningMarks() throws Exception {
        // This carryon loads two sequences in a row; the expected queue holds three base letters,
        // each with its mark, and stops before c, so a mark stays with the letter it follows.
        SubReader r = new SubReader(new LookaheadReader(new StringReader("e\u0301a\u0300b\u0302c"))) {
            protected boolean carryon() throws IOException {
                return loadNextSequence() && loadNextSequence();
            }
        };
        assertEquals(true, r.start());
        assertEquals("e\u0301a\u0300b\u0302", new String(r.queue.toArray(new char[0])));
    }
}

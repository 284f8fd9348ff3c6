/*
 * Checks NormalizingQueryParser: by default it normalizes the query text outside quoted phrases
 * before parsing, NORMALIZE_ALL normalizes inside them too, and an option it doesn't support fails
 * once parsing starts.
 */
package org.pelvatro.lucene.queryParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.junit.Test;

public class NormalizingQueryParserTest {
    /**
     * Holds full-width letters, a phrase in curly quotes, a phrase in straight quotes of
     * full-width letters, and a backslash before a full-width quote.
     */
    private static final String QUERY = "ＡＢＣ AND “ｶﾞ １” OR \"ＸＹ\" \\＂";

    @Test
    public void normalizesOutsideTheQuotes() throws Exception {
        NormalizingQueryParser p = new NormalizingQueryParser("f", new WhitespaceAnalyzer());
        // Outside the quotes ＡＢＣ becomes ABC, the curly quotes and the escaped full-width quote
        // become straight quotes, and the text inside either kind of quote is left as it was.
        assertEquals("ABC AND \"ｶﾞ １\" OR \"ＸＹ\" \\\"", p.normalizeUnquated(QUERY));
        // AND turns both of its sides into required clauses, and the single-word phrase "ＸＹ"
        // becomes a plain term.
        assertEquals("+f:ABC +f:\"ｶﾞ １\" f:ＸＹ f:\"", p.parse(QUERY).toString());
    }

    @Test
    public void normalizesAllOrRefusesOtherOptions() throws Exception {
        NormalizingQueryParser p = new NormalizingQueryParser("f", new WhitespaceAnalyzer(),
                NormalizingQueryParser.NORMALIZE_ALL);
        // With NORMALIZE_ALL the phrase content is normalized as well, so ｶﾞ １ becomes ガ 1.
        assertEquals("+f:ABC +f:\"ガ 1\"", p.parse("ＡＢＣ AND \"ｶﾞ １\"").toString());
        try {
            new NormalizingQueryParser("f", new WhitespaceAnalyzer(), NormalizingQueryParser.NORMALIZE_TERM).parse("a");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }
}

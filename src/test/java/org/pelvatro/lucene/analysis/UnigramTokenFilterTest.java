/*
 * Checks UnigramTokenFilter, which splits chosen tokens from the Japanese tokenizer into single
 * characters typed "unigram" with offsets of one char each. By default it splits the unknown
 * words; a list with a flag, or ignore and target params, change which types are split.
 */
package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.pelvatro.lucene.analysis.Tokens.dump;
import static org.pelvatro.lucene.analysis.Tokens.param;

import java.io.StringReader;
import java.util.Arrays;

import org.jdom.Element;
import org.junit.Test;

public class UnigramTokenFilterTest {
    @Test
    public void splitsTheUnknownWordsByDefault() throws Exception {
        // Only ぴゅん, the unknown word, is split; the place name and the particle keep their types
        // and offsets.
        assertEquals("東京:0-2:名詞-固有名詞-地域-一般 で:2-3:助詞-格助詞-一般 ぴ:3-4:unigram ゅ:4-5:unigram ん:5-6:unigram",
                dump(new UnigramTokenFilter(sen())));
    }

    /**
     * Builds a fresh tokenizer on each call, because dump consumes a stream.
     */
    private static SenJapaneseTokenizer sen() throws Exception {
        return new SenJapaneseTokenizer(new StringReader("東京でぴゅん"), new Element[] {param("surface", "true")});
    }

    private static String types(UnigramTokenFilter f) throws Exception {
        return dump(f).replaceAll(":\\d+-\\d+", "");
    }

    @Test
    public void splitsTheChosenTypes() throws Exception {
        String allButParticle = "東:unigram 京:unigram で:助詞-格助詞-一般 ぴ:unigram ゅ:unigram ん:unigram";
        // With true the list names types to leave whole, so everything but the particle is split;
        // the "ignore" param gives the same result.
        assertEquals(allButParticle, types(new UnigramTokenFilter(sen(), Arrays.asList("助詞-格助詞-一般"), true)));
        assertEquals(allButParticle, types(new UnigramTokenFilter(sen(), new Element[] {param("ignore", "助詞-格助詞-一般")})));
        // With false the list names the types to split; naming 未知語 brings back the default
        // behaviour.
        assertEquals("東京:名詞-固有名詞-地域-一般 で:助詞-格助詞-一般 ぴ:unigram ゅ:unigram ん:unigram",
                types(new UnigramTokenFilter(sen(), Arrays.asList("未知語"), false)));
        // a target is split even where it is ignored
        assertEquals("東:unigram 京:unigram で:unigram ぴ:unigram ゅ:unigram ん:unigram", types(new UnigramTokenFilter(sen(),
                new Element[] {param("ignore", "助詞-格助詞-一般"), param("target", "助詞-格助詞-一般")})));
    }
}

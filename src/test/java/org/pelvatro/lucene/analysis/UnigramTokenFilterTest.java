package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.pelvatro.lucene.analysis.Tokens.dump;
import static org.pelvatro.lucene.analysis.Tokens.param;

import java.io.StringReader;

import org.jdom.Element;
import org.junit.Test;

public class UnigramTokenFilterTest {
    @Test
    public void splitsTheUnknownWordsByDefault() throws Exception {
        SenJapaneseTokenizer sen = new SenJapaneseTokenizer(new StringReader("東京でぴゅん"),
                new Element[] {param("surface", "true")});
        assertEquals("東京:0-2:名詞-固有名詞-地域-一般 で:2-3:助詞-格助詞-一般 ぴ:3-4:unigram ゅ:4-5:unigram ん:5-6:unigram",
                dump(new UnigramTokenFilter(sen)));
    }
}

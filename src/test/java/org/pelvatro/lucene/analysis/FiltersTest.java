/*
 * Checks two token filters that are configured through param elements. TokenTypeFilter keeps
 * tokens whose type is in an accept list, here on top of the Japanese tokenizer, and
 * StopWordFilter drops listed words read from a whitespace tokenizer. Both are driven by
 * ignoreCase, and the type filter also by position increments.
 */
package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.pelvatro.lucene.analysis.Tokens.param;
import static org.pelvatro.lucene.analysis.Tokens.terms;

import java.io.StringReader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.WhitespaceTokenizer;
import org.jdom.Element;
import org.junit.Test;

public class FiltersTest {
    /**
     * Builds a param named "accept" with one pos child per type, the list form the type filter
     * reads.
     */
    private static Element accept(String... types) {
        Element accept = param("accept", "");
        for (String type : types) {
            accept.addContent(new Element("pos").setText(type));
        }
        return accept;
    }

    /**
     * The tokenizer prefixes its types with "JA:" while the accept list spells them "ja:", so
     * nouns pass only when ignoreCase is true.
     */
    private static TokenTypeFilter nouns(String text, boolean ignoreCase) throws Exception {
        SenJapaneseTokenizer sen = new SenJapaneseTokenizer(new StringReader(text),
                new Element[] {param("type-prefix", "JA:")});
        return new TokenTypeFilter(sen, new Element[] {accept("ja:名詞-一般", " ", "ja:名詞-固有名詞-地域-一般"),
                param("ignoreCase", Boolean.toString(ignoreCase))});
    }

    /**
     * Writes each term with its position increment, which shows the gaps left by the tokens that
     * were dropped.
     */
    private static String increments(TokenStream ts) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Token t = ts.next(new Token()); t != null; t = ts.next(t)) {
            sb.append(t.term()).append('+').append(t.getPositionIncrement()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void keepsTheAcceptedPartsOfSpeech() throws Exception {
        assertEquals("東京|本", terms(nouns("東京で本を買った", true)));
        // Without ignoreCase the "JA:" and "ja:" prefixes differ, so every token is dropped and
        // the result is empty.
        assertEquals("", terms(nouns("東京で本を買った", false)));
    }

    @Test
    public void droppedTokensAddTheirIncrementsWhenEnabled() throws Exception {
        TokenTypeFilter f = nouns("東京で本を買った", true);
        f.setEnablePositionIncrements(true);
        // In 東京で本を, the dropped で lies between the two nouns, so with increments enabled 本 gets 1
        // + 1 = 2; a new filter left at its setting gives 1.
        assertEquals("東京+1 本+2 ", increments(f));
        assertEquals("東京+1 本+1 ", increments(nouns("東京で本を買った", true)));
    }

    @Test
    public void stopWordsFromWordsAndLetters() throws Exception {
        Element stop = param("stop", "");
        // The word " The " matches "The", so it is trimmed, and the letters text "a , ?" yields
        // three stop words, "a", "," and "?".
        stop.addContent(new Element("word").setText(" The ")).addContent(new Element("letters").setText("a , ?"));
        String text = "The cat , THE a b ? A";
        assertEquals("cat|b", terms(new StopWordFilter(new WhitespaceTokenizer(new StringReader(text)),
                new Element[] {stop, param("ignoreCase", "TRUE")})));
        assertEquals("cat|THE|b|A", terms(new StopWordFilter(new WhitespaceTokenizer(new StringReader(text)),
                new Element[] {stop})));
    }
}

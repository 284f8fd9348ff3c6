/*
 * Checks ConfigurableDispatchAnalyzer built from XML configuration files, from streams and from
 * its default resource, and ConfigurableHybridTokenizer built from a file path. A case picks its
 * analyzer by field name and exact name, pattern or default, and a case of configuration errors
 * gives different exceptions. The Seen filter records terms in a static buffer, so a test must
 * clear it before it reads it.
 */
package org.pelvatro.lucene.analysis.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.pelvatro.lucene.analysis.Tokens.dump;
import static org.pelvatro.lucene.analysis.Tokens.terms;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.junit.Test;

public class ConfigurableDispatchAnalyzerTest {
    /** records the terms that pass, to show what was analyzed */
    public static class Seen extends TokenFilter {
        /**
         * Static, so the buffer is shared by every Seen instance, including those the
         * configuration builds by reflection.
         */
        static StringBuilder terms = new StringBuilder();

        public Seen(TokenStream in) {
            super(in);
        }

        /**
         * Passes each token through unchanged and notes its term only when it is not null.
         */
        public Token next(Token t) throws IOException {
            Token r = input.next(t);
            if (r != null) {
                terms.append(r.term()).append(' ');
            }
            return r;
        }
    }

    private static String tokens(Analyzer a, String field, String text) throws IOException {
        return terms(a.tokenStream(field, new StringReader(text)));
    }

    /**
     * The ignorable flag decides whether a field that names an unknown analyzer fails the load or
     * is left out.
     */
    private static ConfigurableDispatchAnalyzer fromText(String xconf, boolean ignorable) throws IOException {
        return new ConfigurableDispatchAnalyzer(new ByteArrayInputStream(xconf.getBytes("UTF-8")), ignorable);
    }

    @Test
    public void dispatchesByFieldName() throws Exception {
        Seen.terms.setLength(0);
        ConfigurableDispatchAnalyzer a = new ConfigurableDispatchAnalyzer("src/test/resources/dispatch.xconf");
        // Building from dispatch.xconf is expected to have passed "warm up" through a chain that
        // contains Seen before any call to tokenStream.
        assertEquals("warm up ", Seen.terms.toString());
        assertEquals("Ab|Cd", tokens(a, "body", "Ab Cd"));
        assertEquals("ab|cd", tokens(a, "name_lower", "Ab Cd"));
        // "id12" is analyzed as one keyword token, while "id1x", which differs only in its last
        // char, falls to the default and is split.
        assertEquals("Ab Cd", tokens(a, "id12", "Ab Cd"));
        assertEquals("A|b| |C|d", tokens(a, "nested", "Ab Cd"));
        assertEquals("Ab|Cd", tokens(a, "id1x", "Ab Cd"));
        // only the place name is split into unigrams; the unknown word stays whole
        assertEquals("東:0-1:unigram 京:1-2:unigram で:2-3:助詞-格助詞-一般 ぴゅんぴゅん:3-9:未知語",
                dump(a.tokenStream("ja", new StringReader("東京でぴゅんぴゅん"))));
        // Two reusableTokenStream calls on the same field must each give only their own text, with
        // nothing left over from the earlier call.
        assertEquals("x|y", terms(a.reusableTokenStream("body", new StringReader("x y"))));
        assertEquals("z", terms(a.reusableTokenStream("body", new StringReader("z"))));
    }

    @Test
    public void defaultResourceSplitsScripts() throws Exception {
        // The no-argument constructor is expected to split the Latin word as one token and the CJK
        // and Hangul chars one by one.
        assertEquals("Hello|東|京|한|국", tokens(new ConfigurableDispatchAnalyzer(), "any", "Hello東京한국"));
    }

    @Test
    public void hybridTokenizerFromConfigPath() throws Exception {
        assertEquals("abc|東|京", terms(new ConfigurableHybridTokenizer("src/test/resources/hybrid.xml",
                new StringReader("ABC東京"))));
        try {
            // A missing hybrid file gives an IOException, while a missing xconf path above gives
            // an IllegalArgumentException.
            new ConfigurableHybridTokenizer("src/test/resources/missing.xml", new StringReader(""));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void configurationErrors() throws Exception {
        try {
            new ConfigurableDispatchAnalyzer("src/test/resources/missing.xconf");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        String analyzers = "<analyzer name='kw' class='org.apache.lucene.analysis.KeywordAnalyzer'/>";
        try {
            // A field mapping without a field marked type='default' is refused with this message.
            fromText("<dispatch>" + analyzers + "<field><name>f</name><analyzer name='kw'/></field></dispatch>", false);
            fail();
        } catch (IllegalConfigurationException e) {
            assertEquals("default analyzer is not provided", e.getMessage());
        }
        String unknown = "<dispatch>" + analyzers + "<field><name type='default'/><analyzer name='kw'/></field>"
                + "<field><name>f</name><analyzer name='nope'/></field></dispatch>";
        try {
            fromText(unknown, false);
            fail();
        } catch (IllegalConfigurationException e) {
            assertEquals("not found a analyzer with the name 'nope'", e.getMessage());
        }
        // the field is left out and takes the default
        assertEquals("a b", tokens(fromText(unknown, true), "f", "a b"));
    }
}

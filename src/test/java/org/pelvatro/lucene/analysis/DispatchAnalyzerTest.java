/*
 * Checks that a DispatchAnalyzer hands each field to the analyzer that a resolver picks through
 * its field matchers. Every case tokenizes "Ab Cd", so the output shows which analyzer ran:
 * KeywordAnalyzer keeps "Ab Cd" whole, SimpleAnalyzer lowercases and splits it, and
 * WhitespaceAnalyzer splits it and keeps the case.
 */
package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.pelvatro.lucene.analysis.Tokens.terms;

import java.io.StringReader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.SimpleAnalyzer;
import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.junit.Test;

public class DispatchAnalyzerTest {
    private final Analyzer keyword = new KeywordAnalyzer();
    private final Analyzer lower = new SimpleAnalyzer();
    private final Analyzer whitespace = new WhitespaceAnalyzer();

    /**
     * Joins the terms with '|', so "Ab Cd" is a single keyword token and "Ab|Cd" is two tokens.
     */
    private static String tokens(Analyzer a, String field) throws Exception {
        return terms(a.tokenStream(field, new StringReader("Ab Cd")));
    }

    @Test
    public void dispatchesInCode() throws Exception {
        PatternAnalyzerResolver patterns = new PatternAnalyzerResolver();
        patterns.register(new WildcardFieldMatcher("t?tle*"), lower);
        patterns.register(new RegexFieldMatcher("id[0-9]+"), keyword);
        // A null matcher registers the fallback, so "idx", which fails "id[0-9]+", ends up with
        // the whitespace analyzer.
        patterns.register(null, whitespace);
        DispatchAnalyzer a = new DispatchAnalyzer(patterns);
        assertEquals("ab|cd", tokens(a, "title2"));
        assertEquals("Ab Cd", tokens(a, "id7"));
        assertEquals("Ab|Cd", tokens(a, "idx"));
        // Simplifying a set that holds wildcard and regex matchers is expected to give null,
        // whereas the set below, with only a simple name and a default, simplifies to a resolver
        // that dispatches the same way.
        assertNull(patterns.simplify());

        patterns = new PatternAnalyzerResolver();
        patterns.register(new SimpleFieldMatcher("id"), keyword);
        patterns.register(null, whitespace);
        a = new DispatchAnalyzer(patterns.simplify());
        assertEquals("Ab Cd", tokens(a, "id"));
        assertEquals("Ab|Cd", tokens(a, "other"));
    }

    @Test
    public void simpleResolverRejectsAnOverlappingField() {
        SimpleAnalyzerResolver simple = new SimpleAnalyzerResolver();
        // Registering the same field name with the same analyzer twice is accepted; only a
        // different analyzer for a name already taken is refused.
        simple.register(new SimpleFieldMatcher("id"), keyword);
        simple.register(new SimpleFieldMatcher("id"), keyword);
        try {
            simple.register(new SimpleFieldMatcher("id"), lower);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("field 'id' is overlapped", e.getMessage());
        }
        try {
            // A wildcard that also covers "id" counts as an overlap too, even though its pattern
            // differs from the name.
            simple.register(new WildcardFieldMatcher("id*"), lower);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Test helpers that turn a token stream into one string, so that a single assertEquals checks a
 * whole run of tokens, and that build the param elements read by the tokenizers and filters under
 * test. Both dump and terms drain the stream, so each stream can be turned into text only once.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.jdom.Element;

/** Test helpers: tokens as text, and param elements. */
public class Tokens {
    /** "term:start-end:type" of each token, joined by spaces */
    public static String dump(TokenStream ts) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The token returned by next is passed back in as the token to reuse; the loop ends when
        // next returns null.
        for (Token t = ts.next(new Token()); t != null; t = ts.next(t)) {
            // A space is added only once something has been written, so there is no leading
            // separator.
            sb.append(sb.length() > 0 ? " " : "").append(t.term()).append(':')
              .append(t.startOffset()).append('-').append(t.endOffset()).append(':').append(t.type());
        }
        return sb.toString();
    }

    /** the terms of the tokens, joined by '|' */
    public static String terms(TokenStream ts) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Token t = ts.next(new Token()); t != null; t = ts.next(t)) {
            sb.append(sb.length() > 0 ? "|" : "").append(t.term());
        }
        return sb.toString();
    }

    public static Element param(String name, String text) {
        // Produces <param name="...">text</param>, the form the tokenizers and filters take in
        // their Element arrays.
        return new Element("param").setAttribute("name", name).setText(text);
    }
}

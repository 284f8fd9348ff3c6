/*
 * Stand-in for the Sen morphological analyzer, which no package registry serves. It is not Sen:
 * it uses the IPADIC dictionary bundled with Kuromoji in place of the .sen files whose paths it is
 * given, and holds only what org.pelvatro.lucene.analysis.SenJapaneseTokenizer calls.
 */
package net.java.sen.ja;

import java.util.List;

import com.atilika.kuromoji.ipadic.Token;

import net.java.sen.Tokenizer;

/**
 * The Japanese tokenizer; the dictionary is Kuromoji's IPADIC, loaded once and shared.
 */
public class JapaneseTokenizer extends Tokenizer {
    private static com.atilika.kuromoji.ipadic.Tokenizer dictionary;

    /**
     * The paths of the dictionary files and their charset are not read: the bundled dictionary serves them.
     */
    public JapaneseTokenizer(String token, String doubleArray, String posInfo, String connection, String charset) {
        synchronized (JapaneseTokenizer.class) {
            if (dictionary == null) {
                dictionary = new com.atilika.kuromoji.ipadic.Tokenizer();
            }
        }
    }

    @Override
    public List<Token> tokenize(String text) {
        return dictionary.tokenize(text);
    }
}

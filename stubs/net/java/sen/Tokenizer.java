/*
 * Stand-in for the Sen morphological analyzer, which no package registry serves. It is not Sen:
 * it uses the IPADIC dictionary bundled with Kuromoji in place of the .sen files whose paths it is
 * given, and holds only what org.pelvatro.lucene.analysis.SenJapaneseTokenizer calls.
 */
package net.java.sen;

import java.util.List;

import com.atilika.kuromoji.ipadic.Token;

/**
 * A tokenizer of a language, which {@link Viterbi} analyzes with.
 */
public abstract class Tokenizer {
    /**
     * Splits the text into morphemes with the dictionary.
     */
    public abstract List<Token> tokenize(String text);
}

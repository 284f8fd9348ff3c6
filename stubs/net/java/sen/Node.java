/*
 * Stand-in for the Sen morphological analyzer, which no package registry serves. It is not Sen:
 * it uses the IPADIC dictionary bundled with Kuromoji in place of the .sen files whose paths it is
 * given, and holds only what org.pelvatro.lucene.analysis.SenJapaneseTokenizer calls.
 */
package net.java.sen;

/**
 * A morpheme in the chain that {@link Viterbi#analyze(char[])} returns.
 */
public class Node {
    /** the next node; null on the last node */
    public Node next;
    /** the analyzed text */
    public char[] surface;
    /** the start of the morpheme in {@link #surface} */
    public int begin;
    /** the length of the morpheme */
    public int length;
    /** the dictionary's features of the morpheme; null for a word that the dictionary doesn't know */
    public String termInfo;
    String pos;
    String basicString;

    Node(char[] surface, int begin, int length) {
        this.surface = surface;
        this.begin = begin;
        this.length = length;
    }

    /** the part of speech, its levels joined by '-'; null for an unknown word */
    public String getPos() {
        return pos;
    }

    /** the base form; the surface where the dictionary gives none */
    public String getBasicString() {
        return basicString != null ? basicString : toString();
    }

    @Override
    public String toString() {
        return new String(surface, begin, length);
    }
}

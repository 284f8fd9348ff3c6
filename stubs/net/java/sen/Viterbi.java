/*
 * Stand-in for the Sen morphological analyzer, which no package registry serves. It is not Sen:
 * it uses the IPADIC dictionary bundled with Kuromoji in place of the .sen files whose paths it is
 * given, and holds only what org.pelvatro.lucene.analysis.SenJapaneseTokenizer calls.
 */
package net.java.sen;

import com.atilika.kuromoji.ipadic.Token;

/**
 * Analyzes a text into a chain of {@link Node}s: a head node, one node a morpheme, and a last node;
 * white space between the morphemes is left out.
 */
public class Viterbi {
    private final Tokenizer tokenizer;

    public Viterbi(Tokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public Node analyze(char[] text) {
        Node head = new Node(text, 0, 0);
        Node last = head;
        for (Token token : tokenizer.tokenize(new String(text))) {
            if (token.getSurface().trim().isEmpty()) {
                continue; // white space is no morpheme
            }
            Node node = new Node(text, token.getPosition(), token.getSurface().length());
            if (token.isKnown()) {
                node.termInfo = token.getAllFeatures();
                node.pos = join(token.getPartOfSpeechLevel1(), token.getPartOfSpeechLevel2(),
                        token.getPartOfSpeechLevel3(), token.getPartOfSpeechLevel4());
                if (!"*".equals(token.getBaseForm())) {
                    node.basicString = token.getBaseForm();
                }
            }
            last.next = node;
            last = node;
        }
        last.next = new Node(text, text.length, 0);
        return head;
    }

    /**
     * joins the levels of a part of speech with '-', leaving out '*'.
     */
    private static String join(String... levels) {
        StringBuilder pos = new StringBuilder();
        for (String level : levels) {
            if (level != null && !"*".equals(level)) {
                if (pos.length() > 0) {
                    pos.append('-');
                }
                pos.append(level);
            }
        }
        return pos.toString();
    }
}

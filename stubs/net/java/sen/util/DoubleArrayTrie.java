/*
 * Stand-in for the Sen morphological analyzer, which no package registry serves. It is not Sen:
 * it uses the IPADIC dictionary bundled with Kuromoji in place of the .sen files whose paths it is
 * given, and holds only what org.pelvatro.lucene.analysis.SenJapaneseTokenizer calls.
 */
package net.java.sen.util;

/**
 * The double-array trie of the dictionary; only its class is named, for its log.
 */
public class DoubleArrayTrie {
}

/*
 * Turns a reader into one token per user-perceived character unit: one char, plus its trail
 * surrogate if it forms a pair, plus any combining characters after it, whether BMP or
 * supplementary. Lookahead through a LookaheadReader decides whether the next chars belong to the
 * current token before they are read. A running char count gives the offsets, so they are
 * positions in UTF-16 units since the last reset.
 */
package org.pelvatro.lucene.analysis;

import com.ibm.icu.impl.UCharacterProperty;
import com.ibm.icu.text.UTF16;

import java.io.IOException;
import java.io.Reader;

import org.pelvatro.io.LookaheadReader;
import org.pelvatro.lang.CharacterUtils;
import org.pelvatro.util.CharQueue;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

/**
 * This class splits a character sequence of text in input stream into characters
 * one by one, keeping surrogate pairs and combining characters together. Each
 * character has {@link #TOKEN_TYPE} as its type.
 */
public class UnigramTokenizer extends Tokenizer {
  public static final String TOKEN_TYPE = "unigram";

  /**
   * Create a new UnigramTokenizer that reads from a given character stream.
   * 
   * @param in a {@link Reader} to be tokenized.
   */
  public UnigramTokenizer(Reader in) {
    // input and lar are the same object; lar exposes lookahead on it.
    super(wrap(in));
    this.lar = (LookaheadReader) this.input;
    count = 0;
    buffer = new CharQueue(4);
  }

  private static LookaheadReader wrap(Reader in) {
    if (in instanceof LookaheadReader) {
      return (LookaheadReader) in;
    }
    return new LookaheadReader(in);
  }

  private LookaheadReader lar;
  /**
   * Chars consumed since the last reset; it is the current token's end offset.
   */
  private int count;
  private CharQueue buffer;

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.lucene.analysis.TokenStream#next(org.apache.lucene.analysis.Token)
   */
  @Override
  public Token next(final Token reusableToken) throws IOException {
    int ch = input.read();
    if (ch == -1) {
      return null;
    }
    this.buffer.clear();
    this.buffer.offerc((char) ch);
    ++count;
    // A lead surrogate not followed by a trail surrogate becomes a token of its own.
    if (UTF16.isLeadSurrogate((char) ch)) {
      if (-1 != (ch = lar.lookahead(0))) {
        if (UTF16.isTrailSurrogate((char) ch)) {
          this.input.read();
          this.buffer.offerc((char) ch);
          ++count;
        }
      }
    }
    // The loop update counts one char per pass, and the supplementary branch adds the second unit
    // itself.
    for (; -1 != (ch = lar.lookahead(0)); ++count) {
      if (UTF16.isLeadSurrogate((char) ch)) {
        int ch2 = lar.lookahead(1);
        // A surrogate pair joins the token only if its code point is a combining character;
        // otherwise the token ends before it.
        if ((-1 != ch2) && UTF16.isTrailSurrogate((char) ch2)
            && CharacterUtils.isCombiningCharacter(UCharacterProperty
                .getRawSupplementary((char) ch, (char) ch2))) {
          this.input.read();
          this.input.read();
          this.buffer.offerc((char) ch);
          this.buffer.offerc((char) ch2);
          ++count;
        } else {
          break;
        }
      } else {
        if (CharacterUtils.isCombiningCharacter(ch)) {
          this.input.read();
          this.buffer.offerc((char) ch);
        } else {
          break;
        }
      }
    }
    reusableToken.clear();
    final int len = this.buffer.length();
    this.buffer.copy(reusableToken.resizeTermBuffer(len), 0, len);
    reusableToken.setTermLength(len);
    // Start is end minus the length. For example, after 5 chars with a 2-char token, the offsets
    // are 3 to 5.
    reusableToken.setStartOffset(count - len);
    reusableToken.setEndOffset(count);
    reusableToken.setType(TOKEN_TYPE);
    return reusableToken;
  }

  /**
   * Resets the tokenizer to a new {@link Reader}.
   * 
   * @param in a Reader that this tokenizer reads.
   */
  @Override
  public void reset(Reader in) throws IOException {
    // The same LookaheadReader object is reused around the new reader, so input and lar stay the
    // same.
    lar.reset(in, 65536);
    count = 0;
    this.buffer.clear();
    this.buffer.trimTo(32);
  }
}

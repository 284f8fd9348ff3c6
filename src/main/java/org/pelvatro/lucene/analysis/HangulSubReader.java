/*
 * Sub-reader that keeps going only while the next code point lies in a Hangul block.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;

import org.pelvatro.io.LookaheadReader;

public class HangulSubReader extends SubReader {
  public HangulSubReader(LookaheadReader reader) { super(reader); }
  
  public boolean carryon() throws IOException {
    return isHangul(getFirstCodePoint());
  }
  
  /**
   * None of these ranges overlaps isCJK's, so a code point passes at most one of the two tests.
   */
  public static boolean isHangul(int codePoint) {
    return      0x1100 <= codePoint && codePoint <= 0x11FF
        || (   0x3130 <= codePoint && codePoint <= 0x318F)
        || (   0xA960 <= codePoint && codePoint <= 0xA97F)
        || (   0xAC00 <= codePoint && codePoint <= 0xD7FF)
        || (   0xFFA0 <= codePoint && codePoint <= 0xFFDF);
  }
}

package org.pelvatro.lucene.analysis;

import java.io.IOException;

import org.pelvatro.io.LookaheadReader;

public class HangulSubReader extends SubReader {
  public HangulSubReader(LookaheadReader reader) { super(reader); }
  
  public boolean carryon() throws IOException {
    return isHangul(getFirstCodePoint());
  }
  
  public static boolean isHangul(int codePoint) {
    return      4352 <= codePoint && codePoint <= 4607
        || (   12592 <= codePoint && codePoint <= 12687)
        || (   43360 <= codePoint && codePoint <= 43391)
        || (   44032 <= codePoint && codePoint <= 55295)
        || (   65440 <= codePoint && codePoint <= 65503);
  }
}

package org.pelvatro.lucene.analysis;

import java.io.IOException;

import org.pelvatro.io.LookaheadReader;

public class CJKSubReader extends SubReader {  
  public CJKSubReader(LookaheadReader reader) { super(reader); }

  public boolean carryon() throws IOException {
    int cp = getFirstCodePoint();
    
    if (isCJK(cp)) return true;
    
    // whitespace between CJK characters is skipped and the sub-read goes on
    if (isWhitespace(cp)) {
      int i = Character.codePointCount(queue,0,queue.length());
      while((cp=whole.lookaheadCodePoint(i))>=0 && isWhitespace(cp)) i++;
      if (isCJK(cp)) {
        whole.skipCodePoint(i);
        queue.clear();
        lookNextSequence();
        return carryon();
      }
    }
    
    return false;
  }
  
  public static boolean isCJK(int codePoint) {
    return     0x2E80 <= codePoint && ( codePoint <= 0x2FDF // CJK Radicals Supplement, Kangxi Radicals
        || (0x2FF0 <= codePoint && ( codePoint <= 0x312F   // Ideographic Description, CJK Symbols and Punctuation, Hiragana, Katakana, Bopomofo
        || (0x31F0 <= codePoint && ( codePoint <= 0x4DBF   // Katakana Phonetic Extensions, Enclosed CJK, CJK Compatibility, CJK Unified Ideographs Extension A
        || (0x4E00 <= codePoint && ( codePoint <= 0x9FFF   // CJK Unified Ideographs
        || (0xF900 <= codePoint && ( codePoint <= 0xFAFF   // CJK Compatibility Ideographs
        || (0xFE30 <= codePoint && ( codePoint <= 0xFE4F   // CJK Compatibility Forms
        || (0xFF00 <= codePoint && ( codePoint <= 0xFF9F   // Full-width ASCII, half-width Katakana
        || (0xFFE0 <= codePoint && ( codePoint <= 0xFFEF   // Full-width symbols
        || (0x20000 <= codePoint && ( codePoint <= 0x2A6DF  // CJK Unified Ideographs Extension B
        || (0x2A700 <= codePoint && ( codePoint <= 0x2B73F  // CJK Unified Ideographs Extension C
        || (0x2F800 <= codePoint &&   codePoint <= 0x2FA1F  // CJK Compatibility Ideographs Supplement
                            ))))))))))))))))))));
  }
}

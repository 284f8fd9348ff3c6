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
    return     11904 <= codePoint && ( codePoint <= 12255 // CJK Radicals Supplement, Kangxi Radicals
        || (12272 <= codePoint && ( codePoint <= 12591   // Ideographic Description, CJK Symbols and Punctuation, Hiragana, Katakana, Bopomofo
        || (12784 <= codePoint && ( codePoint <= 19903   // Katakana Phonetic Extensions, Enclosed CJK, CJK Compatibility, CJK Unified Ideographs Extension A
        || (19968 <= codePoint && ( codePoint <= 40959   // CJK Unified Ideographs
        || (63744 <= codePoint && ( codePoint <= 64255   // CJK Compatibility Ideographs
        || (65072 <= codePoint && ( codePoint <= 65103   // CJK Compatibility Forms
        || (65280 <= codePoint && ( codePoint <= 65439   // Full-width ASCII, half-width Katakana
        || (65504 <= codePoint && ( codePoint <= 65519   // Full-width symbols
        || (131072<= codePoint && ( codePoint <= 173791  // CJK Unified Ideographs Extension B
        || (173824<= codePoint && ( codePoint <= 177983  // CJK Unified Ideographs Extension C
        || (194560<= codePoint &&   codePoint <= 195103  // CJK Compatibility Ideographs Supplement
                            ))))))))))))))))))));
  }
}

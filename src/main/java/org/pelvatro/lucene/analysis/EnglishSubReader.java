/*
 * Sub-reader that keeps accepting printable code points that are neither CJK nor Hangul. It
 * remembers whether the last one was an ASCII letter or a hyphen right after one, so a word split
 * as a hyphen plus whitespace continues after the gap.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;

import org.pelvatro.io.LookaheadReader;

public class EnglishSubReader extends SubReader {
  private static final int CHAR_OTHERS  = 0;
  private static final int CHAR_ALPHA   = 1;
  private static final int CHAR_HYPHEN  = 2;
  
  /**
   * HYPHEN only when '-' directly follows an ASCII letter.
   */
  protected int last = CHAR_OTHERS;
  
  public EnglishSubReader(LookaheadReader reader) { super(reader); }
  
  public boolean carryon() throws IOException {
    int cp = getFirstCodePoint();
    
    if (isPrintable(cp)) {
      if (last == CHAR_ALPHA && cp == '-') last = CHAR_HYPHEN; 
      else if ( ('a' <= cp && cp <= 'z') || ('A' <= cp && cp <= 'Z') )  last = CHAR_ALPHA;      
      else last = CHAR_OTHERS;
      
      return true;
    }
    
    // a word broken by a hyphen followed by whitespace continues on the next letter
    if (isWhitespace(cp) && last == CHAR_HYPHEN) {
      // Lookahead starts past the code points already queued and walks over whitespace; only if an
      // ASCII letter comes next are the whitespace skipped and the queue cleared before
      // continuing.
      int i = Character.codePointCount(queue,0,queue.length());
      while((cp=whole.lookaheadCodePoint(i))>=0 && isWhitespace(cp)) i++;
      if ( isPrintable(cp) && 
          ('a' <= cp && cp <= 'z' || 'A' <= cp && cp <= 'Z') ) {
        whole.skipCodePoint(i);
        queue.clear();
        lookNextSequence();
        return carryon();
      }
    }
    
    return false;
  }
  
  /**
   * Digits and punctuation count as printable too, as long as they are defined in Unicode.
   */
  public static boolean isPrintable(int codePoint) {
    return Character.isDefined(codePoint)
        && !isWhitespace(codePoint)
        && !CJKSubReader.isCJK(codePoint)
        && !HangulSubReader.isHangul(codePoint);
  }
}

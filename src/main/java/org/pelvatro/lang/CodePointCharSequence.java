/*
 * Holds one Unicode code point as one or two UTF-16 chars so it can be used as a CharSequence; set
 * overwrites the content in place, so one instance can be reused for each code point. Equality
 * checks char by char against another instance or a String, and hashCode uses String's 31-based
 * formula.
 */
package org.pelvatro.lang;

/**
 * CodePointCharSequence
 * 
 * A 'CharSequence' representing the code point as a set of primitive Java 'char's.
 */
public class CodePointCharSequence implements CharSequence {
  private char[] cbuf;
  private int len;
  public CodePointCharSequence() { cbuf = new char[2]; len=0; }
  
  public char charAt(int index) {
    if (index < 0 || index >= len) throw new IndexOutOfBoundsException();
    return cbuf[index];
  }
  public int length() { return len; }
  
  public CharSequence subSequence(int start,int end) {
    if (start < 0 || end < 0 || start > end || end > len) throw new IndexOutOfBoundsException();
    
    CodePointCharSequence ret = new CodePointCharSequence();
    if ((ret.len = end - start) > 0)
      System.arraycopy(cbuf,start,ret.cbuf,0,ret.len);
    
    return ret;
  }
  
  /**
   * Character.toChars returns how many chars it wrote, e.g. 1 for 'A' and 2 for U+1F600; it throws
   * on an invalid code point before len is assigned.
   */
  public void set(int codePoint) { len = Character.toChars(codePoint,cbuf,0); }
  
  @Override public int hashCode() {
    int h = 0;
    for (int i=0;i<len;i++)
      h = 31*h + cbuf[i];
    
    return h;
  }
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    
    CharSequence cs;
    if (o instanceof CodePointCharSequence)
      cs = (CodePointCharSequence)o;
    else if (o instanceof String)
      cs = (String)o;
    else
      return false;
    
    if (len != cs.length()) return false;
    
    for (int i=0;i<len;i++)
      if (cbuf[i] != cs.charAt(i)) return false;
    
    return true;
  }
  
  @Override public String toString() { return new String(cbuf,0,len); }
}

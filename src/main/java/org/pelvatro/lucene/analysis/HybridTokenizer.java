/*
 * Splits one input into runs, each claimed by the first registered SubReader whose start returns
 * true, and tokenizes each run with the Tokenizer registered for that reader. Input is wrapped in
 * a counting reader. The count when a run begins is added to the sub-tokenizer's offsets, so
 * tokens carry offsets into the whole input. Chars no sub-reader claims are read one at a time and
 * yield no token.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pelvatro.io.LookaheadReader;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

public class HybridTokenizer extends Tokenizer {
  /**
   * Tallies chars returned by read and skipped by skip; next uses the tally as the base offset of
   * each run.
   */
  private static class InnerCountingReader extends LookaheadReader {
    private long count = 0;
    public InnerCountingReader(Reader in) { super(in); }
    @Override public int read() throws IOException { 
      int c = super.read();
      if (c != -1) count++;
      return c;
    }
    @Override public int read(char[] cbuf,int off,int len) throws IOException { 
      int n = super.read(cbuf, off, len);
      if (n > 0) count+=n;
      return n;
    }
    @Override public long skip(long n) throws IOException { long skipped = super.skip(n); if(skipped>0) count+=skipped; return skipped; }
    public long getCount() { return count; }
  }

  private long subreadStart = 0;
  
  private Tokenizer subtokenizer = null;
  private List<SubReader> subreaders = new ArrayList<SubReader>(2);
  private Map<SubReader,Tokenizer> subreader2tokenizer = new HashMap<SubReader,Tokenizer>(2);
  
  public HybridTokenizer(Reader in) { super(new InnerCountingReader(in)); }
  /**
   * Registering a known reader again only replaces its tokenizer and keeps its place. A new reader
   * is bound to the current input and appended, so earlier registrations win when several could
   * start.
   */
  public void register(SubReader reader,Tokenizer tokenizer) {
    if (!subreader2tokenizer.containsKey(reader)) {
      subreaders.add(reader);
      reader.reset((LookaheadReader)input);
    }
    subreader2tokenizer.put(reader,tokenizer);
  }
  
  @Override
  public Token next(Token reusableToken) throws IOException {
    reusableToken.clear();
    reusableToken.setType(Token.DEFAULT_TYPE);
    Token retok;
    
    // Drain the current run first; a null token ends it and scanning resumes.
    if (subtokenizer != null) {
      if ((retok=subtokenizer.next(reusableToken)) != null) {
        // E.g. a run starting at char 10 whose token spans 0–3 becomes 10–13.
        retok.setEndOffset((int)(retok.endOffset()+subreadStart));
        retok.setStartOffset((int)(retok.startOffset()+subreadStart));
        return retok;
      }
      subtokenizer=null;
    }
    
    // Loop until lookahead reports end of input (-1).
    while( ((LookaheadReader)input).lookaheadCodePoint() != -1 ) {
      SubReader subreader = null;
      for (SubReader r : subreaders)
        if (r.start()) { subreader=r; break; }
      
      if (subreader != null) {
        subreadStart=((InnerCountingReader)input).getCount();
        subtokenizer=subreader2tokenizer.get(subreader);
        subtokenizer.reset(subreader);
        if ((retok=subtokenizer.next(reusableToken)) != null) {
          retok.setEndOffset((int)(retok.endOffset()+subreadStart));
          retok.setStartOffset((int)(retok.startOffset()+subreadStart));
          return retok;
        }        
        subtokenizer=null;
      }
      else input.read();
    }
    
    return null;
  }
  
  /**
   * A fresh wrapper restarts the char count at zero, and every sub-reader is rebound to it before
   * run state is cleared.
   */
  public void reset(Reader in) throws IOException {
    super.reset(new InnerCountingReader(in));
    
    for (SubReader subreader : subreaders) subreader.reset((LookaheadReader)input);
    
    subreadStart = 0;
    subtokenizer = null;
  }

}

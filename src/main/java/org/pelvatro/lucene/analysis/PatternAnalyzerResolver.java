/*
 * Resolves a field's analyzer by testing matchers in registration order, with the first match
 * winning. If nothing matches, it falls back to the default analyzer registered with a null
 * matcher.
 */
package org.pelvatro.lucene.analysis;

import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;

public class PatternAnalyzerResolver implements AnalyzerResolver {
  protected static class Pair {
    public FieldMatcher matcher;
    public Analyzer analyzer;
    public Pair(FieldMatcher m,Analyzer a) { matcher=m; analyzer=a; }
  }
  
  protected List<Pair> entries = new ArrayList<Pair>(2);
  protected Analyzer defaultAnalyzer;
  
  public void register(FieldMatcher matcher,Analyzer analyzer) {
    // Registering with null again replaces the default.
    if (matcher == null) defaultAnalyzer = analyzer;
    else entries.add(new Pair(matcher,analyzer));
  }
  
  public Analyzer resolve(String fieldName) {
    for (Pair entry : entries) 
      if (entry.matcher.matches(fieldName)) return entry.analyzer;
    
    return getDefaultAnalyzer();
  }
  
  /**
   * Builds a SimpleAnalyzerResolver only when every matcher is a SimpleFieldMatcher, returning
   * null at the first other kind; the default is carried over.
   */
  public SimpleAnalyzerResolver simplify() {
    SimpleAnalyzerResolver res = new SimpleAnalyzerResolver();
    
    for (Pair entry : entries) {
      if (entry.matcher instanceof SimpleFieldMatcher)
        res.register(entry.matcher,entry.analyzer);
      else return null;
    }
    
    res.register(null,defaultAnalyzer);
    
    return res;    
  }

  public Analyzer getDefaultAnalyzer() { return defaultAnalyzer; }
  
  /**
   * One slot per entry plus a last slot for the default, which is null if none was registered;
   * e.g. two entries give length 3.
   */
  public Analyzer[] getAnalyzers() {
    Analyzer[] analyzers = new Analyzer[entries.size()+1];
    for (int i=0;i<entries.size();i++) analyzers[i] = entries.get(i).analyzer;
    analyzers[entries.size()] = defaultAnalyzer;
    return analyzers;
  }
}

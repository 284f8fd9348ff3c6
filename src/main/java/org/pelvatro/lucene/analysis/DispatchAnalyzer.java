/*
 * Analyzer that forwards each call to whatever analyzer the resolver picks for the field name, so
 * one instance serves fields needing different analysis.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public class DispatchAnalyzer extends Analyzer {
  protected AnalyzerResolver resolver;  
  public DispatchAnalyzer(AnalyzerResolver res) { resolver = res; }

  /**
   * resolve must return non-null for every field passed here, or these calls throw
   * NullPointerException.
   */
  @Override public TokenStream tokenStream(String fieldName,Reader reader)
  { return resolver.resolve(fieldName).tokenStream(fieldName,reader); }
  
  @Override public TokenStream reusableTokenStream(String fieldName,Reader reader) throws IOException
  { return resolver.resolve(fieldName).reusableTokenStream(fieldName,reader); }
  
  @Override public int getPositionIncrementGap(String fieldName)
  { return resolver.resolve(fieldName).getPositionIncrementGap(fieldName); }

}

/*
 * Maps a field name to its Analyzer, with analyzers registered per FieldMatcher.
 */
package org.pelvatro.lucene.analysis;

import org.apache.lucene.analysis.Analyzer;

public interface AnalyzerResolver {
  Analyzer resolve(String fieldName);
  
  void register(FieldMatcher matcher,Analyzer analyzer);
  
  Analyzer getDefaultAnalyzer();
  Analyzer[] getAnalyzers();
}

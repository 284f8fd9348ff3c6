/*
 * Maps exact field names to analyzers, with the null key holding the default analyzer. Only
 * SimpleFieldMatcher or null may register; a null matcher registers the default. Registering an
 * equal analyzer again for the same key does nothing, and a different one is rejected. resolve
 * falls back to the default when a field has no non-null entry.
 */
package org.pelvatro.lucene.analysis;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;

/**
 * A simple resolver of {@link Analyzer} for indexing specialized for
 * expediency.
 * 
 */
public class SimpleAnalyzerResolver implements AnalyzerResolver {
  /**
   * Keys are SimpleFieldMatcher specs. HashMap allows the null key, which this class uses for the
   * default analyzer.
   */
  protected Map<String, Analyzer> field2analyzer = new HashMap<String, Analyzer>(4);

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.AnalyzerResolver#register(org.pelvatro.lucene.analysis.FieldMatcher,
   * org.apache.lucene.analysis.Analyzer)
   */
  public void register(FieldMatcher matcher, Analyzer analyzer) {
    // Other matcher kinds, such as WildcardFieldMatcher, are rejected, because lookup here is by
    // exact key only.
    if (matcher != null && !(matcher instanceof SimpleFieldMatcher)) {
      throw new IllegalArgumentException();
    }
    String fieldName = (matcher == null) ? null : matcher.getSpec();
    if (field2analyzer.containsKey(fieldName)) {
      Analyzer a = field2analyzer.get(fieldName);
      // Re-registering the same key is allowed only with an equal analyzer or with null again; a
      // different analyzer raises an exception naming the field, or "of default" for the null key.
      if (!(a == null ? analyzer == null : a.equals(analyzer))) {
        throw new IllegalArgumentException("field "
            + (fieldName == null ? "of default" : ("'" + fieldName + "'")) + " is overlapped");
      }
      return;
    }
    field2analyzer.put(fieldName, analyzer);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.AnalyzerResolver#resolve(java.lang.String)
   */
  public Analyzer resolve(String fieldName) {
    Analyzer analyzer = field2analyzer.get(fieldName);
    // A field registered with a null analyzer also falls back to the default here.
    return analyzer != null ? analyzer : getDefaultAnalyzer();
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.AnalyzerResolver#getDefaultAnalyzer()
   */
  public Analyzer getDefaultAnalyzer() {
    return field2analyzer.get(null);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.AnalyzerResolver#getAnalyzers()
   */
  public Analyzer[] getAnalyzers() {
    Collection<Analyzer> as = field2analyzer.values();
    // Includes the default analyzer and any null values, in HashMap iteration order.
    return as.toArray(new Analyzer[as.size()]);
  }
}

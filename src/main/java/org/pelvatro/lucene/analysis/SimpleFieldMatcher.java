/*
 * Matches a field name by exact, case-sensitive equality with the spec it was built with;
 * SimpleAnalyzerResolver uses that spec as its map key.
 */
package org.pelvatro.lucene.analysis;

/**
 * A simple matcher for field name of index.
 * 
 */
public class SimpleFieldMatcher implements FieldMatcher {
  private final String fieldName;

  /**
   * Create a new instance of this class.
   * 
   * @param spec field name to be matched.
   */
  public SimpleFieldMatcher(String spec) {
    this.fieldName = spec;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.FieldMatcher#getSpec()
   */
  public String getSpec() {
    return fieldName;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.FieldMatcher#matches(java.lang.String)
   */
  public boolean matches(String fieldName) {
    // A null field name never matches a non-null spec.
    return this.fieldName.equals(fieldName);
  }
}

/*
 * Matches field names against a wildcard spec with ? and * through commons-io
 * FilenameUtils.wildcardMatch, case-sensitively. SimpleAnalyzerResolver rejects this matcher.
 */
package org.pelvatro.lucene.analysis;

import org.apache.commons.io.FilenameUtils;

/**
 * A wildcard matcher for field name of index.
 * 
 */
public class WildcardFieldMatcher implements FieldMatcher {
  private final String wildcardSpec;

  /**
   * Create a new instance of this class.
   * 
   * @param spec wildcard pattern of field names to be matched.
   */
  public WildcardFieldMatcher(String spec) {
    this.wildcardSpec = spec;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.FieldMatcher#getSpec()
   */
  public String getSpec() {
    return this.wildcardSpec;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.FieldMatcher#matches(java.lang.String)
   */
  public boolean matches(String fieldName) {
    // A null field name matches only a null spec.
    return FilenameUtils.wildcardMatch(fieldName, this.wildcardSpec);
  }
}

/*
 * Predicate on field names, paired with an analyzer in a resolver.
 */
package org.pelvatro.lucene.analysis;

public interface FieldMatcher {
  boolean matches(java.lang.String fieldName);
  
  String getSpec();
}

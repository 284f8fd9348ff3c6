/*
 * Accepts a field name only if the pattern covers the whole name, e.g. "title.*" accepts
 * "title_en" but not "subtitle".
 */
package org.pelvatro.lucene.analysis;

import java.util.regex.Pattern;

public class RegexFieldMatcher implements FieldMatcher {
  private final Pattern pattern;
  
  public RegexFieldMatcher(String spec) { pattern = Pattern.compile(spec); }

  public boolean matches(String fieldName) { return pattern.matcher(fieldName).matches(); }

  public String getSpec() { return pattern.pattern(); }
}

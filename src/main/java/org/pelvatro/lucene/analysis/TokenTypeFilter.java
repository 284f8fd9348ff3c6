/*
 * Keeps only tokens whose type is in a set of accepted part-of-speech tags and drops all others.
 * The tag set is a CharArraySet, built from XML parameters, from an array or from a Set. When
 * position increments are enabled, the increments of dropped tokens are added to the next kept
 * token, so phrase distances still reflect the removed tokens. A static default decides that flag
 * for each new instance, and the instance setter can change it afterwards.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Models a subset of part-of-speech filtered from incoming {@link TokenStream}.
 * 
 */
public class TokenTypeFilter extends TokenFilter {
  /**
   * A mutable static that is read only at construction, so changing it affects only filters
   * created afterwards.
   */
  private static boolean ENABLE_POSITION_INCREMENTS_DEFAULT = false;
  /**
   * Accepted type strings; whether case is folded depends on how the set was built.
   */
  private final CharArraySet typeSet;
  /**
   * Copied from the static default when the instance is created.
   */
  private boolean enablePositionIncrements = ENABLE_POSITION_INCREMENTS_DEFAULT;

  /**
   * Create a new filter that removes all but specified part-of-speech tagged
   * <code>Token</code>s.
   * 
   * @param input incoming {@link TokenStream}.
   * @param params parameter elements of this filter.
   */
  public TokenTypeFilter(TokenStream input, Element[] params) throws JDOMException {
    super(input);
    ArrayList<String> accepts = new ArrayList<String>();
    boolean ignoreCase = false;
    {
      String text;
      // All "accept" parameters add to one list; if "ignoreCase" appears more than once, the last
      // one wins.
      for (Element elem : params) {
        String paramName = elem.getAttributeValue("name");
        if ("accept".equals(paramName)) {
          List<Element> poslist = XPath.selectNodes(elem, "pos");
          for (Element pos : poslist) {
            text = pos.getTextTrim();
            // A "pos" whose trimmed text is empty is skipped.
            if (!(null == text || "".equals(text))) {
              accepts.add(text);
            }
          }
        } else if ("ignoreCase".equals(paramName)) {
          // Only "true", in any case, turns case folding on.
          ignoreCase = Boolean.valueOf(elem.getTextTrim());
        }
      }
    }
    this.typeSet = makeTypeSet(accepts.toArray(new String[accepts.size()]),
        ignoreCase);
  }

  /**
   * Create a new filter that removes all but specified part-of-speech tagged
   * <code>Token</code>s.
   * 
   * @param input incoming {@link TokenStream}.
   * @param pos an array of {@link String} of accepted part-of-speech tags.
   * @see #TokenTypeFilter(TokenStream, String[], boolean)
   */
  public TokenTypeFilter(TokenStream input, String[] pos) {
    // Tags are compared case-sensitively.
    this(input, pos, false);
  }

  /**
   * Create a new filter that removes all but specified part-of-speech tagged
   * <code>Token</code>s.
   * 
   * @param in incoming {@link TokenStream}.
   * @param pos an array of {@link String} of accepted part-of-speech tags.
   * @param ignoreCase <code>true</code> for ignoring case of a part of speech.
   * @see #TokenTypeFilter(TokenStream, Set, boolean)
   */
  public TokenTypeFilter(TokenStream in, String[] pos, boolean ignoreCase) {
    super(in);
    this.typeSet = TokenTypeFilter.makeTypeSet(pos, ignoreCase);
  }

  /**
   * Create a new filter that removes all but specified part-of-speech tagged
   * <code>Token</code>s.
   * 
   * @param input incoming {@link TokenStream}.
   * @param types a {@link Set} of {@link String} of accepted part-of-speech
   *          tags.
   * @param ignoreCase <code>true</code> for ignoring case of a part of speech.
   * @see #TokenTypeFilter(TokenStream, Set)
   */
  public TokenTypeFilter(TokenStream input, Set types, boolean ignoreCase) {
    super(input);
    // A supplied CharArraySet is used as is and keeps its own case mode, so ignoreCase has no
    // effect on this branch.
    if (types instanceof CharArraySet) {
      typeSet = (CharArraySet) types;
    } else {
      // Any other Set is added into a new CharArraySet with the requested case mode.
      typeSet = new CharArraySet(types.size(), ignoreCase);
      typeSet.addAll(types);
    }
  }

  /**
   * Create a new filter that removes all but specified part-of-speech tagged
   * <code>Token</code>s.
   * 
   * @param in incoming {@link TokenStream}.
   * @param types a {@link Set} of {@link String} of accepted part-of-speech
   *          tags.
   * @see #TokenTypeFilter(TokenStream, String[], boolean)
   */
  public TokenTypeFilter(TokenStream in, Set types) {
    // Case-sensitive unless the given set is already a CharArraySet with folding on.
    this(in, types, false);
  }

  /**
   * Create a {@link CharArraySet} realized as internal form of part-of-speech
   * tags. The created {@link CharArraySet} is always case-sensitive.
   * 
   * @param types an array of {@link String} of accepted part-of-speech tags.
   * @return the {@link CharArraySet} that was created.
   */
  public static final CharArraySet makeTypeSet(String[] types) {
    // Same as passing false for ignoreCase.
    return makeTypeSet(types, false);
  }

  /**
   * Create a {@link CharArraySet} realized as internal form of part-of-speech
   * tags.
   * 
   * @param types an array of {@link String} of accepted part-of-speech tags.
   * @param ignoreCase <code>true</code> for ignoring case of a part of speech.
   * @return the {@link CharArraySet} that was created.
   */
  public static final CharArraySet makeTypeSet(String[] types, boolean ignoreCase) {
    // The array length is used as the initial capacity.
    CharArraySet posSet = new CharArraySet(types.length, ignoreCase);
    posSet.addAll(Arrays.asList(types));
    return posSet;
  }

  /**
   * Returns the next input <code>Token</code> whose {@link Token#type()} is
   * contained in <em>POS set</em>, while the {@link Token} whose
   * {@link Token#type()} is not contained cannot be returned.
   * <p>
   * <strong>Note:</strong> the position increment values for succeeding
   * <code>Token</code>s in a stream, which are not filtered out, keep their own
   * values, but will have added the sum of position increments of the
   * <em>filtered-out</em> <code>Token</code>s when
   * <code>enablePositionIncrements</code> of this filter is <code>true</code>.
   * </p>
   * 
   * @param result a reusable {@link Token} instance to be filled.
   * @return next in stream except for filtered <code>Token</code>s.
   * @throws IOException if an error occurred while reading on input stream.
   * @see #setEnablePositionIncrements(boolean)
   */
  public Token next(Token result) throws IOException {
    // Sums the increments of tokens dropped since the last kept token. For example, two dropped
    // tokens with increment 1 followed by a kept token with increment 1 give that token an
    // increment of 3 when enabled.
    int skippedPositions = 0;
    // The same reusable Token is refilled on every pass, so a dropped token's data is overwritten
    // by the next one.
    while ((result = input.next(result)) != null) {
      if (typeSet.contains(result.type())) {
        if (enablePositionIncrements) {
          result.setPositionIncrement(result.getPositionIncrement()
              + skippedPositions);
        }
        return result;
      }
      // The sum is kept even when the flag is off, but it is applied only when the flag is on.
      skippedPositions += result.getPositionIncrement();
    }
    // Increments of dropped tokens at the end of the stream are lost with the null return.
    return null;
  }

  /**
   * Get whether position increments of the <code>Token</code>s in a
   * <code>TokenTypeFilter</code> accumulate the effect of position increments
   * of the <code>Token</code>s that were filtered out, by default.
   * 
   * @return <code>true</code> if filtered-out position increments are
   *         accumulated by default.
   */
  public static boolean getEnablePositionIncrementsDefault() {
    return ENABLE_POSITION_INCREMENTS_DEFAULT;
  }

  /**
   * Set whether position increments of the <code>Token</code>s in a
   * <code>TokenTypeFilter</code> should accumulate the effect of position
   * increments of the <code>Token</code>s that were filtered out, by default.
   * 
   * @param defaultValue <code>true</code> to accumulate filtered-out position
   *          increments by default.
   */
  public static void setEnablePositionIncrementsDefault(boolean defaultValue) {
    // Existing filters keep the value they copied when they were created.
    ENABLE_POSITION_INCREMENTS_DEFAULT = defaultValue;
  }

  /**
   * Gives whether position increments of the <code>Token</code>s in this
   * <code>TokenTypeFilter</code> should accumulate the effect of position
   * increments of the <code>Token</code>s that were filtered out.
   * 
   * @return <code>true</code> for the behavior of getting position for phrase
   *         noticeably, <code>false</code> for usual use.
   * @see #setEnablePositionIncrements(boolean)
   */
  public boolean getEnablePositionIncrements() {
    return enablePositionIncrements;
  }

  /**
   * Set whether position increments of the <code>Token</code>s in this filter
   * should accumulate the effect of position increments of the
   * <code>Token</code>s that were filtered out into the position increments of
   * the succeeding <code>Token</code>s in a stream to be returned.
   * 
   * @param enable <code>true</code> for the behavior of getting position for
   *          phrase noticeably, <code>false</code> for usual use.
   * @see #getEnablePositionIncrements()
   */
  public void setEnablePositionIncrements(boolean enable) {
    enablePositionIncrements = enable;
  }
}

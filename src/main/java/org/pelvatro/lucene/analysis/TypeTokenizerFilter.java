/*
 * Re-tokenizes selected tokens with a tokenizer that a subclass supplies, and passes every other
 * token through unchanged. A Container decides which tokens are selected. It comes from a
 * collection with include or exclude mode, from XML parameters, or from the subclass default. For
 * a selected token, a copy is kept in tokenProcessing, the tokenizer is reset on its term text,
 * and each sub-token is returned with offsets shifted by the original token's start. Calls to next
 * keep draining that tokenizer until it is empty, and only then read more input. createTokenizer
 * and getDefaultTargets are called while this constructor runs, before any subclass fields are
 * set.
 */
package org.pelvatro.lucene.analysis;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.pelvatro.io.EmptyReader;
import org.pelvatro.util.Container;
import org.pelvatro.util.LogicalContainers;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.jdom.Element;

/**
 * A {@link TokenFilter} that follows a word detector, and then tokenizes words
 * as a specific target.
 * <p>
 * This filter has {@link #createTokenizer(Reader)} method to create an actual
 * tokenizer that produces specific type of the target word. This filter defines
 * {@link Container} of a filter range by type(s) of incoming token stream. If
 * the result range of this {@link Container} is not specified,
 * {@link TypeTokenizerFilter} uses {@link #getDefaultTargets()} as default
 * range.
 * 
 */
public abstract class TypeTokenizerFilter extends TokenFilter {
  /**
   * One tokenizer, reset for each selected token.
   */
  private Tokenizer tokenizer;
  private Container<Token> targetFilter;
  /**
   * Non-null only while sub-tokens of a selected token may remain.
   */
  private Token tokenProcessing;

  /**
   * @param in incoming {@link TokenStream}.
   * @param targets a {@link Collection} of {@link String} of tokenized
   *          target(s).
   * @param exclude <code>true</code> for exclusion of insertions.
   * @throws IOException
   */
  protected TypeTokenizerFilter(TokenStream in, Collection<? extends String> targets,
      boolean exclude) throws IOException {
    // With exclude true, tokens whose type is in targets pass through unchanged and all others are
    // re-tokenized; with false, only those types are re-tokenized.
    this(in,
        exclude ? new TokenTypeExclusionContainer(targets)
            : new TokenTypeInclusionContainer(targets));
  }

  /**
   * @param in incoming {@link TokenStream}.
   * @param targets a {@link Container} of {@link Token}s to be tokenized.
   * @throws IOException
   */
  protected TypeTokenizerFilter(TokenStream in, Container<Token> targets)
      throws IOException {
    super(in);
    if (null == targets) {
      throw new NullPointerException();
    }
    this.targetFilter = targets;
    this.tokenProcessing = null;
    // Starts on an empty reader, so nothing is produced until next resets it on a selected token.
    this.tokenizer = createTokenizer(EmptyReader.getInstance());
  }

  /**
   * @param in incoming {@link TokenStream}.
   * @param params an array of {@link Element} represented as parameter lists of
   *          this filter.
   * @throws IOException
   */
  protected TypeTokenizerFilter(TokenStream in, Element[] params) throws IOException {
    // With null params the subclass default container is used.
    super(in);
    this.targetFilter = getParameterTargets(params);
    this.tokenProcessing = null;
    this.tokenizer = createTokenizer(EmptyReader.getInstance());
  }

  /**
   * Get an actual tokenizer to create targeted token.
   * 
   * @param reader initial reader in which it has no contents.
   * @return a {@link Tokenizer} to tokenize excluded Token.
   * @throws IOException if an error occurred while reading input stream.
   */
  protected abstract Tokenizer createTokenizer(Reader reader) throws IOException;

  /**
   * Get a {@link Container} of targeted {@link Token} to be tokenized accurately,
   * according to correlation of specified parameter lists.
   * 
   * @param params an array of {@link Element} represented as parameter lists of
   *          this filter.
   * @return the created {@link Container}
   * @throws IOException
   */
  protected Container<Token> getParameterTargets(Element[] params) throws IOException {
    if (null != params) {
      Set<String> target = new HashSet<String>();
      Set<String> ignore = new HashSet<String>();
      for (int i = 0; i < params.length; ++i) {
        if ("ignore".equals(params[i].getAttributeValue("name"))) {
          // getValue gives the element's full text content, untrimmed.
          ignore.add(params[i].getValue());
        } else if ("target".equals(params[i].getAttributeValue("name"))) {
          target.add(params[i].getValue());
        }
      }
      if (!target.isEmpty()) {
        if (!ignore.isEmpty()) {
          return LogicalContainers.or(new TokenTypeExclusionContainer(ignore),
              new TokenTypeInclusionContainer(target));
        }
        // An inclusion container selects every token whose type is in the given set.
        return new TokenTypeInclusionContainer(target);
      } else if (!ignore.isEmpty()) {
        return new TokenTypeExclusionContainer(ignore);
      }
    }
    // Also reached when the parameters contain neither "ignore" nor "target".
    return getDefaultTargets();
  }

  /**
   * Get {@link Container} of default range by target {@link Token}.
   * 
   * @return a {@link Container} of default targets.
   * @throws IOException
   */
  protected abstract Container<Token> getDefaultTargets() throws IOException;

  /*
   * (non-Javadoc)
   * 
   * @see org.apache.lucene.analysis.TokenStream#next(org.apache.lucene.analysis.Token)
   */
  public Token next(Token result) throws IOException {
    // A previous selected token may still have sub-tokens to return.
    if (tokenProcessing != null) {
      Token ret;
      if ((ret = this.tokenizer.next(result)) != null) {
        // Sub-token offsets are relative to the term text. For example, a sub-token at 2 to 3
        // inside a token starting at 10 becomes 12 to 13.
        ret.setStartOffset(ret.startOffset() + tokenProcessing.startOffset()); // correcting
        // BaseOffset
        ret.setEndOffset(ret.endOffset() + tokenProcessing.startOffset());
        return ret;
      }
      tokenProcessing = null;
    }
    Token ret;
    while ((ret = this.input.next(result)) != null) {
      // Unselected tokens are returned as read, with no change to offsets.
      if (!this.targetFilter.contains(ret)) {
        return ret;
      }
      // ret is then handed to the tokenizer for reuse, so the original text and start offset are
      // read from this copy.
      this.tokenProcessing = (Token) ret.clone();
      this.tokenizer.reset(new CharArrayReader(this.tokenProcessing.termBuffer(), 0,
          this.tokenProcessing.termLength()));
      Token ret2;
      if ((ret2 = this.tokenizer.next(ret)) != null) {
        ret2.setStartOffset(ret2.startOffset() + tokenProcessing.startOffset()); // correcting
        // BaseOffset
        ret2.setEndOffset(ret2.endOffset() + tokenProcessing.startOffset());
        return ret2;
      }
      // A selected token that yields no sub-tokens is dropped, and the loop moves on to the next
      // input token.
      tokenProcessing = null;
    }
    return null;
  }

  /**
   * Result range of {@link TokenStream}, defined by inclusion of {@link Token}
   * types.
   * 
   */
  private static class TokenTypeInclusionContainer implements Container<Token> {
    private Set<String> set;

    /**
     * Create a new TokenTypeInclusionContainer.
     * 
     * @param c containing types of {@link Token} to be included the result
     *          range. The given {@link Collection} is copied.
     */
    public TokenTypeInclusionContainer(Collection<? extends String> c) {
      // The collection is copied, so later changes by the caller have no effect.
      this.set = new HashSet<String>(c);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.pelvatro.util.Container#contains(java.lang.Object)
     */
    public boolean contains(Token o) {
      // Selected when the token's type is listed.
      return set.contains(o.type());
    }
  }

  /**
   * Result range of {@link TokenStream}, defined by exclusion of {@link Token}
   * types.
   * 
   */
  private static class TokenTypeExclusionContainer implements Container<Token> {
    private Set<String> set;

    /**
     * Create a new TokenTypeExclusionContainer.
     * 
     * @param c containing types of {@link Token} to be excluded the result
     *          range. The given {@link Collection} is copied.
     */
    public TokenTypeExclusionContainer(Collection<? extends String> c) {
      this.set = new HashSet<String>(c);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.pelvatro.util.Container#contains(java.lang.Object)
     */
    public boolean contains(Token o) {
      // Selected when the token's type is not listed.
      return !set.contains(o.type());
    }
  }
}

/*
 * Splits selected tokens into single-character tokens of type UnigramTokenizer.TOKEN_TYPE, using
 * the re-tokenizing mechanism of TypeTokenizerFilter. By default a token is selected when its type
 * equals the value from SenJapaneseTokenizer.getPOSUnknown with a null argument. Targets can also
 * come from a collection, a Container or XML parameters, as in the parent class.
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;

import org.pelvatro.util.Container;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A {@link TypeTokenizerFilter} which divide incoming {@link Token}s into sequence of
 * {@link UnigramTokenizer#TOKEN_TYPE}.
 * <p>
 * In this filter, default type of targeted {@link Token} is the value of
 * {@link SenJapaneseTokenizer#getPOSUnknown(String)}.
 * </p>
 * 
 */
public class UnigramTokenFilter extends TypeTokenizerFilter {

  /**
   * Create a new UnigramTokenFilter.
   * 
   * @param in incoming token stream.
   * @throws IOException
   */
  public UnigramTokenFilter(TokenStream in) throws IOException {
    // The cast picks the Element[] constructor; null params lead to getDefaultTargets.
    super(in, (Element[]) null);
  }

  /**
   * Create a new UnigramTokenFilter.
   * 
   * @param in incoming token stream.
   * @param targets a {@link Collection} of {@link String} of tokenized
   *          target(s).
   * @param exclude <code>true</code> for exclusion of insertions.
   * @throws IOException
   */
  public UnigramTokenFilter(TokenStream in, Collection<? extends String> targets,
      boolean exclude) throws IOException {
    super(in, targets, exclude);
  }

  /**
   * @param in incoming {@link TokenStream}.
   * @param params an array of {@link Element} represented as parameter lists of
   *          this filter.
   * @throws IOException
   */
  public UnigramTokenFilter(TokenStream in, Element[] params) throws IOException {
    super(in, params);
  }

  /**
   * Create a new UnigramTokenFilter.
   * 
   * @param in incoming token stream.
   * @param targets a {@link Container} of {@link Token}s to be tokenized.
   * @throws IOException
   */
  public UnigramTokenFilter(TokenStream in, Container<Token> targets) throws IOException {
    super(in, targets);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.TypeTokenizerFilter#createTokenizer(java.io.Reader)
   */
  @Override
  protected Tokenizer createTokenizer(Reader reader) throws IOException {
    // Called once from the parent constructor with an empty reader; the tokenizer is later reset
    // for each selected token.
    return new UnigramTokenizer(reader);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.pelvatro.lucene.analysis.TypeTokenizerFilter#getDefaultTargets()
   */
  @Override
  protected Container<Token> getDefaultTargets() throws IOException {
    try {
      // Called while the parent constructor runs, and the value is captured once for the life of
      // the filter.
      final String typeUnknown = SenJapaneseTokenizer.getPOSUnknown((String) null);
      return new Container<Token>() {
        public boolean contains(Token o) {
          // A token with a null type is never selected.
          return typeUnknown.equals(o.type());
        }
      };
    } catch (JDOMException e) {
      // getDefaultTargets may throw only IOException, so the JDOMException is kept as its cause.
      IOException ioe = new IOException();
      ioe.initCause(e);
      throw ioe;
    }
  }
}

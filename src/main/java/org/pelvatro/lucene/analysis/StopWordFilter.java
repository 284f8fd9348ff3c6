/*
 * Removes stop words by building a Lucene StopFilter from XML parameter elements and making it
 * this filter's input. next and reset only delegate, so all filtering is done by that wrapped
 * StopFilter. Stop words come from "word" children and from each non-whitespace character of a
 * "letters" child of every parameter named "stop".
 */
package org.pelvatro.lucene.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * A {@link TokenFilter} that removes stop words configured by parameter
 * elements from token stream.
 * 
 */
public class StopWordFilter extends TokenFilter {
  /**
   * Build a {@link StopFilter} from the "stop" and "ignoreCase" parameters.
   * 
   * @param input incoming {@link TokenStream}.
   * @param params parameter elements of this filter.
   * @throws JDOMException if an XPath selection failed.
   */
  private static TokenStream loadConfig(TokenStream input, Element[] params) throws JDOMException {
    // Words from every "stop" parameter build up here, in document order.
    ArrayList<String> stopWords = new ArrayList<String>();
    boolean ignoreCase = false;
    {
      String text;
      for (Element elem : params) {
        String paramName = elem.getAttributeValue("name");
        if ("stop".equals(paramName)) {
          // A "word" whose trimmed text is empty is skipped.
          List<Element> words = XPath.selectNodes(elem, "word");
          for (Element word : words) {
            text = word.getTextTrim();
            if (!(null == text || "".equals(text))) {
              stopWords.add(text);
            }
          }
          // Only the first "letters" child is read. With letters "a b", the stop words are "a" and
          // "b".
          Element letters = (Element) XPath.selectSingleNode(elem, "letters");
          if (null != letters) {
            text = letters.getTextTrim();
            final int len = text.length();
            // each non-whitespace letter is a stop word of its own
            for (int i = 0; i < len; ++i) {
              final char c = text.charAt(i);
              if (!Character.isWhitespace(c)) {
                stopWords.add(String.valueOf(c));
              }
            }
          }
        } else if ("ignoreCase".equals(paramName)) {
          // Boolean.valueOf is true only for "true" in any case, so other text turns case folding
          // off. If "ignoreCase" appears more than once, the last one wins.
          ignoreCase = Boolean.valueOf(elem.getTextTrim());
        }
      }
    }
    return new StopFilter(input, stopWords.toArray(new String[stopWords.size()]),
        ignoreCase);
  }

  /**
   * @param input incoming {@link TokenStream}.
   * @param params parameter elements of this filter.
   * @throws JDOMException if an XPath selection failed.
   */
  public StopWordFilter(TokenStream input, Element[] params) throws JDOMException {
    // loadConfig is static because it must run before super; the StopFilter it returns becomes the
    // input field.
    super(loadConfig(input, params));
  }
  
  /**
   * Returns the next input Token whose termText() is not a stop word.
   */
  public Token next(Token result) throws IOException {
    // The input is the StopFilter, so stop words have already been dropped here.
    return input.next(result);
  }

  /**
   * Returns the next input Token whose termText() is not a stop word.
   */
  public Token next() throws IOException {
    return input.next();
  }

  /* (non-Javadoc)
   * @see org.apache.lucene.analysis.TokenFilter#reset()
   */
  @Override
  public void reset() throws IOException {
    input.reset();
  }
}

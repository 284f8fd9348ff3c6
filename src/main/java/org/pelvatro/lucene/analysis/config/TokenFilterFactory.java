/*
 * Specializes ComponentLoader1 for TokenFilter components with TokenStream, passing the
 * configuring XML element and both class objects to the superclass.
 */
package org.pelvatro.lucene.analysis.config;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.jdom.Element;
import org.jdom.JDOMException;

class TokenFilterFactory extends ComponentLoader1<TokenFilter, TokenStream>{
	public TokenFilterFactory(Element e) throws JDOMException {
		super(e, TokenFilter.class, TokenStream.class);
	}
}

/*
 * Specializes ComponentLoader1 for Tokenizer components with Reader, passing the XML element and
 * both class objects upward.
 */
package org.pelvatro.lucene.analysis.config;

import java.io.Reader;

import org.apache.lucene.analysis.Tokenizer;
import org.jdom.Element;
import org.jdom.JDOMException;

class TokenizerFactory extends ComponentLoader1<Tokenizer, Reader>{
	public TokenizerFactory(Element e) throws JDOMException {
		super(e, Tokenizer.class, Reader.class);
	}
}

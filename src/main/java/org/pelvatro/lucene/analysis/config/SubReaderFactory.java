/*
 * Specializes ComponentLoader1 for SubReader components with LookaheadReader, passing the XML
 * element and both class objects to the superclass.
 */
package org.pelvatro.lucene.analysis.config;

import org.pelvatro.io.LookaheadReader;
import org.pelvatro.lucene.analysis.SubReader;
import org.jdom.Element;
import org.jdom.JDOMException;

class SubReaderFactory extends ComponentLoader1<SubReader, LookaheadReader>{
	public SubReaderFactory(Element e) throws JDOMException {
		super(e, SubReader.class, LookaheadReader.class);
	}
}

package org.pelvatro.lucene.analysis.config;

import java.io.Reader;

import org.pelvatro.io.ReusableFilterReader;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A factory class, which wraps a given {@link Reader} in a {@link ReusableFilterReader} instance.
 */
class FilterReaderFactory extends ComponentLoader1<ReusableFilterReader, Reader> {
    public FilterReaderFactory(Element elem) throws JDOMException {
        super(elem, ReusableFilterReader.class, Reader.class);
    }
}

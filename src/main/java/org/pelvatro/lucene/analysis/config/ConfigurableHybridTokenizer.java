/*
 * Extends HybridTokenizer with sub-tokenizers described by param elements, read either from an XML
 * file's root or from a given array. For each "subtokenizer" param, loadConfig builds a SubReader
 * and a tokenizer over it from the nested reader and tokenizer elements, then registers the pair.
 * The plain Reader constructor registers none.
 */
package org.pelvatro.lucene.analysis.config;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;

import org.pelvatro.io.LookaheadReader;
import org.pelvatro.lucene.analysis.HybridTokenizer;
import org.pelvatro.lucene.analysis.SubReader;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ConfigurableHybridTokenizer extends HybridTokenizer {

	public ConfigurableHybridTokenizer(Reader in) {
		super(in);
	}

	public ConfigurableHybridTokenizer(String configPath,
			Reader in) throws IOException {
		super(in);
		try {
			// Only direct param children of the root element are passed on; JDOM parse errors
			// become IOException below.
			Element root = new SAXBuilder().build(new File(configPath)).getRootElement();
			loadConfig((Element[]) root.getChildren("param").toArray(new Element[0]));
		} catch (JDOMException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	public ConfigurableHybridTokenizer(Reader in, Element[] params) throws IOException {
		super(in);
		loadConfig(params);
	}
    /**
     * Registers the sub-tokenizers described by the "subtokenizer" parameters.
     */
    public void loadConfig(Element[] params) throws IOException {
    	// A null array is allowed and registers nothing.
    	if (params == null) return;
    	
        // dummy reader for instantiation of SubReader
        LookaheadReader dummyReader = new LookaheadReader(new StringReader(""));

        // for each param
        try {
            for (int i = 0; i < params.length; i++) {
                // Params with other names are ignored, and a subtokenizer lacking either child is
                // skipped silently.
                if ("subtokenizer".equals(params[i].getAttributeValue("name"))) {
                    Element reader = params[i].getChild("reader");
                    Element tokenizer = params[i].getChild("tokenizer");
                    if (reader != null && tokenizer != null) {
                        // All sub-readers built in one call sit over the same empty dummy stream,
                        // and the tokenizer is built over the sub-reader so both share one input.
                        SubReader subreader = new SubReaderFactory(reader).newInstance(dummyReader);
                        register(subreader, new TokenizerFactory(tokenizer).newInstance(subreader));
                    }
                } 
            }
        } catch (JDOMException e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } catch (InstantiationException e) {
			// Reflective construction failures are wrapped as unchecked exceptions, unlike JDOM
			// errors, which become IOException.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
    }

}

/*
 * Finds elements under one configuration root by element kind and name attribute, caching a
 * factory for each name so later requests for that name get the same factory object. Each load
 * method follows the same steps: on the first request it builds and caches the factory; on every
 * request it rejects a cached factory that failed to resolve its class, throwing
 * IllegalConfigurationException. Analyzer factories receive this loader, so their own tokenizer,
 * reader and filter lookups fill and reuse the same caches.
 */
package org.pelvatro.lucene.analysis.config;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Container of factories for the filter readers, the tokenizer, the token filters and the analyzer
 * named and described in a configuration file.
 *
 * Once the factories are loaded,
 * utilize them for constructing the resources which will be demanded in the construction of an analyzer;
 * in contrast, {@link ConfigurableAnalyzerFactory} is intended merely to generate the analyzer
 * through the factories here.
 * 
 */
public class FactoryLoader {
	/**
	 * Keyed by the name attribute; the initial capacities are only sizing hints.
	 */
	private Map<String, FilterReaderFactory> readerFactories;
	private Map<String, TokenizerFactory> tokenizerFactories;
	private Map<String, TokenFilterFactory> filterFactories;
	private Map<String, AnalyzerFactory> analyzerFactories;
	
	/**
	 * All lookups are relative to this element, so named components must be its direct children.
	 */
	private Element rootElement;
	
	public FactoryLoader(Element root) {
	    readerFactories = new HashMap<String, FilterReaderFactory>(4);
	    tokenizerFactories = new HashMap<String, TokenizerFactory>(4);
	    filterFactories = new HashMap<String, TokenFilterFactory>(8);
	    analyzerFactories = new HashMap<String, AnalyzerFactory>(4);
	    
	    rootElement = root;
	}
	
	public TokenizerFactory loadTokenizerFactory(String name) throws JDOMException, IllegalConfigurationException {
	    // A missing element throws before anything is cached, so the search is repeated on each
	    // request for that name.
	    if (! tokenizerFactories.containsKey(name)) {
	        Element elem = (Element) XPath.selectSingleNode(rootElement, "tokenizer[@name='" + name + "']");
	        if (elem == null) {
	            throw new IllegalConfigurationException("not found a tokenizer with the name '" + name + "'");
	        }
	        // Invalid factories are cached too; the check below rejects them on this and every
	        // later request without searching again.
	        tokenizerFactories.put(name, new TokenizerFactory(elem));
	    }
	    TokenizerFactory tokenizerFactory = tokenizerFactories.get(name);
	    if (! tokenizerFactory.isValid()) {
	        throw new IllegalConfigurationException(tokenizerFactory.getException());
	    }
	    return tokenizerFactory;
	}
	
	public FilterReaderFactory loadFilterReaderFactory(String name) throws JDOMException, IllegalConfigurationException {
	    if (! readerFactories.containsKey(name)) {
	        Element elem = (Element) XPath.selectSingleNode(rootElement, "reader[@name='" + name + "']");
	        if (elem == null) {
	            throw new IllegalConfigurationException("not found a reader with the name '" + name + "'");
	        }
	        readerFactories.put(name, new FilterReaderFactory(elem));
	    }
	    FilterReaderFactory readerFactory = readerFactories.get(name);
	    // This wraps the loader's recorded failure, which is null when the reader element had no
	    // class attribute.
	    if (! readerFactory.isValid()) {
	        throw new IllegalConfigurationException(readerFactory.getException());
	    }
	    return readerFactory;
	}
	
	public TokenFilterFactory loadTokenFilterFactory(String name) throws JDOMException, IllegalConfigurationException {
	    if (! filterFactories.containsKey(name)) {
	        Element elem = (Element) XPath.selectSingleNode(rootElement, "filter[@name='" + name + "']");
	        if (elem == null) {
	            throw new IllegalConfigurationException("not found a filter with the name '" + name + "'");
	        }
	        filterFactories.put(name, new TokenFilterFactory(elem));
	    }
	    TokenFilterFactory filterFactory = filterFactories.get(name);
	    if (! filterFactory.isValid()) {
	        throw new IllegalConfigurationException(filterFactory.getException());
	    }
	    return filterFactory;
	}
	
	public AnalyzerFactory loadAnalyzerFactory(String name) throws JDOMException, IllegalConfigurationException {
	    if (! analyzerFactories.containsKey(name)) {
	        Element elem = (Element) XPath.selectSingleNode(rootElement, "analyzer[@name='" + name + "']");
	        if (elem == null) {
	            throw new IllegalConfigurationException("not found a analyzer with the name '" + name + "'");
	        }
	        // Any class attribute, even an empty one, selects BasicAnalyzerFactory; only a missing
	        // attribute selects the configurable one.
	        if (elem.getAttribute("class") != null) {
	            analyzerFactories.put(name, new BasicAnalyzerFactory(elem, this));
	        } else {
	            // The factory constructor calls back into this loader, so its components are
	            // cached before the analyzer factory itself is stored.
	            analyzerFactories.put(name, new ConfigurableAnalyzerFactory(elem, this));
	        }
	    }
        AnalyzerFactory analyzerFactory = analyzerFactories.get(name);
        if (! analyzerFactory.isValid()) {
            throw new IllegalConfigurationException(analyzerFactory.getException());
        }
        return analyzerFactory;
	}
	
	/**
	 * Returns the text content of the named text element, or null when none exists; results are
	 * not cached.
	 */
	public String loadText(String name) throws JDOMException {
	    Element elem = (Element) XPath.selectSingleNode(rootElement, "text[@name='" + name + "']");
	    return elem == null ? null : elem.getValue();
	}	
}

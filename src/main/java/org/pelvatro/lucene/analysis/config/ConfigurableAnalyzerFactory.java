/*
 * Turns an analyzer element without a class attribute into ConfigurableAnalyzer instances. The
 * constructor resolves the named tokenizer, readers and filters through a shared FactoryLoader and
 * collects preload parameters. It stores any IllegalConfigurationException rather than throwing
 * it. newInstance then builds a new analyzer over the same factory arrays on each call, refusing
 * when loading failed.
 */
package org.pelvatro.lucene.analysis.config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ConfigurableAnalyzerFactory implements AnalyzerFactory {
	private FilterReaderFactory[] readerFactories;
	private TokenizerFactory tokenizerFactory;
	private TokenFilterFactory[] filterFactories;
	private IllegalConfigurationException exception = null;
	private PreloadParameter[] preloadParams = null;

	public ConfigurableAnalyzerFactory(Element analyzer, FactoryLoader factoryLoader) throws JDOMException {
        try {
            // construct the analyzer
            Attribute tokenizerName = (Attribute) XPath.selectSingleNode(analyzer, "tokenizer/@name");
            String name;
            // Only the first tokenizer/@name match is used; short-circuit evaluation means name is
            // assigned only when the attribute exists.
            if (tokenizerName == null || "".equals(name = tokenizerName.getValue())) {
                throw new IllegalConfigurationException("no tokenizer is specified in the analyzer '" + analyzer.getAttributeValue("name") + "'");
            } else {
                tokenizerFactory = factoryLoader.loadTokenizerFactory(name);
            }
            
            // Readers and filters keep document order, which becomes their wrapping order in the
            // analyzer; blank names are skipped rather than rejected.
            List<Attribute> readerNames = XPath.selectNodes(analyzer, "reader/@name");
            ArrayList<FilterReaderFactory> readers = new ArrayList<FilterReaderFactory>(readerNames.size());
            for (Attribute readerName: readerNames) {
                if ("".equals(name = readerName.getValue())) {
                    continue;
                }
                FilterReaderFactory readerFactory = factoryLoader.loadFilterReaderFactory(name);
                readers.add(readerFactory);
            }
            readerFactories = readers.toArray(new FilterReaderFactory[readers.size()]);
            
            List<Attribute> filterNames = XPath.selectNodes(analyzer, "filter/@name");
            ArrayList<TokenFilterFactory> filters = new ArrayList<TokenFilterFactory>(filterNames.size());
            for (Attribute filterName: filterNames) {
                if ("".equals(name = filterName.getValue())) {
                    continue;
                }
                TokenFilterFactory filterFactory = factoryLoader.loadTokenFilterFactory(name);
                filters.add(filterFactory);
            }
            filterFactories = filters.toArray(new TokenFilterFactory[filters.size()]);
            
            preloadParams = PreloadParameter.getPreloadParameters(analyzer, factoryLoader);
        } catch (IllegalConfigurationException e) {
            exception = e;
        }
	}
	
	/**
     * load all data indicated by the preload parameters
     * and returns the instance of {@link ConfigurableAnalyzer}.
     * @return the new analyzer
     */
    public ConfigurableAnalyzer newInstance() {
        // loadAnalyzerFactory already refuses invalid factories, so this check matters for callers
        // that use the factory directly.
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        if (preloadParams != null) {
            ConfigurableAnalyzer ca = new ConfigurableAnalyzer(readerFactories, tokenizerFactory, filterFactories);
            try {
                // Preloading runs on each new analyzer before it is returned; its IOException
                // becomes an unchecked RuntimeException.
                PreloadParameter.preload(ca, preloadParams);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            return ca;
        } else {
    	    return new ConfigurableAnalyzer(readerFactories, tokenizerFactory, filterFactories);
        }
    }
	
    public boolean isValid() {
        return exception == null;
    }
    
    public Exception getException() {
        return exception;
    }
}

package org.pelvatro.lucene.analysis.config;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.lucene.analysis.Analyzer;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * A factory of an {@link Analyzer} named by its class in the configuration file;
 * the <code>param</code> elements go to its constructor taking an {@link Element} array, where it has one.
 */
public class BasicAnalyzerFactory extends ComponentLoader0<Analyzer> implements AnalyzerFactory {
    private PreloadParameter[] preloadParams;

    public BasicAnalyzerFactory(Element analyzer, FactoryLoader factoryLoader) throws JDOMException {
        super(analyzer, Analyzer.class);
        preloadParams = PreloadParameter.getPreloadParameters(analyzer, factoryLoader);
    }

    /**
     * creates the analyzer and loads all data indicated by the preload parameters.
     * @return the new analyzer
     */
    @Override
    public Analyzer newInstance() {
        Analyzer a;
        try {
            a = super.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        if (preloadParams != null) {
            try {
                PreloadParameter.preload(a, preloadParams);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return a;
    }
}

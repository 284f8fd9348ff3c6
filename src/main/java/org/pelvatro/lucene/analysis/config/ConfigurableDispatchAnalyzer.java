/*
 * Builds a dispatching analyzer from an XML "dispatch" document that maps field names to named
 * analyzers. The constructors only locate the configuration (a file path, a caller's stream or a
 * class resource) and hand it to readConfig. readConfig parses it, creates analyzers through a
 * FactoryLoader and registers each with a field matcher on the inherited resolver. It then demands
 * a default analyzer and finally tries to replace the resolver with a simplified one. The
 * ignorable flag decides whether a broken analyzer reference is logged and skipped or aborts
 * construction.
 */
package org.pelvatro.lucene.analysis.config;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pelvatro.lucene.analysis.AnalyzerResolver;
import org.pelvatro.lucene.analysis.DispatchAnalyzer;
import org.pelvatro.lucene.analysis.FieldMatcher;
import org.pelvatro.lucene.analysis.PatternAnalyzerResolver;
import org.pelvatro.lucene.analysis.RegexFieldMatcher;
import org.pelvatro.lucene.analysis.SimpleFieldMatcher;
import org.pelvatro.lucene.analysis.WildcardFieldMatcher;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.analysis.Analyzer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class ConfigurableDispatchAnalyzer extends DispatchAnalyzer {
    /**
     * getResourceAsStream resolves this name relative to the package of the runtime class, so a
     * subclass looks in its own package.
     */
    public final static String DEFAULT_CONFIG_RESOURCE_NAME = ConfigurableDispatchAnalyzer.class.getSimpleName() + ".xconf";
    protected final static Log log = LogFactory.getLog(ConfigurableDispatchAnalyzer.class);

    public ConfigurableDispatchAnalyzer(String confpath, boolean ignorable) throws IOException {
        super(new PatternAnalyzerResolver());
        InputStream in = null;
        try {
            // A missing file is not reported here; in stays null, and the check below turns that
            // into an IllegalArgumentException naming the path.
            if (confpath != null) {
                try {
                    in = new BufferedInputStream(new FileInputStream(confpath));
                } catch (FileNotFoundException fnfe) {
                    // ignore
                } 
            } else {
                in = this.getClass().getResourceAsStream(DEFAULT_CONFIG_RESOURCE_NAME);
            }
            if (in == null) {
                throw new IllegalArgumentException("Can't find a configuration file for " + ConfigurableDispatchAnalyzer.class.getSimpleName() + ": "
                        + (confpath != null ? confpath : "resource " + DEFAULT_CONFIG_RESOURCE_NAME));
            }
            readConfig(in, ignorable);
        } finally {
            // Only streams opened here are closed; the InputStream constructors leave closing to
            // the caller.
            if (in != null) {
                in.close();
            }
        }
    }
    public ConfigurableDispatchAnalyzer(String confpath) throws IOException {
        this(confpath, false);
    }
    public ConfigurableDispatchAnalyzer(InputStream conf, boolean ignorable) throws IOException {
        super(new PatternAnalyzerResolver());
        readConfig(conf, ignorable);
    }
    public ConfigurableDispatchAnalyzer(InputStream conf) throws IOException {
        this(conf, false);
    }
    public ConfigurableDispatchAnalyzer() throws IOException {
        this((String) null);
    }
    /**
     * Uses the text of the param named "config-path"; without one the path is null and the default
     * resource is read, with ignorable false.
     */
    public ConfigurableDispatchAnalyzer(Element[] params) throws IOException {
        this(getConfigPath(params));
    }
    private static String getConfigPath(Element[] params) {
        for (int i = 0; i < params.length; i++) {
            if ("config-path".equals(params[i].getAttributeValue("name"))) {
                return params[i].getValue();
            }
        }
        return null;
    }

    private void readConfig(InputStream in, boolean ignorable) throws IOException {
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document config = builder.build(in);
            // The root element must be named dispatch; the FactoryLoader looks up analyzers,
            // tokenizers, readers and filters among its children.
            Element elemRoot = (Element) XPath.selectSingleNode(config, "/dispatch");
            XPath xpathAnalyzerWithName = XPath.newInstance("analyzer[@name]");
            FactoryLoader factoryLoader = new FactoryLoader(elemRoot);
            
            // Analyzers are cached by name, so several fields naming the same analyzer share one
            // instance; for example, fields "title" and "body" both naming "std" trigger one load
            // and one newInstance.
            Map<String, Analyzer> analyzers = new HashMap<String, Analyzer>(4);
            List<Element> fieldList = XPath.selectNodes(elemRoot, "field");
            for (Element field: fieldList) {
                List<Element> elemFieldNames = field.getChildren("name");
                // Only the first analyzer child with a name attribute is used, and it applies to
                // every name in the field.
                Element elemAnalyzerRef = (Element) xpathAnalyzerWithName.selectSingleNode(field);
                // Fields lacking either part are skipped silently.
                if (elemFieldNames.isEmpty() || elemAnalyzerRef == null) {
                    continue;
                }

                for (Element elemFieldName: elemFieldNames) {
                    FieldMatcher matcher = null;
                    // The type defaults to "simple" when the attribute is absent; an unknown type
                    // skips only that name.
                    String type = elemFieldName.getAttributeValue("type", "simple");
                    // For "default" the matcher stays null, and that null is what gets registered
                    // for this name.
                    if ("default".equals(type)) {
                        // none
                    } else if("simple".equals(type)) {
                        matcher = new SimpleFieldMatcher(elemFieldName.getValue());
                    } else if("wildcard".equals(type)) {
                        String spec = elemFieldName.getValue();
                        // A wildcard spec without * or ? is matched exactly; for example, "title"
                        // becomes a SimpleFieldMatcher while "title_*" becomes a
                        // WildcardFieldMatcher.
                        if (spec.indexOf('*') >= 0 || spec.indexOf('?') >= 0) {
                            matcher = new WildcardFieldMatcher(spec);
                        } else {
                            matcher = new SimpleFieldMatcher(spec);
                        }
                    } else if("regex".equals(type)) {
                        matcher = new RegexFieldMatcher(elemFieldName.getValue());
                    } else {
                        continue;
                    }
                    try {
                        String analyzerName = elemAnalyzerRef.getAttributeValue("name");
                        if (!analyzers.containsKey(analyzerName)) {
                            // loadAnalyzerFactory throws for invalid factories, so newInstance is
                            // reached only after a successful load; on failure nothing is cached
                            // here, so a later name with the same analyzer retries and fails
                            // again.
                            AnalyzerFactory factory = factoryLoader.loadAnalyzerFactory(analyzerName);
                            analyzers.put(analyzerName, factory.newInstance());
                        }
                        resolver.register(matcher, analyzers.get(analyzerName));
                    } catch (IllegalConfigurationException e) {
                        log.warn(e.getMessage());
                        // With ignorable true the failing name is only logged and the loop goes on
                        // to the next name.
                        if (!ignorable)
                            throw e;
                    }
                }
            }
            // This is checked after all fields, so the default may be declared anywhere in the
            // document.
            if (resolver.getDefaultAnalyzer() == null) {
                throw new IllegalConfigurationException("default analyzer is not provided");
            }

            if (resolver instanceof PatternAnalyzerResolver) {
                // A null result from simplify means the current resolver is kept.
                AnalyzerResolver newResolver = ((PatternAnalyzerResolver) resolver).simplify();
                if (newResolver != null) {
                    resolver = newResolver;
                }
            }
        } catch (JDOMException e) {
            // JDOM failures surface as IOException with the original as cause, matching the
            // declared throws clause.
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } 
    }
}

/*
 * Contract for building analyzers and reporting whether configuration loading succeeded.
 */
package org.pelvatro.lucene.analysis.config;

import org.apache.lucene.analysis.Analyzer;

public interface AnalyzerFactory {
    Analyzer newInstance();
    boolean isValid();
    Exception getException();
}

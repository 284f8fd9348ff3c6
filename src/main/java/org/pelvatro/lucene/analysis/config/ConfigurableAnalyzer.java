/*
 * Builds a chain from factories, in order: filter readers, then one tokenizer, then token filters,
 * and returns the last stage as the token stream. SavedComponents keeps one built chain, so
 * reusableTokenStream can rewire it to new input instead of rebuilding it. tokenStream, by
 * contrast, builds a fresh chain on every call.
 */
package org.pelvatro.lucene.analysis.config;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;

import org.pelvatro.io.ReusableFilterReader;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * A Lucene {@link Analyzer} configured by file,
 * which can have {@link ReusableFilterReader}'s, a {@link Tokenizer} and any number of {@link TokenFilter}'s.
 * 
 */
class ConfigurableAnalyzer extends Analyzer {
	private FilterReaderFactory[] readerFactories;
	private TokenizerFactory tokenizerFactory;
	private TokenFilterFactory[] filterFactories;

	/**
	 * Holds one built chain; its arrays are never null because newComponents sizes them from
	 * factory arrays that the constructor has already made non-null.
	 */
	static final class SavedComponents {
	    private ReusableFilterReader[] readers;
	    private Tokenizer tokenizer;
	    private TokenFilter[] filters;
	    
	    SavedComponents(ReusableFilterReader[] rs, Tokenizer t, TokenFilter[] fs) {
	        readers = rs;
	        tokenizer = t;
	        filters = fs;
	    }

        TokenStream tokenStream() {
	        // With no filters the tokenizer itself is the output; otherwise the output is the last
	        // filter, which wraps all earlier stages.
	        return (filters.length > 0) ? filters[filters.length - 1] : tokenizer;
	    }
	    
	    /**
	     * Each reader is reset onto its predecessor before the tokenizer is reset onto the last
	     * reader, mirroring the build order; for readers R1, R2 the input flows input → R1 → R2 →
	     * tokenizer.
	     */
	    void reset(Reader input) throws IOException {
            Reader prev = input;
            for (int i = 0; i < readers.length; i++) {
                readers[i].reset(prev);
                prev = readers[i];
            }
            tokenizer.reset(prev);
            for (int i = 0; i < filters.length; i++) {
                filters[i].reset();
            }
	    }
	}

    public ConfigurableAnalyzer(FilterReaderFactory[] rf, TokenizerFactory tf, TokenFilterFactory[] ff) {
	    // Null arrays become empty ones so the loops in newComponents and reset need no null
	    // checks; tf is stored as given.
	    if (rf == null) {
	        rf = new FilterReaderFactory[0];
	    }
	    if (ff == null) {
	        ff = new TokenFilterFactory[0];
	    }
	    readerFactories = rf;
	    tokenizerFactory = tf;
	    filterFactories = ff;
	}

	SavedComponents newComponents(Reader reader)
	        throws IllegalStateException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
	    // Each reader wraps the previous one, starting from the caller's reader, and the tokenizer
	    // reads from the outermost; for example, factories A and B give B(A(reader)).
	    ReusableFilterReader[] rs = new ReusableFilterReader[readerFactories.length];
        for (int i = 0; i < readerFactories.length; i++) {
            rs[i] = readerFactories[i].newInstance(reader);
            reader = rs[i];
        }
	    
	    Tokenizer t = tokenizerFactory.newInstance(reader);

	    TokenFilter[] fs = new TokenFilter[filterFactories.length];
	    TokenStream ts = t;
	    // Each filter wraps the previous stage, starting with the tokenizer, so filter order
	    // follows the factory array.
	    for (int i = 0; i < filterFactories.length; i++) {
	        fs[i] = filterFactories[i].newInstance(ts);
	        ts = fs[i];
	    }

        return new SavedComponents(rs, t, fs);
	}

	/**
	 * Returns a TokenStream which tokenizes all text in the provided Reader.
	 *
	 * @return	A TokenStream build from a Tokenizer and TokenFilters.
	 */
	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
	    // IllegalStateException from an unresolved factory is unchecked and passes through
	    // unwrapped; the three reflective failures are wrapped in RuntimeException.
	    try {
	        return newComponents(reader).tokenStream();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
	}

    @Override
    public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException {
        // The saved chain lives in the per-thread slot kept by Lucene's Analyzer, so each thread
        // builds its chain once and later calls only reset it.
        SavedComponents savedComponents = (SavedComponents) getPreviousTokenStream();
        if (savedComponents == null) {
            try {
                savedComponents = newComponents(reader);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            setPreviousTokenStream(savedComponents);
            return savedComponents.tokenStream();
        } else {
            savedComponents.reset(reader);
            return savedComponents.tokenStream();
        }
	}

    /**
     * A gap of 0 places successive values of the same field at adjacent positions.
     */
    @Override
    public int getPositionIncrementGap(String fieldName) {
        return 0;
    }
}

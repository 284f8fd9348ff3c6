/*
 * A Lucene QueryParser that applies ICU NFKC normalization to the query string before parsing. The
 * options bitmask selects the mode, but parse accepts only two exact values. NORMALIZE_ALL
 * normalizes the whole string. NORMALIZE_UNQUATED normalizes only the text outside double quotes
 * and leaves quoted phrases as typed.
 */
package org.pelvatro.lucene.queryParser;

import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UCharacterIterator;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;

public class NormalizingQueryParser extends QueryParser {

	static public final int NORMALIZE_FIELDNAME =  0x0001;
	static public final int NORMALIZE_BOOST =      0x0002;

	static public final int NORMALIZE_TERM =       0x0010;
	static public final int NORMALIZE_PREFIXTERM = 0x0020;
	static public final int NORMALIZE_WILDTERM =   0x0040;

	static public final int NORMALIZE_QUATED =     0x0100;
	static public final int NORMALIZE_RANGEIN_GOOP = 0x1000;
	static public final int NORMALIZE_RANGEIN_QUOTED = 0x2000;
	static public final int NORMALIZE_RANGEIN =    0x3000;
	static public final int NORMALIZE_RANGEEX_GOOP = 0x4000;
	static public final int NORMALIZE_RANGEEX_QUOTED = 0x8000;
	static public final int NORMALIZE_RANGEEX =    0xC000;
	static public final int NORMALIZE_RANGE =      0xF000;
	static public final int NORMALIZE_FUZZY_SLOP = 0x10000;
	static public final int NORMALIZE_PROXIMITY =  0x20000;
	
	static public final int NORMALIZE_ALL =        NORMALIZE_FIELDNAME
												 | NORMALIZE_BOOST
												 | NORMALIZE_QUATED
												 | NORMALIZE_TERM
												 | NORMALIZE_PREFIXTERM
												 | NORMALIZE_WILDTERM
												 | NORMALIZE_RANGE
												 | NORMALIZE_FUZZY_SLOP
												 | NORMALIZE_PROXIMITY;
	/**
	 * Subtraction works as clearing bits here because each subtracted flag is already set in
	 * NORMALIZE_ALL: 0x3F173 - 0x100 - 0x2000 - 0x8000 = 0x35073.
	 */
	static public final int NORMALIZE_UNQUATED =   NORMALIZE_ALL
												 - NORMALIZE_QUATED
												 - NORMALIZE_RANGEIN_QUOTED
												 - NORMALIZE_RANGEEX_QUOTED;
	private final int options;
	
	public NormalizingQueryParser(String f, Analyzer a) {
		this(f, a, NORMALIZE_UNQUATED);
	}
	
	public NormalizingQueryParser(String f, Analyzer a, int options) {
		super(f, a);
		this.options = options;
	}

	@Override
	public Query parse(String query) throws ParseException {
		if (options == NORMALIZE_ALL) {
			query = normalizeAll(query);
		} else if (options == NORMALIZE_UNQUATED) {
			query = normalizeUnquated(query);
		} else {
			// Any other options value, including a partial mix of flags, throws
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}
		return super.parse(query);
	}
	
	public String normalizeAll(String q) {
		return Normalizer.normalize(q, Normalizer.NFKC);
	}

	/**
	 * Splits the query into segments at quotation marks. Unquoted segments are normalized one at a
	 * time, quoted text is copied as is, and each of the four quote forms is written as an ASCII
	 * quote. For example, ＡＢ followed by a fullwidth-quoted ｘ becomes AB followed by ｘ in ASCII
	 * quotes.
	 */
	public String normalizeUnquated(String q) {
		StringBuilder ret = new StringBuilder();
		StringBuilder segment = new StringBuilder();
		boolean withinQuote = false;
		boolean prevEscape = false;
		UCharacterIterator it = UCharacterIterator.getInstance(q);
		int cp;
		while ((cp = it.nextCodePoint()) != -1) {
			// A backslash and the character after it are both kept, so an escaped quote never
			// toggles quoting. Outside quotes they are still normalized along with the segment.
			if (prevEscape) {
				segment.appendCodePoint(cp);
				prevEscape = false;
			} else if ('\\' == cp) {
				segment.append('\\');
				prevEscape = true;
			} else if (   '"'  == cp // ASCII Quotation Mark
					   || '＂' == cp // FULLWIDTH QUOTATION MARK
					   || '“'  == cp // LEFT DOUBLE QUOTATION MARK
					   || '”'  == cp // RIGHT DOUBLE QUOTATION MARK
					   ) {
				if (withinQuote) {
					ret.append(segment);
				} else {
					ret.append(Normalizer.normalize(segment.toString(), Normalizer.NFKC));
				}
				segment.setLength(0);
				ret.append('"'); // use ASCII Quotation Mark
				withinQuote = !withinQuote;
			} else {
				if (withinQuote) {
					segment.appendCodePoint(cp);
				} else {
					// Any whitespace outside quotes becomes an ASCII space before normalization.
					if (Character.isWhitespace(cp)) {
						segment.append(' ');
					} else {
						segment.appendCodePoint(cp);
					}
				}
			}
		}
		// An unclosed quote leaves its tail unnormalized, and no closing quote is added.
		if (segment.length() > 0) {
			if (withinQuote) {
				ret.append(segment);
			} else {
				ret.append(Normalizer.normalize(segment.toString(), Normalizer.NFKC));
			}
		}
		return ret.toString();
	}

}

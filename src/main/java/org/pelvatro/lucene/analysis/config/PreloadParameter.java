/*
 * Runs sample texts through an Analyzer ahead of real use, and reads the field/text pairs for that
 * from an XML element. getPreloadParameters builds the pairs and loads each text through a
 * FactoryLoader by resource name. preload then tokenizes each pair with the analyzer's reusable
 * stream for that field.
 */
package org.pelvatro.lucene.analysis.config;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class PreloadParameter {
	
	public String field;
	public String text;
	
	static public void preload(Analyzer a, PreloadParameter[] preloadParams) throws IOException{
		Token token = new Token();
		for (int i = 0; i < preloadParams.length; i++) {
			TokenStream ts = a.reusableTokenStream(preloadParams[i].field, new StringReader(preloadParams[i].text));
			// Drains the stream and discards every token, handing the same Token object back to
			// next() each time.
			for (token = ts.next(token); token != null; token = ts.next(token));
		}
	}

	@SuppressWarnings("unchecked")
	public static PreloadParameter[] getPreloadParameters(Element e, FactoryLoader fl) throws JDOMException{
		List<Element> elems = XPath.selectNodes(e, "preload[@field][@text]");
		ArrayList<PreloadParameter> list = new ArrayList<PreloadParameter>(elems.size());
		for (Element elem: elems) {
			PreloadParameter fp = new PreloadParameter();
			fp.field = elem.getAttributeValue("field");
			String resName = elem.getAttributeValue("text");
			fp.text = fl.loadText(resName);
			// Entries for which loadText returns null are dropped.
			if (fp.text != null) {
				list.add(fp);
			}
		}
		// With no entries left, null is returned rather than an empty array, so callers must check
		// for null.
		if (list.isEmpty()) {
			return null;
		} else {
			return list.toArray(new PreloadParameter[list.size()]);
		}
	}
}

import java.io.StringReader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.pelvatro.lucene.analysis.config.ConfigurableDispatchAnalyzer;

/**
 * Prints the tokens of a text in a field, as the analyzer of a configuration file makes them.
 * Usage: PrintTokens config.xconf field text
 */
public class PrintTokens {
    public static void main(String[] args) throws Exception {
        ConfigurableDispatchAnalyzer analyzer = new ConfigurableDispatchAnalyzer(args[0]);
        TokenStream ts = analyzer.tokenStream(args[1], new StringReader(args[2]));
        for (Token t = ts.next(new Token()); t != null; t = ts.next(t)) {
            System.out.println(t.term() + "\t" + t.startOffset() + "-" + t.endOffset() + "\t" + t.type());
        }
    }
}

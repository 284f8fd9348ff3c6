/*
 * Checks SenJapaneseTokenizer: base form or surface form, type prefixes, labels for unknown words,
 * offsets into text that has been normalized, and configuration read from conf/sen.xml under the
 * sen.home system property. A TemporaryFolder serves as that home, and the property is cleared
 * after each test.
 */
package org.pelvatro.lucene.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.pelvatro.lucene.analysis.Tokens.dump;
import static org.pelvatro.lucene.analysis.Tokens.param;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;

import org.jdom.Element;
import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SenJapaneseTokenizerTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * sen.home is global JVM state; without clearing it, a home set by one test would lead the
     * next tests to the deleted temp folder.
     */
    @After
    public void clearSenHome() {
        System.clearProperty("sen.home");
    }

    private static String tokens(String text, Element... params) throws Exception {
        return dump(new SenJapaneseTokenizer(new StringReader(text), params));
    }

    @Test
    public void baseFormOrSurfaceTypedByPartOfSpeech() throws Exception {
        // With surface off, the verb comes back in its base form 走る, while its offsets still cover
        // only the two chars 走っ of the text.
        assertEquals("東京:0-2:名詞-固有名詞-地域-一般 へ:2-3:助詞-格助詞-一般 走る:3-5:動詞-自立 た:5-6:助動詞",
                tokens("東京へ走った", param("surface", "false")));
        assertEquals("走っ:0-2:動詞-自立 た:2-3:助動詞", tokens("走った", param("surface", "true")));
    }

    @Test
    public void typePrefixAndUnknownPartOfSpeech() throws Exception {
        // The replaceAll strips term and offsets, leaving the types: the prefix goes before each
        // type, and "UNK" replaces the label of the unknown word.
        assertEquals("ja:名詞-固有名詞-地域-一般 ja:UNK",
                tokens("東京ぴゅんぴゅん", param("type-prefix", "ja:"), param("unknown-pos", "UNK"))
                        .replaceAll("\\S+:\\d+-\\d+:", ""));
    }

    @Test
    public void offsetsPointIntoTheTextBeforeNormalization() throws Exception {
        // NFKC turns the five half-width characters into four, and ＡＢＣ into ABC
        assertEquals("ガッコウ:0-5:未知語 の:5-6:助詞-連体化 ABC:6-9:未知語",
                tokens("ｶﾞｯｺｳのＡＢＣ", param("surface", "false")));
        System.setProperty("sen.home", home.getRoot().getPath());
        // With sen.home on the empty temp folder and the three-argument constructor given null and
        // "NONE", the term stays full width and is typed differently.
        assertEquals("ＡＢＣ:0-3:名詞-固有名詞-組織", dump(new SenJapaneseTokenizer(new StringReader("ＡＢＣ"), null, "NONE")));
    }

    @Test
    public void parametersFromSenXmlUnderSenHome() throws Exception {
        File conf = home.newFolder("conf");
        FileOutputStream out = new FileOutputStream(new File(conf, "sen.xml"));
        // The dictionary path in this file is relative; buildParameters is expected to resolve it
        // against sen.home into an absolute path.
        out.write(("<configuration><unknown-pos>UNK</unknown-pos><type-prefix>sen:</type-prefix>"
                + "<dictionary><token>dic/t.sen</token></dictionary></configuration>").getBytes("UTF-8"));
        out.close();
        System.setProperty("sen.home", home.getRoot().getPath());
        assertEquals("で:0-1:sen:接続詞 ぴゅんぴゅん:1-7:sen:UNK",
                dump(new SenJapaneseTokenizer(new StringReader("でぴゅんぴゅん"))));
        // With a null argument the unknown label falls back to the value from sen.xml.
        assertEquals("UNK", SenJapaneseTokenizer.getPOSUnknown((String) null));
        assertEquals(new File(home.getRoot(), "dic/t.sen").getAbsolutePath(),
                SenJapaneseTokenizer.buildParameters().get(SenJapaneseTokenizer.PARAM_NAME_TOKEN));
    }

    @Test
    public void aTokenizerNoLongerUsedIsCollected() throws Exception {
        WeakReference<SenJapaneseTokenizer> ref = new WeakReference<SenJapaneseTokenizer>(
                new SenJapaneseTokenizer(new StringReader("東京"), new Element[] {param("surface", "true")}));
        // Up to 20 rounds of gc with 10 ms pauses; the reference clears only if nothing static
        // keeps the tokenizer reachable.
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ref.get());
    }

    @Test
    public void noConfigurationAtAll() throws Exception {
        // The test is skipped when the SEN_HOME environment variable is set, since a configuration
        // could then be found; sen.home itself is cleared by the @After method.
        Assume.assumeTrue(System.getenv("SEN_HOME") == null);
        try {
            new SenJapaneseTokenizer(new StringReader("東京"));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("no configuration is provided", e.getMessage());
        }
    }
}

/*
 * Splits Japanese text from a Reader into Lucene tokens using the Sen morphological analyzer.
 * Configuration comes from a sen.xml file, from XML parameter elements, or from the sen.home
 * property or SEN_HOME variable; it is merged into a string map, and validate fills in defaults
 * before the constructor uses it. Input is read one sentence at a time, up to and including
 * terminal punctuation, optionally Unicode-normalized, and analyzed by a Viterbi that is shared
 * between tokenizers with the same dictionary files. The resulting morphemes are queued and handed
 * out by next() one per call, with offsets mapped back to the original input.
 */
package org.pelvatro.lucene.analysis;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;
import com.ibm.icu.text.Normalizer;
import com.ibm.icu.text.UCharacterIterator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;

import net.java.sen.Dictionary;
import net.java.sen.Node;
import net.java.sen.Viterbi;
import net.java.sen.ja.JapaneseTokenizer;
import net.java.sen.util.DoubleArrayTrie;

import org.pelvatro.util.CharArray;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.commons.logging.impl.SimpleLog;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class SenJapaneseTokenizer extends Tokenizer {

    /**
     * Part-of-speech label used as the token type when a morpheme has no part of speech, unless
     * the unknown-pos parameter overrides it.
     */
    public static final String DEFAULT_UNKNOWN_POS = "未知語";

    public static final String DEFAULT_CHARSETNAME = "utf-8";

    public static final Boolean DEFAULT_SURFACE = Boolean.FALSE;

    public static final String DEFAULT_NORMALIZE = "NFKC";

    public static final String PARAM_NAME_BASEDIR = "base-dir";

    public static final String PARAM_NAME_CONFIGPATH = "sen-config-path";

    public static final String PARAM_NAME_NORMALIZE = "normalize";

    public static final String PARAM_NAME_SURFACE = "surface";

    public static final String PARAM_NAME_UNKNOWNPOS = "unknown-pos";

    public static final String PARAM_NAME_TYPEPREFIX = "type-prefix";

    public static final String PARAM_NAME_CHARSET = "charset";

    public static final String PARAM_NAME_CONNECTION = "connection-cost";

    public static final String PARAM_NAME_DOUBLEARRAY = "double-array-trie";

    public static final String PARAM_NAME_TOKEN = "token";

    public static final String PARAM_NAME_POSINFO = "pos-info";

    /**
     * When true, token text is the original input slice; when false, it is the morpheme's base
     * form, taken from getText.
     */
    private final boolean surface;

    /**
     * Never null after construction, because validate turns a null or missing unknown-pos into an
     * empty string or the default.
     */
    private final String posUnknown;

    /**
     * May be null, meaning token types are used without a prefix.
     */
    private final String typePrefix;

    /**
     * Set once the Reader has returned end of input, so later reads stop without touching the
     * stream again.
     */
    private boolean complete;

    /**
     * Number of input chars consumed by all earlier sentences; added to buffer-relative morpheme
     * offsets so token offsets count from the start of the stream.
     */
    private int lastOffset;

    /**
     * Raw chars of the current sentence, not normalized; surface mode copies token text straight
     * out of it.
     */
    private final CharArray buffer;

    /**
     * Morphemes of the current sentence not yet returned; a new sentence is read only once this is
     * empty.
     */
    private final LinkedList<Morpheme> morphs;

    /**
     * Null when the normalize mode is NONE, which selects analyzeBuffer instead of
     * analyzeBufferWithNormalizing.
     */
    private final Normalizer normalizer;

    /**
     * Set by ViterbiManager.attach and possibly shared with other tokenizers, so every analyze
     * call on it is synchronized on the instance.
     */
    private Viterbi viterbi;

    private static ViterbiManager viterbiManager = new ViterbiManager();

    public SenJapaneseTokenizer(Reader in) throws IOException, JDOMException {
        this(in, buildParameters());
    }

    public SenJapaneseTokenizer(Reader in, String senConfigPath) throws IOException, JDOMException {
        this(in, buildParameters(senConfigPath, null));
    }

    public SenJapaneseTokenizer(Reader in, String senConfigPath, String normalizeMode) throws IOException, JDOMException {
        this(in, buildParameters(senConfigPath, normalizeMode));
    }

    public SenJapaneseTokenizer(Reader in, Element[] params) throws IOException, JDOMException {
        this(in, buildParameters(params));
    }

    /**
     * validate must run before attach because it supplies the default dictionary paths and charset
     * that attach uses to build its cache key and to open the dictionary; validate also writes its
     * defaults into the caller's map.
     */
    public SenJapaneseTokenizer(Reader in, Map<String, String> params) throws IOException, JDOMException {
        super(in);
        validate(params);
        viterbiManager.attach(this, params);
        this.surface = Boolean.valueOf(params.get(PARAM_NAME_SURFACE));
        this.posUnknown = params.get(PARAM_NAME_UNKNOWNPOS);
        this.typePrefix = params.get(PARAM_NAME_TYPEPREFIX);
        this.morphs = new LinkedList<Morpheme>();
        this.complete = false;
        this.lastOffset = 0;
        this.buffer = new CharArray(128);
        this.normalizer = createNormalizer(params.get(PARAM_NAME_NORMALIZE));
    }

    @Override
    public void finalize() {
        viterbiManager.detach(this);
    }

    /**
     * With no config path the parameters come from the environment lookup; an explicit normalize
     * mode overrides whatever either source set.
     */
    public static Map<String, String> buildParameters(String senConfigPath, String normalizeMode) throws JDOMException, IOException {
        if (senConfigPath == null) {
            Map<String, String> params = buildParameters();
            if (normalizeMode != null) {
                params.put(PARAM_NAME_NORMALIZE, normalizeMode);
            }
            return params;
        }
        Map<String, String> loadedParams = new HashMap<String, String>();
        loadSenConfig(loadedParams, new File(senConfigPath));
        if (normalizeMode != null) {
            loadedParams.put(PARAM_NAME_NORMALIZE, normalizeMode);
        }
        return loadedParams;
    }

    /**
     * Values given directly in the elements win: entries from a referenced sen-config-path file
     * are added only for keys the elements did not set.
     */
    public static Map<String, String> buildParameters(Element[] params) throws JDOMException, IOException {
        if (params == null || params.length == 0) {
            return buildParameters();
        }
        Map<String, String> loadedParams = new HashMap<String, String>();
        loadTokenizerParams(loadedParams, params);
        if (loadedParams.containsKey(PARAM_NAME_CONFIGPATH)) {
            Map<String, String> senConfigParams = buildParameters(loadedParams.get(PARAM_NAME_CONFIGPATH), null);
            for (String key : senConfigParams.keySet()) {
                if (!loadedParams.containsKey(key)) {
                    loadedParams.put(key, senConfigParams.get(key));
                }
            }
        }
        return loadedParams;
    }

    /**
     * The sen.home system property is tried before the SEN_HOME environment variable, and having
     * neither is an error. If the home holds conf/sen.xml it is loaded; otherwise only base-dir is
     * returned, and validate later derives the dictionary paths from it.
     */
    public static Map<String, String> buildParameters() throws JDOMException, IOException {
        String senHome = System.getProperty("sen.home");
        if (senHome == null) {
            senHome = System.getenv("SEN_HOME");
            if (senHome == null) {
                throw new IllegalArgumentException("no configuration is provided");
            }
        }
        File file = new File(senHome + File.separator + "conf" + File.separator + "sen.xml");
        if (file.isFile()) {
            return buildParameters(file.getAbsolutePath(), null);
        }
        Map<String, String> params = new HashMap<String, String>(1);
        params.put(PARAM_NAME_BASEDIR, senHome);
        return params;
    }

    /**
     * Reads only the unknown-pos element of the given sen.xml; an empty element yields an empty
     * string, and a missing one yields the default.
     */
    public static String getPOSUnknown(String senConfigPath) throws IOException, JDOMException {
        if (senConfigPath == null) {
            return getPOSUnknown();
        }
        File senConfigFile = new File(senConfigPath);
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(senConfigFile);
        Element config = (Element) XPath.selectSingleNode(doc, "/configuration");
        Map<String, String> loadedParams = new HashMap<String, String>(1);
        loadStringFromElement(loadedParams, PARAM_NAME_UNKNOWNPOS, (Element ) XPath.selectSingleNode(config, PARAM_NAME_UNKNOWNPOS), true);
        return loadedParams.containsKey(PARAM_NAME_UNKNOWNPOS) ? loadedParams.get(PARAM_NAME_UNKNOWNPOS) : DEFAULT_UNKNOWN_POS;
    }

    /**
     * The first unknown-pos element found is returned at once. Otherwise the first
     * sen-config-path, resolved against the base-dir parameter, is consulted; with neither, the
     * default is returned. Null array elements are skipped.
     */
    public static String getPOSUnknown(Element[] params) throws IOException, JDOMException {
        if (params == null) {
            throw new NullPointerException();
        }
        if (params.length == 0) {
            return getPOSUnknown();
        }
        Map<String, String> loadedParams = new HashMap<String, String>(2);
        for (int i = 0; i < params.length; ++i) {
            if (params[i] == null) {
                continue;
            }
            String name = params[i].getAttributeValue("name");
            if (PARAM_NAME_UNKNOWNPOS.equals(name)) {
                loadStringFromElement(loadedParams, name, params[i], true);
                if (loadedParams.containsKey(PARAM_NAME_UNKNOWNPOS)) {
                    return  loadedParams.get(PARAM_NAME_UNKNOWNPOS);
                }
            } else if (PARAM_NAME_CONFIGPATH.equals(name) && !loadedParams.containsKey(PARAM_NAME_CONFIGPATH)) {
                loadPathFromElement(loadedParams, name, params[i], getBaseDir(params));
            }
        }
        if (loadedParams.containsKey(PARAM_NAME_CONFIGPATH)) {
            return getPOSUnknown(loadedParams.get(PARAM_NAME_CONFIGPATH));
        }
        return DEFAULT_UNKNOWN_POS;
    }

    /**
     * Unlike buildParameters(), finding no home directory or no conf/sen.xml is not an error here;
     * it just gives the default label.
     */
    public static String getPOSUnknown() throws IOException, JDOMException {
        String senHome = System.getProperty("sen.home");
        if (senHome == null) {
            senHome = System.getenv("SEN_HOME");
        }
        if (senHome != null) {
            File file = new File(senHome + File.separator + "conf" + File.separator + "sen.xml");
            if (file.isFile()) {
                return getPOSUnknown(file.getAbsolutePath());
            }
        }
        return DEFAULT_UNKNOWN_POS;
    }

    /**
     * Mode names are matched ignoring case, and null or an unrecognized name falls back to NFKC,
     * so only an explicit NONE turns normalization off.
     */
    private static Normalizer createNormalizer(String normalizeMode) {
        Normalizer.Mode mode;
        if ("NFKC".equalsIgnoreCase(normalizeMode)) {
            mode = Normalizer.NFKC;
        } else if ("NFKD".equalsIgnoreCase(normalizeMode)) {
            mode = Normalizer.NFKD;
        } else if ("NFC".equalsIgnoreCase(normalizeMode)) {
            mode = Normalizer.NFC;
        } else if ("NFD".equalsIgnoreCase(normalizeMode)) {
            mode = Normalizer.NFD;
        } else if ("NONE".equalsIgnoreCase(normalizeMode)) {
            mode = Normalizer.NONE;
        } else {
            mode = Normalizer.NFKC;
        }
        if (Normalizer.NONE.equals(mode)) {
            return null;
        } else {
            // Created with empty text; the real text is set for each sentence in
            // analyzeBufferWithNormalizing.
            return new Normalizer("", mode, 0);
        }
    }

    /**
     * The first base-dir element wins, and it is resolved against the directory of the XML
     * document holding the first non-null element. With no base URI, or one that is not a usable
     * file URI, documentDir stays null and the value is used as given. Returns null if no base-dir
     * element is present.
     */
    private static File getBaseDir(Element[] params) {
        assert params != null;

        File documentDir = null;
        String basedir = null;
        for (int i = 0; i < params.length; ++i) {
            if (params[i] == null) {
                continue;
            }
            if (documentDir == null) {
                Document doc = params[i].getDocument();
                if (doc != null) {
                    String uri = doc.getBaseURI();
                    if (uri != null) {
                        try {
                            documentDir = new File(new URI(uri)).getParentFile();
                        } catch (URISyntaxException | IllegalArgumentException e) {
                        }
                    }
                }
            }
            if (basedir == null && PARAM_NAME_BASEDIR.equals(params[i].getAttributeValue("name"))) {
                basedir = params[i].getValue();
            }
        }
        return basedir != null ? new File(documentDir, basedir) : null;
    }

    /**
     * The base directory is the grandparent of the config file, e.g. /opt/sen/conf/sen.xml gives
     * /opt/sen; a path with too few parent segments yields null.
     */
    private static File getSenConfigBaseDir(File senConfigFile) {
        File senHome = senConfigFile.getParentFile();
        if (senHome != null) {
            senHome = senHome.getParentFile();
        }
        return senHome;
    }

    private static void loadSenConfig(Map<String, String> loadedParams, File configFile) throws JDOMException, IOException {
        SAXBuilder builder = new SAXBuilder();
        Document doc = builder.build(configFile);
        Element config = (Element) XPath.selectSingleNode(doc, "/configuration");
        File basedir = getSenConfigBaseDir(configFile);

        // A base-dir already in the map is kept, yet the dictionary paths below are still resolved
        // against the config file's own grandparent.
        if (basedir != null && !loadedParams.containsKey(PARAM_NAME_BASEDIR)) {
            loadedParams.put(PARAM_NAME_BASEDIR, basedir.getAbsolutePath());
        }
        loadStringFromElement(loadedParams, PARAM_NAME_UNKNOWNPOS,
                (Element) XPath.selectSingleNode(config, PARAM_NAME_UNKNOWNPOS), true);
        loadStringFromElement(loadedParams, PARAM_NAME_TYPEPREFIX,
                (Element) XPath.selectSingleNode(config, PARAM_NAME_TYPEPREFIX), true);
        // Charset may not be empty, unlike unknown-pos and type-prefix, which may be empty
        // strings.
        loadStringFromElement(loadedParams, PARAM_NAME_CHARSET,
                (Element) XPath.selectSingleNode(config, PARAM_NAME_CHARSET), false);
        Element elemDictionary = (Element) XPath.selectSingleNode(config, "dictionary");
        if (elemDictionary != null) {
            loadPathFromElement(loadedParams, PARAM_NAME_CONNECTION,
                    (Element) XPath.selectSingleNode(elemDictionary, PARAM_NAME_CONNECTION), basedir);
            loadPathFromElement(loadedParams, PARAM_NAME_DOUBLEARRAY,
                    (Element) XPath.selectSingleNode(elemDictionary, PARAM_NAME_DOUBLEARRAY), basedir);
            loadPathFromElement(loadedParams, PARAM_NAME_TOKEN,
                    (Element) XPath.selectSingleNode(elemDictionary, PARAM_NAME_TOKEN), basedir);
            loadPathFromElement(loadedParams, PARAM_NAME_POSINFO,
                    (Element) XPath.selectSingleNode(elemDictionary, PARAM_NAME_POSINFO), basedir);
        }
    }

    /**
     * Each known name is removed from its set after its first load, so a duplicated parameter
     * keeps its first value; names in no set, including base-dir, are ignored here because
     * base-dir was already handled by getBaseDir.
     */
    private static void loadTokenizerParams(Map<String, String> loadedParams, Element[] params) {
        File basedir = getBaseDir(params);
        if (basedir != null) {
            loadedParams.put(PARAM_NAME_BASEDIR, basedir.getAbsolutePath());
        }
        HashSet<String> booleanNames = new HashSet<String>(Arrays.asList(new String[]{PARAM_NAME_SURFACE}));
        HashSet<String> mayBeEmptyNames = new HashSet<String>(Arrays.asList(new String[]{PARAM_NAME_UNKNOWNPOS, PARAM_NAME_TYPEPREFIX}));
        HashSet<String> nonEmptyNames = new HashSet<String>(Arrays.asList(new String[]{PARAM_NAME_CHARSET}));
        HashSet<String> pathNames = new HashSet<String>(Arrays.asList(new String[]{PARAM_NAME_CONNECTION,
                                                                                PARAM_NAME_DOUBLEARRAY,
                                                                                PARAM_NAME_TOKEN,
                                                                                PARAM_NAME_POSINFO,
                                                                                PARAM_NAME_CONFIGPATH}));
        for (int i = 0; i < params.length; ++i) {
            if (params[i] == null) {
                continue;
            }
            String name = params[i].getAttributeValue("name");
            if (mayBeEmptyNames.contains(name)) {
                loadStringFromElement(loadedParams, name, params[i], true);
                mayBeEmptyNames.remove(name);
            } else if (nonEmptyNames.contains(name)) {
                loadStringFromElement(loadedParams, name, params[i], false);
                nonEmptyNames.remove(name);
            } else if (pathNames.contains(name)) {
                loadPathFromElement(loadedParams, name, params[i], basedir);
                pathNames.remove(name);
            } else if (booleanNames.contains(name)) {
                loadBooleanFromElement(loadedParams, name, params[i]);
                booleanNames.remove(name);
            }
        }
    }

    /**
     * A null element leaves the map unchanged, so absent parameters stay absent and validate can
     * supply defaults.
     */
    private static void loadStringFromElement(
            Map<String, String> loadedParams, String name, Element element, boolean mayBeEmpty) {
        if (element != null) {
            String v = element.getValue();
            if (!mayBeEmpty  && "".equals(v)) {
                throw new IllegalArgumentException("parameter '" + name + "' is empty");
            }
            loadedParams.put(name, v);
        }
    }

    private static void loadPathFromElement(Map<String, String> loadedParams, String name, Element element, File basedir) {
        if (element != null) {
            String v = element.getValue();
            if ("".equals(v)) {
                throw new IllegalArgumentException("parameter '" + name + "' is empty");
            }
            // Relative values are resolved against basedir, or against the working directory when
            // basedir is null; absolute values are kept.
            loadedParams.put(name, new File(basedir, v).getAbsolutePath());
        }
    }

    private static void loadBooleanFromElement(Map<String, String> loadedParams, String name, Element element) {
        if (element != null) {
            // Any value other than "true" in any letter case is stored as "false".
            loadedParams.put(name, "true".equalsIgnoreCase(element.getValue()) ? "true" : "false");
        }
    }

    /**
     * Fills defaults into the map in place: normalize NFKC, surface false, unknown-pos default
     * label, type-prefix null, charset utf-8, and the four dictionary files under base-dir/dic.
     */
    private static void validate(Map<String, String> params) {
        File basedir = null;
        if (params.get(PARAM_NAME_BASEDIR) != null) {
            basedir = new File(params.get(PARAM_NAME_BASEDIR));
        }
        if (!params.containsKey(PARAM_NAME_NORMALIZE)) {
            params.put(PARAM_NAME_NORMALIZE, DEFAULT_NORMALIZE);
        }
        if (!params.containsKey(PARAM_NAME_SURFACE)) {
            params.put(PARAM_NAME_SURFACE, DEFAULT_SURFACE.toString());
        }
        // An unknown-pos key mapped to null becomes the empty string, while a missing key gets the
        // default label.
        if (params.containsKey(PARAM_NAME_UNKNOWNPOS)) {
            if (params.get(PARAM_NAME_UNKNOWNPOS) == null) {
                params.put(PARAM_NAME_UNKNOWNPOS, "");
            }
        } else {
            params.put(PARAM_NAME_UNKNOWNPOS, DEFAULT_UNKNOWN_POS);
        }
        if (!params.containsKey(PARAM_NAME_TYPEPREFIX)) {
            params.put(PARAM_NAME_TYPEPREFIX, null);
        }
        if (params.containsKey(PARAM_NAME_CHARSET)) {
            if (params.get(PARAM_NAME_CHARSET) == null) {
                params.put(PARAM_NAME_CHARSET, DEFAULT_CHARSETNAME);
            }
        } else {
            params.put(PARAM_NAME_CHARSET, DEFAULT_CHARSETNAME);
        }
        validatePathParameter(params, PARAM_NAME_CONNECTION, basedir, "dic" + File.separator + "matrix.sen");
        validatePathParameter(params, PARAM_NAME_DOUBLEARRAY, basedir, "dic" + File.separator + "da.sen");
        validatePathParameter(params, PARAM_NAME_TOKEN, basedir, "dic" + File.separator + "token.sen");
        validatePathParameter(params, PARAM_NAME_POSINFO, basedir, "dic" + File.separator + "posInfo.sen");
    }

    /**
     * Null and empty values are both replaced; with a null basedir the default resolves against
     * the working directory.
     */
    private static void validatePathParameter(Map<String, String> params, String name, File basedir, String defaultPath) {
        String s = params.get(name);
        if (s == null || "".equals(s)) {
            params.put(name, new File(basedir, defaultPath).getAbsolutePath());
        }
    }

    /**
     * Raises the log level of Sen's dictionary, trie and tokenizer classes to warning level,
     * depending on which commons-logging implementation backs each one. The log4j level is set
     * through reflection, and any reflection failure is ignored; the report line is printed
     * anyway. Passing null prints nothing.
     */
    public static void suppressSenInfoLog(PrintStream out) {
        Class<?>[] senClasses = {Dictionary.class, DoubleArrayTrie.class, net.java.sen.Tokenizer.class};
        for (int i = 0; i < senClasses.length; ++i) {
            Log log = LogFactory.getLog(senClasses[i]);
            if (log instanceof Log4JLogger) {
                try {
                    Class<?> log4jLoggerClass = Class.forName("org.apache.log4j.Logger");
                    Class<?> log4jLevelClass = Class.forName("org.apache.log4j.Level");
                    log4jLoggerClass.getMethod("setLevel", log4jLevelClass).invoke(
                            Log4JLogger.class.getMethod("getLogger").invoke(log),
                            log4jLevelClass.getField("WARN").get(null));
                } catch (ClassNotFoundException e) {
                } catch (IllegalArgumentException e) {
                } catch (SecurityException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                } catch (NoSuchMethodException e) {
                } catch (NoSuchFieldException e) {
                }
                if (out != null) {
                    out.println("using Log4JLogger for " + senClasses[i].getCanonicalName());
                }
            } else if (log instanceof Jdk14Logger) {
                ((Jdk14Logger) log).getLogger().setLevel(Level.WARNING);
                if (out != null) {
                    out.println("using Jdk14Logger for " + senClasses[i].getCanonicalName());
                }
            } else if (log instanceof SimpleLog) {
                ((SimpleLog) log).setLevel(SimpleLog.LOG_LEVEL_WARN);
                if (out != null) {
                    out.println("using SimpleLog for " + senClasses[i].getCanonicalName());
                }
            } else {
                if (out != null) {
                    out.println("using unknown Log implementation for " + senClasses[i].getCanonicalName());
                }
            }
        }
    }

    @Override
    public Token next(Token reusableToken) throws IOException {
        Morpheme morph = nextMorpheme();
        if (morph == null) {
            return null;
        }

        reusableToken.clear();
        if (this.surface) {
            // morph.start and morph.end are positions in the raw buffer even when normalizing, so
            // this copies the original, unnormalized text.
            reusableToken.setTermBuffer(buffer.getValue(), morph.start, morph.end - morph.start);
        } else {
            String t = morph.text;
            int len = t.length();
            t.getChars(0, len, reusableToken.resizeTermBuffer(len), 0);
            reusableToken.setTermLength(len);
        }
        // For example, if earlier sentences took 12 chars and the morpheme spans buffer positions
        // 3 to 5, the token offsets are 15 and 17.
        reusableToken.setStartOffset(morph.start + lastOffset);
        reusableToken.setEndOffset(morph.end + lastOffset);
        String pos = morph.pos;
        if (pos == null) {
            pos = posUnknown;
        }
        // The prefix is prepended verbatim, e.g. prefix "ja:" and part of speech "noun" give type
        // "ja:noun".
        if (this.typePrefix != null) {
            pos = this.typePrefix + pos;
        }
        reusableToken.setType(pos);
        return reusableToken;
    }

    @Override
    public void reset(Reader in) throws IOException {
        super.reset(in);
        complete = false;
        lastOffset = 0;
        buffer.setLength(0);
        morphs.clear();
        if (normalizer != null) {
            normalizer.setText("");
        }
    }

    /**
     * Defines sentence boundaries for readToBuffer; subclasses may override it to cut the input
     * elsewhere.
     */
    protected boolean isTerminal(int codePoint) {
        return UCharacter.hasBinaryProperty(codePoint, UProperty.TERMINAL_PUNCTUATION);
    }

    /**
     * Reads one char at a time up to and including the first terminal punctuation char, or to end
     * of input. Returns false only when nothing is left to read.
     */
    private boolean readToBuffer() throws IOException {
        if (complete) {
            return false;
        }
        // The previous sentence's length is added before the buffer is cleared, keeping token
        // offsets relative to the whole stream.
        lastOffset += buffer.length();
        buffer.setLength(0);
        int ch;
        do {
            ch = input.read();
            if (ch == -1) {
                complete = true;
                break;
            }
            buffer.append((char) ch);
        } while (!isTerminal(ch));
        // End of input with a partial sentence still returns true so that the trailing text gets
        // analyzed.
        if (complete && buffer.length() == 0) {
            return false;
        }
        return true;
    }

    private Morpheme nextMorpheme() throws IOException {
        // Loops because a sentence can yield no morphemes; it keeps reading sentences until one
        // does or input runs out.
        while (morphs.isEmpty()) {
            if (!readToBuffer()) {
                return null;
            }
            if (normalizer != null) {
                analyzeBufferWithNormalizing();
            } else {
                analyzeBuffer();
            }
        }
        return morphs.removeFirst();
    }

    /**
     * Normalizes the sentence, analyzes the normalized text, and maps each morpheme's bounds back
     * to raw buffer positions through an offsets array.
     */
    private void analyzeBufferWithNormalizing() throws IOException {
        List<Code> codes = new ArrayList<Code>(128);


        normalizer.setText(UCharacterIterator.getInstance(buffer.getValue(), 0, buffer.length()));
        int len = 0;
        // Each code point is tagged with the normalizer's source index read before next() returns
        // it, so it records where that output begins in the raw buffer.
        int index = normalizer.getIndex();
        int cp = normalizer.next();
        while (cp != Normalizer.DONE) {
            int index2 = normalizer.getIndex();
            int cp2 = normalizer.next();
            // Supplementary code points are split into a UTF-16 surrogate pair, e.g. U+20000 gives
            // offset 0, so chars 0xD800 and 0xDC00; both halves share the same source index.
            if (cp >= Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                final int offset = cp - Character.MIN_SUPPLEMENTARY_CODE_POINT;
                codes.add(new Code((char) ((offset >>> 10) + Character.MIN_HIGH_SURROGATE), (char) ((offset & 0x3FF) + Character.MIN_LOW_SURROGATE), index));
                len += 2;
            } else {
                // 0xFFFF in ch2 marks a code point that needs only one char.
                codes.add(new Code((char) cp, (char) 0xFFFF, index));
                ++len;
            }
            cp = cp2;
            index = index2;
        }
        char[] text = new char[len];
        // One extra slot holds the end index, so offsets[begin + length] is valid for a morpheme
        // ending at the last char.
        int[] offsets = new int[len + 1];
        int p = 0;
        for (Code u: codes) {
            offsets[p] = u.pos;
            text[p++] = u.ch1;
            if ((char) 0xFFFF != u.ch2) {
                offsets[p] = u.pos;
                text[p++] = u.ch2;
            }
        }
        // After the loop, index holds the source index taken just before next() returned DONE,
        // i.e. the end of the consumed text.
        offsets[len] = index;

        synchronized (viterbi) {
            // The node returned by analyze is skipped, and the loop stops before the last node of
            // the chain, so only the nodes between them become morphemes.
            Node node = viterbi.analyze(text).next;
            if (node != null) {
                while (node.next != null) {
                    this.morphs.add(new Morpheme(
                      offsets[node.begin],
                      offsets[node.begin + node.length],
                      node.getPos(),
                      getText(node)));
                    node = node.next;
                }
            }
        }
    }

    private void analyzeBuffer() throws IOException {
        char[] text = new char[buffer.length()];
        buffer.getChars(0, buffer.length(), text, 0);
        synchronized (viterbi) {
            // No normalization here, so node positions are already raw buffer positions.
            Node node = viterbi.analyze(text).next;
            if (node != null) {
                while (node.next != null) {
                    this.morphs.add(new Morpheme(
                      node.begin,
                      node.begin + node.length,
                      node.getPos(),
                      getText(node)));
                    node = node.next;
                }
            }
        }
    }

    /**
     * Returns null in surface mode, since next() then reads text from the buffer. A node without
     * term information gets its surface text; any other node gets its basic string, and a null
     * basic string is reported as an IOException.
     */
    private String getText(Node node) throws IOException {
        if (this.surface) {
            return null;
        }
        if (node.termInfo == null) {
            return new String(node.surface, node.begin, node.length);
        }
        String text = node.getBasicString();
        if (text == null) {
            throw new IOException("feature information is null at '" + node.toString() + "'.");
        }
        return text;
    }

    /**
     * One normalized code point as one or two UTF-16 chars plus its raw buffer index.
     */
    private static final class Code {
        char ch1, ch2;
        int pos;
        Code(char c1, char c2, int p) {
            this.ch1 = c1;
            this.ch2 = c2;
            this.pos = p;
        }
    }

    /**
     * One analyzed morpheme, with start and end in raw buffer positions of the current sentence, a
     * part of speech that may be null, and text that is null in surface mode.
     */
    private static final class Morpheme {
        final int start;
        final int end;
        final String pos;
        final String text;

        Morpheme(int s, int e, String p, String t) {
            this.start = s;
            this.end = e;
            this.pos = p;
            this.text = t;
        }
    }

    /**
     * Keeps one Viterbi per distinct set of dictionary files, shared by all tokenizers that name
     * the same files, and drops it when no tracked tokenizer uses it any more.
     */
    private static final class ViterbiManager {

        private Map<String, Viterbi> instances;

        private Set<SenJapaneseTokenizer> tokenizers;

        public ViterbiManager() {
            this.instances = new HashMap<String, Viterbi>();
            // weak, so that a tokenizer no longer used can be finalized, and so detached
            this.tokenizers = Collections.newSetFromMap(new WeakHashMap<SenJapaneseTokenizer, Boolean>());
        }

        /**
         * The cache key joins the token, trie, pos-info and connection-cost paths with the
         * platform path separator; the charset is not part of it. A repeated attach of the same
         * tokenizer is rejected.
         */
        public synchronized void attach(SenJapaneseTokenizer tokenizer, Map<String, String> params) throws IOException {
            if (tokenizer == null || params == null) {
                throw new NullPointerException();
            }
            if (this.tokenizers.contains(tokenizer)) {
                throw new IllegalArgumentException("Tokenizer already exists");
            }
            final String key =
                    params.get(PARAM_NAME_TOKEN) + File.pathSeparatorChar +
                    params.get(PARAM_NAME_DOUBLEARRAY) + File.pathSeparatorChar +
                    params.get(PARAM_NAME_POSINFO) + File.pathSeparatorChar +
                    params.get(PARAM_NAME_CONNECTION);
            Viterbi v = this.instances.get(key);
            if (v != null) {
                this.tokenizers.add(tokenizer);
                tokenizer.viterbi = v;
                return;
            }
            // Sen logging is turned down only before the first Viterbi is built, as long as the
            // cache is empty.
            if (this.instances.isEmpty()) {
                suppressSenInfoLog(null);
            }
            v = new Viterbi(new JapaneseTokenizer(params.get(PARAM_NAME_TOKEN),
                                                  params.get(PARAM_NAME_DOUBLEARRAY),
                                                  params.get(PARAM_NAME_POSINFO),
                                                  params.get(PARAM_NAME_CONNECTION),
                                                  params.get(PARAM_NAME_CHARSET)));
            this.tokenizers.add(tokenizer);
            try {
                tokenizer.viterbi = v;
                this.instances.put(key, v);
            } catch (RuntimeException e) {
                this.tokenizers.remove(tokenizer);
                throw e;
            }
        }

        /**
         * Runs from finalize; the Viterbi is removed from the cache only if no remaining tracked
         * tokenizer refers to the same instance.
         */
        public synchronized void detach(SenJapaneseTokenizer tokenizer) {
            this.tokenizers.remove(tokenizer);
            Viterbi v = tokenizer.viterbi;
            for (SenJapaneseTokenizer t : this.tokenizers) {
                if (t.viterbi == v) {
                    return;
                }
            }
            for (Map.Entry<String, Viterbi> entry : this.instances.entrySet()) {
                // Removing during iteration is acceptable here only because the method returns
                // right after the removal.
                if (entry.getValue() == v) {
                    this.instances.remove(entry.getKey());
                    return;
                }
            }
        }

    }

}

/*
 * Static helpers shared by the noun finders. They flatten token wraps into tokens and join
 * surfaces or readings into dictionary lookup keys. They build NlpWord, NlpElement and NlpNoun
 * objects and score words so that one of two competing elements can be chosen. The rest format
 * tokens and nouns as debug text, bump usage counters and concatenate text files.
 */
package jp.co.talrilia.nlp.misc;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.runtime.BcRuntimeUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpNoun;
import jp.co.talrilia.nlp.model.NlpToken;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

public final class NlpUtil {

	public enum EnglishPartOfSpeech {
		NN,		// 名詞、普通名詞（単数形）
		NNS,	// 名詞、普通名詞（複数形）
		NNP,	// 名詞、固有名詞（単数形）
		VBZ,	// 一般動詞（三人称単数現在形）
		VBG,	// 一般動詞、ing
	}

	//////////////////////
	// Constructor
	//////////////////////

	private NlpUtil() {};

	//////////////////////
	// Public
	//////////////////////

	public static List<NlpToken> toTokenList(List<NlpTokenWrap> tokenWrapList, boolean spaceExclusion) throws Exception {
		List<NlpToken> tokenList = new ArrayList<NlpToken>();
		for (int i = 0; i < tokenWrapList.size(); i++) {
			NlpTokenWrap tokenWrap = tokenWrapList.get(i);
			// With spaceExclusion, a token whose surface is empty after stripping, such as a lone
			// space, is dropped, so a later space-joined string gets no doubled separators.
			if (spaceExclusion) {
				if (BcStringUtil.strip(tokenWrap.token.surface).length() > 0) tokenList.add(tokenWrap.token);
			} else {
				tokenList.add(tokenWrap.token);
			}
		}

		return tokenList;
	}

	public static String margeSurface(List<NlpToken> tokenList, boolean addSpace) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokenList.size(); i++) {
			NlpToken token = tokenList.get(i);
			// The separator goes only between tokens: ["New", "York"] gives "New York" with
			// addSpace and "NewYork" without it.
			if (i > 0 && addSpace) sb.append(BcUnicode.space.char_);
			sb.append(token.surface);
		}

		return sb.toString();
	}

	public static String margeReading(List<NlpToken> tokenList, boolean addSpace) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokenList.size(); i++) {
			NlpToken token = tokenList.get(i);
			if (i > 0 && addSpace) sb.append(BcUnicode.space.char_);
			sb.append(token.reading);
		}

		return sb.toString();
	}

	public static String margeSurface(List<NlpTokenWrap> tokenWrapList, boolean spaceExclusion, boolean addSpace) throws Exception {
		List<NlpToken> tokenList = toTokenList(tokenWrapList, spaceExclusion);
		return margeSurface(tokenList, addSpace);
	}

	/**
	 * Japanese keys drop no tokens and add no separator, so an entry such as a multi-token event
	 * name matches exactly as written in NlpProperNounFinder's map.
	 */
	public static String margeSurfaceJA(List<NlpTokenWrap> tokenWrapList) throws Exception {
		List<NlpToken> tokenList = toTokenList(tokenWrapList, false);
		return margeSurface(tokenList, false);
	}

	public static NlpWord toNlpWordJA(List<NlpTokenWrap> tokenWrapList) throws Exception {
		List<NlpToken> tokenList = toTokenList(tokenWrapList, false);
		NlpWord word = new NlpWord();
		word.key = margeSurface(tokenList, false);
		word.text = word.key;
		word.reading = margeReading(tokenList, false);

		return word;
	}

	/**
	 * Trace for tokens "U.S." and "Army": joined as "U.S. Army", periods removed to give "US
	 * Army", then lower-cased to "us army".
	 */
	public static String margeSurfaceEN(List<NlpTokenWrap> tokenWrapList) throws Exception {
		List<NlpToken> tokenList = toTokenList(tokenWrapList, true);
		String str = margeSurface(tokenList, true);
		str = str.replace(".", "");
		return str.toLowerCase();
	}

	public static NlpElement toElement(NlpWord word, List<NlpTokenWrap> tokenWrapList) throws Exception {

		NlpElement mlpElement = new NlpElement();
		mlpElement.word = word;
		mlpElement.tokenWrapList = tokenWrapList;

		return mlpElement;
	}

	public static List<NlpElement> organize(List<NlpElement> elementList1) throws Exception {

		// Returns the same list instance without reordering or filtering it.
		return elementList1;
	}

	public static NlpElement compare(NlpElement nlpElement1, NlpElement nlpElement2) throws Exception {
		// A tie keeps the first argument, so callers decide precedence by argument order.
		if (score(nlpElement1.word) >= score(nlpElement2.word)) {
			return nlpElement1;
		}
		return nlpElement2;
	}

	/**
	 * One point each for non-empty text and reading, plus the word's own score. A dictionary row
	 * from NlpResourceUtil with both filled scores 1+1+2=4, while a word from createNlpWord scores
	 * 1 plus its score field.
	 */
	public static int score(NlpWord word) throws Exception {
		int score = 0;
		if (!BcStringUtil.isEmpty(word.text)) score++;
		if (!BcStringUtil.isEmpty(word.reading)) score++;
		score += word.score;

		return score;
	}

	public static NlpNoun toNown(NlpElement element, boolean isEN) throws Exception {

		NlpNoun noun = new NlpNoun();
		if (isEN) {
			// English nouns are shown camel-cased from the lower-cased key; Japanese nouns keep
			// the key as it is.
			noun.text = toCamelCase(element.word.key);
		} else {
			noun.text = element.word.key;
		}
		noun.reading = element.word.reading;

		noun.tokenList = toTokenList(element.tokenWrapList, false);

		NlpToken token1 = BcCollectionUtil.getFirst(noun.tokenList);
		NlpToken token2 = BcCollectionUtil.getLast(noun.tokenList);
		noun.beginIndex = token1.beginIndex;
		// endIndex is exclusive: tokens at 10 "東日本" and 13 "大震災" give the range 10 to 16. The span
		// relies on the element having at least one token.
		noun.endIndex = token2.beginIndex + token2.surface.length();

		noun.userObject = element.userObject;

		return noun;
	}

	public static List<NlpNoun> toNownList(List<NlpElement> elementList, boolean isEN) throws Exception {

		List<NlpNoun> nounList = new ArrayList<NlpNoun>();
		for (NlpElement element : elementList) {
			NlpNoun noun = toNown(element, isEN);
			nounList.add(noun);
		}

		return nounList;
	}

	/**
	 * Starts with preChar '\0', so the first character is always upper-cased. After that, a
	 * character following an alphabetic one is lower-cased and any other is upper-cased, so "new
	 * york" becomes "New York" when space is not counted as alphabetic.
	 */
	public static String toCamelCase(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int pos = -1;
		char preChar = '\0';
		while (++pos < src.length()) {
			char aChar = src.charAt(pos);
			if (!BcStringUtil.isAlphabet(preChar)) {
				sb.append(Character.toUpperCase(aChar));
			} else {
				sb.append(Character.toLowerCase(aChar));
			}
			preChar = aChar;
		}

		return sb.toString();
	}

	public static String toString(NlpToken mlpToken) throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append("beginIndex=" + mlpToken.beginIndex);
		sb.append(" surface=" + mlpToken.surface);
		sb.append(" reading:=" + mlpToken.reading);
		sb.append(" partOfSpeechLevel="
				+ mlpToken.posLevel1 + "-" + mlpToken.posLevel2 + "-"
				+ mlpToken.posLevel3 + "-" + mlpToken.posLevel4);
		sb.append(" isKnown=" + mlpToken.isKnown);
		sb.append(" user=" + mlpToken.isUser);

		return sb.toString();
	}

	public static String toString(NlpTokenWrap tokenWrap) throws Exception {
		StringBuilder sb = new StringBuilder();

		sb.append("index=" + tokenWrap.index);
		sb.append(" posLevel=" + tokenWrap.posLevel);
		sb.append(" comma=" + tokenWrap.comma);
		sb.append(" usage=" + tokenWrap.usage);
		sb.append(" " + NlpUtil.toString(tokenWrap.token));

		return sb.toString();
	}

	/**
	 * Gives one debug line per token, joined with "\n" and with no trailing newline.
	 */
	public static String createInfo(List<NlpToken> tokenList) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokenList.size(); i++) {
			NlpToken token = tokenList.get(i);
			if (i > 0) sb.append("\n");
			sb.append(NlpUtil.toString(token));
		}

		return sb.toString();
	}

	public static String createInfo2(List<NlpTokenWrap> tokenWrapList) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokenWrapList.size(); i++) {
			NlpTokenWrap tokenWrap = tokenWrapList.get(i);
			if (i > 0) sb.append("\n");
			sb.append(NlpUtil.toString(tokenWrap.token));
		}

		return sb.toString();
	}

	public static String toString(List<NlpTokenWrap> tokenWrapList) throws Exception {

		StringBuilder sb = new StringBuilder();
		// A size header comes first, and each token follows on its own line using the platform
		// line separator.
		sb.append("### size=" + tokenWrapList.size());
		for (int i = 0; i < tokenWrapList.size(); i++) {
			NlpTokenWrap nlpTokenWrap = tokenWrapList.get(i);
			NlpToken nlpToken = nlpTokenWrap.token;
			if (sb.length() > 0) sb.append(BcRuntimeUtil.lineSeparator);
			sb.append(NlpUtil.toString(nlpToken));
		}

		return sb.toString();
	}

	public static String removeSpace(String src) {
		// The regex \s removes every whitespace character, not only plain spaces.
		return src.replaceAll("\\s", "");
	}

	public static List<String> toStringList(Collection<NlpNoun> nounCollection) throws Exception {
		List<String> list = new ArrayList<String>();
		for (NlpNoun noun : nounCollection) {
			list.add(noun.text);
		}
		return list;
	}

	public static NlpWord createNlpWord(String str) {
		NlpWord nlpWord = new NlpWord();
		nlpWord.key = str;
		nlpWord.text = nlpWord.key;

		return nlpWord;
	}

	/**
	 * Each string becomes a word whose key and text are that string and whose reading is unset. A
	 * repeated string replaces the earlier map entry.
	 */
	public static void addNap(Map<String, NlpWord> nameMap, String... strings) {
		for (String str : strings) {
			NlpWord nlpWord = createNlpWord(str);
			nameMap.put(nlpWord.key, nlpWord);
		}
	}

	public static <T> T getElement(List<T> list, int index) {
		// Negative indexes give null instead of reaching BcCollectionUtil.
		if (index >= 0) {
			return BcCollectionUtil.getElement(list, index);
		} else {
			return null;
		}
	}

	public static void updateUsage(Collection<NlpTokenWrap> tokenWrapCollection) throws Exception {
		for (NlpTokenWrap nlpTokenWrap : tokenWrapCollection) {
			// Adds one to the usage count of each wrap in the collection.
			nlpTokenWrap.usage++;
		}
	}

	public static void setUserObject(Collection<NlpElement> elementCollection, Object userObject) throws Exception {
		for (NlpElement nlpElement : elementCollection) {
			// Every element gets the same object. NlpProperNounFinder passes itself here, and
			// toNown later copies the value to NlpNoun.userObject so each noun records which
			// finder produced it.
			nlpElement.userObject= userObject;
		}
	}

	public static String toString(NlpNoun noun, String src) {

		// src must reach noun.endIndex, because String.substring throws on an out-of-range index.
		String nomina = src.substring(noun.beginIndex, noun.endIndex);
		return new StringBuilder()
				.append("name=").append(noun.text)
				.append(" reading=").append(noun.reading)
				.append(" index=").append(noun.beginIndex).append("-").append(noun.endIndex)
				.append(" userObject=").append(noun.userObject)
				.toString();
	}

	public static String toString(Collection<NlpNoun> nounCollection, String src) {
		StringBuilder sb = new StringBuilder();
		BcLogger logger = BcLogUtil.getDefaultLogger();
		sb.append("nounCollection.size()=" + nounCollection.size());
		for (NlpNoun noun : nounCollection) {
			sb.append("\n");
			sb.append(NlpUtil.toString(noun, src));
		}

		return sb.toString();
	}

	public static StringBuilder readAsString(Collection<File> fileCollection, Charset charset) throws Exception {

		StringBuilder sb = new StringBuilder();
		// Files are appended in the collection's iteration order with no separator between them.
		for (File file : fileCollection) {
			FileInputStream fis = new FileInputStream(file);
			String str = BcStreamUtil.readAsString(fis, charset);
			sb.append(str);
		}

		return sb;
	}

	public static StringBuilder readAsString(File baseDir, Charset charset, BcLogger logger) throws Exception {

		List<File> fileList = new ArrayList<File>();

		logger.info("baseDir=" + baseDir.getPath());
		// A missing baseDir yields an empty builder. Entries come in whatever order File.listFiles
		// returns, which the File API leaves unspecified.
		if (baseDir.exists()) {
			for (File file : baseDir.listFiles()) {
				logger.info("file=" + file.getPath());
				fileList.add(file);
			}
		}

		return readAsString(fileList, charset);
	}

}

/*
 * Converts Kuromoji IPADIC tokens into NlpToken models, wraps them with their position, scores the
 * wrappers by part-of-speech lists, and joins their surfaces back into text. tokenWrapList builds
 * the wrapper list, and check and toTokenizedString then read it. The enums hold part-of-speech
 * labels. Every constant passes null, so each code equals the constant's own name. The static
 * lists are filled once in the static initializer and are read only by check.
 */
package jp.co.talrilia.nlp.misc;

import com.atilika.kuromoji.ipadic.Token;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.nlp.model.NlpToken;
import jp.co.talrilia.nlp.model.NlpTokenWrap;

public class KuromojiUtil {
	/**
	 * 品詞 (part-of-speech)
	 */
	public static enum SpeechLevel {
		/**
		 * Passing null makes code fall back to name(), e.g. 組織.code is "組織". The other enums below
		 * follow the same rule.
		 */
		組織(null),カスタム人名(null);

		public final String code;
		private SpeechLevel(String code) {
			if(code == null) {
				this.code = name();
			} else {
				this.code = code;
			}
		}
	}
	public static enum SpeechLevel1 {
		名詞(null),動詞(null),助詞(null),接続詞(null),記号(null);

		public final String code;
		private SpeechLevel1(String code) {
			if(code == null) {
				this.code = name();
			} else {
				this.code = code;
			}
		}
	}
	public static enum SpeechLevel2 {
		固有名詞(null),接尾(null),自立(null),格助詞(null),句点(null),読点(null),空白(null),
		一般(null),サ変接続(null),副詞可能(null),数(null);

		public final String code;
		private SpeechLevel2(String code) {
			if(code == null) {
				this.code = name();
			} else {
				this.code = code;
			}
		}
	}
	
	/**
	 * speechLevel1 is created here, and the other two lists are created in the static block.
	 */
	static List<String> speechLevel1 = new ArrayList<>();
	static List<String> speechLevel2;
	static List<String> speechLevel2Comma;
	/**
	 * 地域 人名
	 */
	public static enum SpeechLevel3 {
		地域(null),人名(null),一般(null);

		public final String code;
		private SpeechLevel3(String code) {
			if(code == null) {
				this.code = name();
			} else {
				this.code = code;
			}
		}
	}
	/**
	 * 姓
	 */
	public static enum SpeechLevel4 {
		姓(null),一般(null);

		public final String code;
		private SpeechLevel4(String code) {
			if(code == null) {
				this.code = name();
			} else {
				this.code = code;
			}
		}
	}

	static {
		// speechLevel1 holds only the label 助動詞, so check adds to posLevel for auxiliary-verb
		// tokens.
		speechLevel1.add("助動詞");
		speechLevel1.add("助動詞");
		
		speechLevel2 = new ArrayList<>();
		speechLevel2.add("代名詞");
		speechLevel2.add("副詞可能");
		// SpeechLevel2.接尾.code is its name, so this adds the plain string "接尾".
		speechLevel2.add(SpeechLevel2.接尾.code);
		speechLevel2.add("数");
		
		// posLevel2 labels that check counts as punctuation in the comma counter.
		speechLevel2Comma = new ArrayList<>();
		speechLevel2Comma.add("句点");
		speechLevel2Comma.add("読点");
	}
	
	/**
	 * Only static members exist, so instances are never needed.
	 */
	private KuromojiUtil() {
	}

	/**
	 * Tokens are converted in input order, and index i equals the wrapper's position in the
	 * returned list.
	 */
	public static List<NlpTokenWrap> tokenWrapList(List<Token> tokenList) throws Exception {
		List<NlpTokenWrap> tokenWrapList = new ArrayList<>();
			for(int i = 0;i < tokenList.size();i++) {
				 Token token = tokenList.get(i);
				 NlpToken nlpToken = toNlpToken(token);
				 NlpTokenWrap tokenWrap = new NlpTokenWrap();
				 tokenWrap.index = i;
				 tokenWrap.token = nlpToken;
				 tokenWrapList.add(tokenWrap);
			}
			return tokenWrapList;
	}
	/**
	 * Each call adds to the counters and never resets them, so calling it twice doubles them.
	 * Example: a token with posLevel1 助動詞 and posLevel2 数 gets posLevel raised by 2. A 句点 token
	 * gets comma raised by 1.
	 */
	public static void check(List<NlpTokenWrap> tokenWrapList) throws Exception {
		NlpTokenWrap preTokenWrap = null;
		for(int i = 0;i < tokenWrapList.size();i++) {
			NlpTokenWrap tokenWrap = tokenWrapList.get(i);
			NlpToken token = tokenWrap.token;
			if(speechLevel1.contains(token.posLevel1)) {
				tokenWrap.posLevel++;
			}
			if(speechLevel2.contains(token.posLevel2)) {
				tokenWrap.posLevel++;
			}
			if(speechLevel2Comma.contains(token.posLevel2)) {
				tokenWrap.comma++;
			}
			// Only a surface that is exactly "=" raises usage.
			if("=".equals(token.surface)) {
				tokenWrap.usage++;
			}
			if(SpeechLevel2.接尾.name().equals(token.posLevel2)) {
			}
			preTokenWrap = tokenWrap;
		}
	}
	/**
	 * Joins surfaces with BcUnicode.space between them, with no leading or trailing separator. An
	 * empty list gives "".
	 */
	public static String toTokenizedString(List<NlpTokenWrap> tokenWrapList) throws Exception {
		StringBuilder sb = new StringBuilder();
		for(int i = 0;i < tokenWrapList.size();i++) {
			NlpTokenWrap tokenWrap = tokenWrapList.get(i);
			if(i > 0) {
				sb.append(BcUnicode.space);
			}
			sb.append(tokenWrap.token.surface);
		}
		return sb.toString();
	}
	
	
	/**
	 * {@link Token}から{@link NlpToken}へ変換します。
	 * 
	 * @param krmjToken {@link Token}。
	 * @return {@link NlpToken}。
	 * @throws Exception 例外。
	 */
	public static NlpToken toNlpToken(Token krmjToken) throws Exception {
		// Fields are copied one to one. beginIndex takes Kuromoji's getPosition, the token's
		// character offset in the analysed text.
		NlpToken nlpToken = new NlpToken();
		nlpToken.baseForm = krmjToken.getBaseForm();
		nlpToken.conjugationForm = krmjToken.getConjugationForm();
		nlpToken.conjugationType = krmjToken.getConjugationType();
		nlpToken.posLevel1 = krmjToken.getPartOfSpeechLevel1();
		nlpToken.posLevel2 = krmjToken.getPartOfSpeechLevel2();
		nlpToken.posLevel3 = krmjToken.getPartOfSpeechLevel3();
		nlpToken.posLevel4 = krmjToken.getPartOfSpeechLevel4();
		nlpToken.pronunciation = krmjToken.getPronunciation();
		nlpToken.reading = krmjToken.getReading();
		nlpToken.surface = krmjToken.getSurface();
		nlpToken.beginIndex = krmjToken.getPosition();
		nlpToken.isKnown = krmjToken.isKnown();
		nlpToken.isUser = krmjToken.isUser();
		return nlpToken;
	}
}

/*
 * Finds common nouns in a token list. find hands the list to an inner NlpNounFinderHelper, whose
 * getWord calls back into this finder, and then tags each found element with this finder. getWord
 * first looks up the joined surface in a small fixed map that is built on first use. Otherwise it
 * applies suffix rules: a single token ending in 書, or a run of noun tokens closed by a listed
 * suffix word.
 */
package jp.co.talrilia.nlp.misc;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BsUnicodeUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.nlp.misc.KuromojiUtil.SpeechLevel1;
import jp.co.talrilia.nlp.misc.KuromojiUtil.SpeechLevel2;
import jp.co.talrilia.nlp.misc.KuromojiUtil.SpeechLevel3;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

public class NlpCommonNounFinder extends BcLoggableObject implements NlpModule {

	/**
	 * Being a non-static inner class, the helper is bound to this instance and reaches its
	 * getWord.
	 */
	private InnerNounFinderHelper nounFinderHelper = new InnerNounFinderHelper();
	
	/**
	 * 固有名詞マップのインスタンス(null:未初期化)。
	 */
	private Map<String, NlpWord> nameMap;
	
	/**
	 * Rebuilds nameMap from scratch with the two fixed entries. getWord calls it when the map is
	 * still null.
	 */
	protected void init() throws Exception {
		nameMap = new LinkedHashMap<>();
		NlpUtil.addNap(nameMap, "刑務所");
		NlpUtil.addNap(nameMap, "キャバクラ");
	}

	@Override
	public List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception {
		List<NlpElement> elementList = nounFinderHelper.find(tokenWrapList);
		NlpUtil.setUserObject(elementList, this);
		return elementList;
	}
	
	NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {
		if (nameMap == null) {
			init();
		}
		NlpWord word;
		// The key is the surfaces merged by margeSurfaceJA. An exact hit in nameMap skips the
		// suffix rules.
		String key = NlpUtil.margeSurfaceJA(tokenWrapList);
		word = nameMap.get(key);
		if (word != null) {
			return word;
		}
		word = getWordBySuffix(tokenWrapList);
		return word;
	}
	
	/**
	 * 語尾に連結可能な文字。
	 */
	String[] suffix = {"書","運転","刑務所","津波","税"};
	/**
	 * 語尾に連結可能な文字リスト。
	 */
	List<String> suffixList = Arrays.asList(suffix);
	
	protected NlpWord getWordBySuffix(List<NlpTokenWrap> tokenWrapList) throws Exception {
		// The list must be non-empty, or get(-1) throws IndexOutOfBoundsException.
		NlpTokenWrap nlpTokenWrapLast = tokenWrapList.get(tokenWrapList.size() - 1);
		if (tokenWrapList.size() == 1) {
			// A single token is accepted when its surface ends in 書 but not in 文書. For example,
			// "申込書" is accepted and "公文書" is rejected.
			if (nlpTokenWrapLast.token.surface.endsWith("書") && !nlpTokenWrapLast.token.surface.endsWith("文書")) {
				return NlpUtil.toNlpWordJA(tokenWrapList);
			}
			return null;
		}
		// With two or more tokens, the last surface must equal one suffix entry exactly. For
		// example, a last token "税" qualifies but "税金" does not.
		if (!suffixList.contains(nlpTokenWrapLast.token.surface)) {
			return null;
		}
		// Every token before the last must be a noun. Its posLevel2 must be 一般, or サ変接続 with a
		// surface in the hiragana, katakana or kanji range, or 接尾 with a surface different from
		// the last token's. A punctuation token fails at once.
		for (int i = 0; i < tokenWrapList.size() - 1; i++) {
			NlpTokenWrap nlpTokenWra2 = tokenWrapList.get(i);
			if (!SpeechLevel1.名詞.code.equals(nlpTokenWra2.token.posLevel1)) {
				return null;
			}
			if (SpeechLevel2.句点.code.equals(nlpTokenWra2.token.posLevel2)
					|| SpeechLevel2.読点.code.equals(nlpTokenWra2.token.posLevel2)) {
				return null;
			}
			// SpeechLevel3.一般.code is the string "一般", the same label the posLevel2 field uses.
			if (!SpeechLevel3.一般.code.equals(nlpTokenWra2.token.posLevel2)) {
				if (SpeechLevel2.サ変接続.code.equals(nlpTokenWra2.token.posLevel2)) {
					if (( BsUnicodeUtil.withinRange(nlpTokenWra2.token.surface, BsUnicodeUtil.UnicodeRange.ひらがな)
							|| BsUnicodeUtil.withinRange(nlpTokenWra2.token.surface, BsUnicodeUtil.UnicodeRange.カタカナ)
							|| BsUnicodeUtil.withinRange(nlpTokenWra2.token.surface, BsUnicodeUtil.UnicodeRange.漢字)
							)) {
					} else {
						return null;
					}
				} else if (SpeechLevel2.接尾.code.equals(nlpTokenWra2.token.posLevel2)
						&& !nlpTokenWra2.token.surface.equals(nlpTokenWrapLast.token.surface)) {
				} else {
					return null;
				}
			}
		}
		// Reached only when all leading tokens passed. For example, a 名詞/一般 token followed by "税"
		// becomes one word.
		return NlpUtil.toNlpWordJA(tokenWrapList);
	}
	
	class InnerNounFinderHelper extends NlpNounFinderHelper {

		@Override
		NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {
			return NlpCommonNounFinder.this.getWord(tokenWrapList);
		}
		
	}
}

/*
 * Detects proper nouns other than person, place and organisation names. find passes the tokens to
 * an inner NlpNounFinderHelper subclass whose getWord override sends every lookup back to this
 * class's getWord. It then stamps each returned element with this finder as its user object.
 * getWord first looks up the joined surface text in a fixed name map, which is built lazily by
 * setup. Failing that, it accepts a single token tagged as a proper noun whose third-level tag is
 * not one of the excluded categories.
 */
package jp.co.talrilia.nlp.misc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpToken;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

/**
 * 固有名詞検出
 * 人名、地名、組織名以外の固有名詞。
 */
public class NlpProperNounFinder extends BcLoggableObject implements NlpModule {

	private InnerNounFinderHelper nounFinderHelper = new InnerNounFinderHelper();

	//////////////////////
	// Implements
	//////////////////////

	private Map<String, NlpWord> nameMap;

	protected void setup() throws Exception {
		// LinkedHashMap keeps insertion order, and a name added twice, such as the power-station
		// entry present in both batches, replaces the earlier NlpWord while keeping its first
		// position.
		nameMap = new LinkedHashMap<String, NlpWord>();
		NlpUtil.addNap(nameMap,
				"アメリカ同時多発テロ事件", "アメリカ同時多発テロ", "東日本大震災",
				"福島第一原子力発電所", "アフガニスタン紛争"
		);
		NlpUtil.addNap(nameMap,
				"ザ・ドリフターズ",
				"石原軍団", "いきものがかり", "国立代々木競技場",
				"マゼラン星雲",
				"福島第一原子力発電所"
		);

	}

	@Override
	public List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception {

		List<NlpElement> elementList = nounFinderHelper.find(tokenWrapList);
		NlpUtil.setUserObject(elementList, this);

		return elementList;
	}

	protected NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {
		// The map is built on the first lookup, so nothing has to call setup before find.
		if (nameMap == null) setup();

		String key = NlpUtil.margeSurfaceJA(tokenWrapList);
		NlpWord word = nameMap.get(key);
		if (word != null) return word;

		// Only one-token spans fall back to the tagger's part-of-speech tags; a longer span is
		// recognised only if its joined text is in the name map.
		if (tokenWrapList.size() == 1) {
			NlpTokenWrap nlpTokenWrap = tokenWrapList.get(0);
			NlpToken nlpToken = nlpTokenWrap.token;
			if (KuromojiUtil.SpeechLevel2.固有名詞.code.equals(nlpToken.posLevel2) &&
					!(KuromojiUtil.SpeechLevel.組織.code.equals(nlpToken.posLevel3) ||
							KuromojiUtil.SpeechLevel3.人名.code.equals(nlpToken.posLevel3) ||
							KuromojiUtil.SpeechLevel3.一般.code.equals(nlpToken.posLevel3) ||
							KuromojiUtil.SpeechLevel3.地域.code.equals(nlpToken.posLevel3)
					)) {
				word = new NlpWord();
				word.key = nlpToken.surface;
				word.text = nlpToken.surface;
				word.reading = nlpToken.reading;
				return word;
			}
		}

		return null;
	}

	//////////////////////
	// Override
	//////////////////////

	/**
	 * サブクラス参照用
	 */
	class InnerNounFinderHelper extends NlpNounFinderHelper {
		@Override
		NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {

			return NlpProperNounFinder.this.getWord(tokenWrapList);
		}
	}

}

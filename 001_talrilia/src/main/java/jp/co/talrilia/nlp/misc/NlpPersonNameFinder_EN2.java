/*
 * Finds dictionary words in an English sentence using part-of-speech tags. partOfSpeech tags the
 * tokens with an OpenNLP POSTaggerME, loaded from a classpath resource on first use, and stores
 * each tag in the token's posLevel1. It then runs the embedded NlpNounFinderHelper subclass, which
 * skips tokens not tagged NN, NNP or a period. For candidate runs the helper asks getWord to look
 * up the merged surface in the maps registered through addWordMap.
 */
package jp.co.talrilia.nlp.misc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpToken;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;

/**
 * 品詞→人名の拡張(NN and *)
 */
public class NlpPersonNameFinder_EN2 extends BcLoggableObject{

	/** ポストタグ */
	private POSTaggerME posTagger;

	/** 埋め込みNounFinder */
	private InnerNounFinderHelper nounFinderHelper = new InnerNounFinderHelper();

	/** ワードマップリスト */
	private List<Map<String,NlpWord>> wordMapList = new ArrayList<Map<String,NlpWord>>();

	/**
	 * 辞書ワードマップ追加
	 *
	 * @param wordMap
	 * @throws Exception
	 */
	public void addWordMap(Map<String,NlpWord> wordMap) throws Exception{
		// Maps are searched in the order they were added, so an earlier map's entry hides a later
		// one for the same surface; until a map is added, getWord finds nothing.
		wordMapList.add(wordMap);
	}

	/**
	 * 初期化
	 * @throws Exception
	 */
	protected void init() throws Exception{
		this.getLogger().info("Creating POSModel.. en-pos-maxent-1.5.bin");
		InputStream is = this.getClass().getResourceAsStream("en-pos-maxent-1.5.bin");
		POSModel model = new POSModel(is);
		is.close();
		this.posTagger = new POSTaggerME(model);
	}

	public List<NlpElement> partOfSpeech(String[] sentence) throws Exception{
		String[] tags = this.getTags(sentence);

		List<NlpTokenWrap> tokenWrapList = new ArrayList<NlpTokenWrap>();
		for(int i=0; i<sentence.length; i++){
			NlpToken token = new NlpToken();
			token.surface = sentence[i];
			// tags[i] is the tag for sentence[i], since the tagger returns one tag per token.
			token.posLevel1 = tags[i];
			NlpTokenWrap tokenWrap = new NlpTokenWrap();
			tokenWrap.token = token;
			tokenWrapList.add(tokenWrap);
		}

		List<NlpElement> elementList = this.nounFinderHelper.find(tokenWrapList);
		if(!BcCollectionUtil.isEmpty(elementList)){
			for(int i=0; i<elementList.size(); i++){
				NlpElement element = elementList.get(i);
				// Each element's tokenWrapList is replaced with the wraps of the whole sentence,
				// not just its matched tokens.
				element.tokenWrapList = tokenWrapList;
			}
		}

		NlpUtil.setUserObject(elementList, this);
		return elementList;
	}

	public String[] getTags(String[] sentence) throws Exception{
		if(this.posTagger == null)init();
		String[] tags = this.posTagger.tag(sentence);
		return tags;
	}

	/**
	 * Tags a single word as a one-token sentence, so the tag is chosen with no surrounding
	 * context.
	 */
	public String getTag(String str) throws Exception{
		String[] sentence = {str};
		String[] tags = this.getTags(sentence);
		return tags[0];
	}

	protected NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception{
		String surface = NlpUtil.margeSurfaceEN(tokenWrapList);

		NlpWord word = null;
		for (Map<String,NlpWord> wordMap : wordMapList) {
			word = wordMap.get(surface);
			if(word != null)break;
		}

		return word;
	}

	/**
	 * 内部クラス
	 */
	class InnerNounFinderHelper extends NlpNounFinderHelper{
		@Override
		protected boolean isSkip(NlpTokenWrap tokenWrap, List<NlpTokenWrap> tokenWrapList, String error) throws Exception {
			// Only tokens tagged NNP or NN, compared ignoring case, or tagged with a period are
			// kept; every other token is skipped.
			if(NlpUtil.EnglishPartOfSpeech.NNP.name().equalsIgnoreCase(tokenWrap.token.posLevel1)
					|| NlpUtil.EnglishPartOfSpeech.NN.name().equalsIgnoreCase(tokenWrap.token.posLevel1)
					|| ".".equals(tokenWrap.token.posLevel1)){
				return false;
			}
			return true;
		}

		@Override
		NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {
			return NlpPersonNameFinder_EN2.this.getWord(tokenWrapList);
		}
	}

}

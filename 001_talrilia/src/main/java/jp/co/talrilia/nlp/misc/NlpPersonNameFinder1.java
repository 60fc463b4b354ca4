/*
 * Dictionary-lookup module. find delegates the window scan to an inner NlpNounFinderHelper, whose
 * getWord calls back into this class to join a window's surfaces into a key and look it up in each
 * registered map in order. Found elements are tagged with this module as their user object. Maps
 * must be added with addWordMap before find; with none, every lookup misses and no elements are
 * returned.
 */
package jp.co.talrilia.nlp.misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpToken;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

public class NlpPersonNameFinder1 extends BcLoggableObject implements NlpModule{

	
	/**
	 * An inner class is needed because this class already extends BcLoggableObject and
	 * NlpNounFinderHelper is a class, not an interface.
	 */
	private InnerNounFinderHelper nounFinderHelper = new InnerNounFinderHelper();
	private List<Map<String, NlpWord>> wordMapList = new ArrayList<Map<String, NlpWord>>();

	@Override
	public List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception{
		List<NlpElement> elementList = nounFinderHelper.find(tokenWrapList);
		NlpUtil.setUserObject(elementList, this);
		return elementList;
	}
	
	public void addWordMap(Map<String, NlpWord> wordMap) throws Exception{
		wordMapList.add(wordMap);
	}
	
	protected NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception{
		for(int i = 0; i < tokenWrapList.size(); i++){
			NlpTokenWrap nlpTokenWrap = tokenWrapList.get(i);
			NlpToken token = nlpTokenWrap.token;
		}
		String key = NlpUtil.margeSurface(tokenWrapList, true, false);
		NlpWord word = null;
		// the first map that knows the key wins
		for(Map<String, NlpWord> wordMap : wordMapList){
			word = wordMap.get(key);
			if(word != null){
				break;
			}
		}
		return word;
	}

	/**
	 * Non-static so that getWord can reach the enclosing instance's word maps.
	 */
	class InnerNounFinderHelper extends NlpNounFinderHelper{

		@Override
		NlpWord getWord(List<NlpTokenWrap> list) throws Exception{
			return NlpPersonNameFinder1.this.getWord(list);
		}
		
	}
}

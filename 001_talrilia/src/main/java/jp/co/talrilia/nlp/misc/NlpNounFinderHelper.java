/*
 * Greedy dictionary scan over a sentence's wrapped tokens. For each start token that is not a
 * symbol, find tries windows from longest to shortest; findEndIndex cuts each window at the first
 * breaking token, and find_L2 hands the window to the subclass's getWord. The first hit becomes an
 * element, its tokens go to NlpUtil.updateUsage, and the scan resumes after the window. find_L2
 * rejects any window holding a token whose usage is above zero, so usage marks already on the wrap
 * list block overlapping matches.
 */
package jp.co.talrilia.nlp.misc;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

public abstract class NlpNounFinderHelper extends BcLoggableObject{

	/**
	 * Upper bound on the distance passed to findEndIndex, so a window can span up to distanceMax +
	 * 1 tokens: the start plus distanceMax after it.
	 */
	protected int distanceMax = 7;
	
	/**
	 * find
	 * 
	 * @param tokenWrapList
	 * @return
	 * @throws Exception
	 */
	protected List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception{
		List<NlpElement> elementList = new ArrayList<NlpElement>();
		for(int i = 0; i < tokenWrapList.size(); i++){
			NlpTokenWrap tokenWrap1 = tokenWrapList.get(i);
			if(isSkip(tokenWrap1, tokenWrapList, "#1")){
				continue;
			}
			// try the longest window first, then shorten it
			for(int m = 0; m < distanceMax; m++){
				int distance = distanceMax - m;
				int end = findEndIndex(tokenWrapList, i, distance);
				int cnt = end - i + 1;
				// When breaks cut the window short, m jumps ahead to skip distances that would
				// rebuild the same window: with distanceMax 7 and a break at i+3, cnt is 3 and m
				// becomes 5, so after a miss the next try uses distance 1.
				if(cnt < distance){
					m=distance-cnt+1;
				}
				int toIndex = (i + cnt);
				List<NlpTokenWrap> window = tokenWrapList.subList(i, toIndex);
				NlpWord nlpWord = find_L2(window);
				if(nlpWord != null){
					NlpElement nlpElement = NlpUtil.toElement(nlpWord, window);
					elementList.add(nlpElement);
					// Moves i to the window's last token so the loop's increment continues right
					// after the match.
					i=i+window.size()-1;
					NlpUtil.updateUsage(window);
					break;
				}
			}
		}
		return elementList;
	}

	protected NlpWord find_L2(List<NlpTokenWrap> tokenWrapList) throws Exception{
		boolean log = false;
		List<NlpTokenWrap> collected = new ArrayList<NlpTokenWrap>();
		for(int i = 0; i < tokenWrapList.size(); i++){
			NlpTokenWrap tokenWrap = tokenWrapList.get(i);
			if(log){
				getLogger().debug("[" + i + "] " + NlpUtil.toString(tokenWrap));
			}
			int posLevel1 = tokenWrap.posLevel;
			
			// tokens already used by an earlier match are not reused
			if(tokenWrap.usage > 0){
				return null;
			}
			
			int posLevel2 = tokenWrap.comma;
			
			collected.add(tokenWrap);
		}
		NlpWord noun = getWord(collected);

		return noun;
	}
	
	/**
	 * Returns the last index of the window starting at start. That is the token before the first
	 * breaking token among the next distance tokens, or the list's last index if the list ends
	 * first. Otherwise it is start + distance, less one if that token is skippable. The result is
	 * never below start, so a window holds at least one token.
	 */
	protected int findEndIndex(List<NlpTokenWrap> tokenWrapList, int start, int distance) throws Exception{
		int index = -1;
		NlpTokenWrap tokenWrap = null;
		for(int i = 0; i < distance; i++){
			index = start + i + 1;
			if(index >= tokenWrapList.size()){
				return tokenWrapList.size()-1;
			}
			tokenWrap = tokenWrapList.get(index);
			isSkip(tokenWrap, tokenWrapList, "z1");
			if(isBreak(tokenWrap, tokenWrapList, "z2")){
				return index-1;
			}
		}
		if(isSkip(tokenWrap, tokenWrapList, "z1")){
			return index-1;
		}
		return index;
	}
	
	/**
	 * True only when posLevel1 is the 記号 code; such tokens never start a window and are dropped
	 * from a full window's end.
	 */
	protected boolean isSkip(NlpTokenWrap tokenWrap, List<NlpTokenWrap> tokenWrapList, String note) throws Exception{
		if(KuromojiUtil.SpeechLevel1.記号.code.equals(tokenWrap.token.posLevel1)){
			return true;
		}
		return false;
	}
	
	/**
	 * True when the token ends a window: 記号 other than 空白, 助詞 or 接続詞 at level 1; 句点 or 読点 at level
	 * 2; a 固有名詞 whose next token is 接尾; or 数.
	 */
	protected boolean isBreak(NlpTokenWrap tokenWrap, List<NlpTokenWrap> tokenWrapList, String note) throws Exception{
		if(KuromojiUtil.SpeechLevel1.記号.code.equals(tokenWrap.token.posLevel1)
				&& !KuromojiUtil.SpeechLevel2.空白.code.equals(tokenWrap.token.posLevel2)){
			return true;
		}
		if(KuromojiUtil.SpeechLevel1.助詞.code.equals(tokenWrap.token.posLevel1)
				|| KuromojiUtil.SpeechLevel1.接続詞.code.equals(tokenWrap.token.posLevel1)){
			return true;
		}
		if(KuromojiUtil.SpeechLevel2.句点.code.equals(tokenWrap.token.posLevel2)
				|| KuromojiUtil.SpeechLevel2.読点.code.equals(tokenWrap.token.posLevel2)){
			return true;
		}
		if(KuromojiUtil.SpeechLevel2.副詞可能.code.equals(tokenWrap.token.posLevel2)
				|| KuromojiUtil.SpeechLevel2.サ変接続.code.equals(tokenWrap.token.posLevel2)){
			NlpTokenWrap neighbor = NlpUtil.getElement(tokenWrapList, tokenWrap.index-1);
			if(neighbor != null){
				KuromojiUtil.SpeechLevel1.記号.code.equals(neighbor.token.posLevel1);
			}
		}
		if(KuromojiUtil.SpeechLevel2.接尾.code.equals(tokenWrap.token.posLevel2)){
			NlpTokenWrap neighbor = NlpUtil.getElement(tokenWrapList, tokenWrap.index-1);
		}
		
		if(KuromojiUtil.SpeechLevel2.固有名詞.code.equals(tokenWrap.token.posLevel2)){
			// Neighbours are fetched by the token's own index field, not its list position; a null
			// neighbour leaves this rule unmet.
			NlpTokenWrap neighbor = NlpUtil.getElement(tokenWrapList, tokenWrap.index+1);
			if(neighbor != null && KuromojiUtil.SpeechLevel2.接尾.code.equals(neighbor.token.posLevel2)){
				return true;
			}
		}
		
		if(KuromojiUtil.SpeechLevel2.一般.code.equals(tokenWrap.token.posLevel2)){
			NlpTokenWrap neighbor = NlpUtil.getElement(tokenWrapList, tokenWrap.index+1);
			if(neighbor != null){
				KuromojiUtil.SpeechLevel2.接尾.code.equals(neighbor.token.posLevel2);
			}
		}
		
		if(KuromojiUtil.SpeechLevel2.数.code.equals(tokenWrap.token.posLevel2)){
			return true;
		}
		
		return false;
	}

	/**
	 * Returns the word matching the whole window, or null for no match, which makes find try a
	 * shorter window.
	 */
	abstract NlpWord getWord(List<NlpTokenWrap> list) throws Exception;

}

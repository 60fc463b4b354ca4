/*
 * Finds nouns in Japanese text. Kuromoji tokenizes the input, the tokens are wrapped and checked,
 * and every module in moduleList runs in insertion order over the same wrap list. Because all
 * modules share that list, per-token state set by one module is visible to later ones. The
 * gathered elements are organized and converted to nouns, and empty input returns null. The
 * array-based find runs OpenNLP name finders instead and returns the raw elements.
 */
package jp.co.talrilia.nlp.misc;

import com.atilika.kuromoji.ipadic.Token;
import com.atilika.kuromoji.ipadic.Tokenizer;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpNoun;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.namefind.TokenNameFinder;
import opennlp.tools.util.Span;

public class NlpNounFinder_JA extends NlpAbstractNounFinder{

	private Tokenizer tokenizer;
	public Tokenizer getTokenizer() {
		return tokenizer;
	}

	public void setTokenizer(Tokenizer tokenizer) {
		this.tokenizer = tokenizer;
	}

	/**
	 * Public and mutable; addModule appends here, and the order of addition is the order in which
	 * the modules run.
	 */
	public List<NlpModule> moduleList = new ArrayList<NlpModule>();
	List<TokenNameFinder> tokenNameFinderList = new ArrayList<TokenNameFinder>();
	
	@Override
	public List<NlpNoun> find(String src) throws Exception{
		if(BcStringUtil.isEmpty(src)){
			getLogger().warning("src is empty.");
			return null;
		}
		List<Token> tokenList = tokenizer.tokenize(src);
		List<NlpTokenWrap> tokenWrapList = KuromojiUtil.tokenWrapList(tokenList);
		KuromojiUtil.check(tokenWrapList);
		List<NlpElement> elements = new ArrayList<NlpElement>();
		for(int i = 0; i < moduleList.size(); i++){
			NlpModule module = moduleList.get(i);
			List<NlpElement> moduleElements = module.find(tokenWrapList);
			elements.addAll(moduleElements);
		}
		
		List<NlpElement> organized = NlpUtil.organize(elements);
		return NlpUtil.toNownList(organized, false);
	}
	
	/**
	 * find
	 * 
	 * @param sentenceArray
	 * @return
	 * @throws Exception
	 */
	protected List<NlpElement> find(String[] sentenceArray) throws Exception{
		List<NlpElement> elementList = new ArrayList<NlpElement>();
		for(int i = 0; i < tokenNameFinderList.size(); i++){
			TokenNameFinder tokenNameFinder = tokenNameFinderList.get(i);
			Span[] spans = tokenNameFinder.find(sentenceArray);
			if(!BcCollectionUtil.isEmpty(spans)){
				for(int j = 0; j < spans.length; j++){
					Span span = spans[j];
					getLogger().debug(OpenNlpUtil.createInfo(span, sentenceArray));
					NlpWord nlpWord = new NlpWord();
					nlpWord.text = OpenNlpUtil.toString(span, sentenceArray);
					// The key is the span text with every BcUnicode.space removed, so the spaced
					// and unspaced forms of a name share one key.
					nlpWord.key = nlpWord.text.replace(BcUnicode.space.string, "");
					// No token wraps are attached, since these spans index a plain string array.
					NlpElement nlpElement = NlpUtil.toElement(nlpWord, null);
					elementList.add(nlpElement);
				}
			}
			// Clears the finder's adaptive data after each use so names from this array do not
			// sway later calls.
			tokenNameFinder.clearAdaptiveData();
		}
		return elementList;
	}

	public void addModule(NlpModule module) throws Exception{
		moduleList.add(module);
	}
	
}

/*
 * Finds nouns in English text by combining two finders over one OpenNLP tokenization. Multi-token
 * matches from personNameFinderEN1 are kept as they are; a single-token match is kept only when
 * personNameFinderEN2 tags its surface NNP. The part-of-speech elements from personNameFinderEN2
 * are then added, and the combined list is organized and converted to nouns. The tokenizer and
 * both finder fields must be set before find, and empty input returns null.
 */
package jp.co.talrilia.nlp.misc;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpNoun;
import jp.co.talrilia.nlp.model.NlpTokenWrap;

import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.util.Span;

public class NlpNounFinder_EN extends NlpAbstractNounFinder{
	private TokenizerME tokenizer;
	NlpPersonNameFinder_EN1 personNameFinderEN1;
	NlpPersonNameFinder_EN2 personNameFinderEN2;

	public TokenizerME getTokenizer() {
		return tokenizer;
	}

	public void setTokenizer(TokenizerME tokenizer) {
		this.tokenizer = tokenizer;
	}
	
	@Override
	public List<NlpNoun> find(String src) throws Exception{
		if(BcStringUtil.isEmpty(src)){
			getLogger().warning("src is empty.");
			return null;
		}
		// tokenizePos and tokenize run on the same text, so spans[k] holds the character offsets
		// of tokens[k].
		Span[] spans = tokenizer.tokenizePos(src);
		String[] tokens = tokenizer.tokenize(src);
		List<NlpElement> found = personNameFinderEN1.find(spans, tokens);

		List<NlpElement> elements = new ArrayList<NlpElement>();
		for(int i = 0; i < found.size(); i++){
			NlpElement nlpElement = found.get(i);
			if(nlpElement.tokenWrapList.size() != 1){
				elements.add(nlpElement);
				continue;
			}
			// single-token matches are kept only when tagged as proper nouns
			NlpTokenWrap tokenWrap = nlpElement.tokenWrapList.get(0);
			String tag = personNameFinderEN2.getTag(tokenWrap.token.surface);
			if(isNNP(tag)){
				elements.add(nlpElement);
			}
		}
		List<NlpElement> partElements = personNameFinderEN2.partOfSpeech(tokens);
		elements.addAll(partElements);
		List<NlpElement> organized = NlpUtil.organize(elements);
		return NlpUtil.toNownList(organized, true);
	}
	
	protected boolean isNNP(String tag) throws Exception{
		// Compared case-insensitively with the constant's name; a null tag yields false.
		if(NlpUtil.EnglishPartOfSpeech.NNP.name().equalsIgnoreCase(tag)){
			return true;
		}
		return false;
	}
}

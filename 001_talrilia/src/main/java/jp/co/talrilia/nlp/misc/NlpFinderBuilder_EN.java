/*
 * Builds an English NlpNounFinder_EN. It loads an OpenNLP tokenizer model from a classpath
 * resource, attaches an NlpPersonNameFinder_EN1, and attaches an NlpPersonNameFinder_EN2 filled
 * from the bundled person-name data and the optional user dictionary. Each build reads the
 * resources again and returns a new finder.
 */
package jp.co.talrilia.nlp.misc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;

/**
 * NlpFinderBuilderの英語版。
 *
 */
public class NlpFinderBuilder_EN extends BcLoggableObject {

	/**
	 * These names have no leading "/", so Class.getResourceAsStream resolves them relative to this
	 * class's package.
	 */
	public static final String token_bin = "en-token-1.5.bin";
	public static final String person_bin = "en-ner-person-1.5.bin";
	public static final String pos_maxent_bin = "en-pos-maxent-1.5.bin";
	public static final String location_bin = "en-ner-location.bin";
	
	/**
	 * 人名検出のNlpNounFinder_ENを作成します。
	 * 
	 * @param userDicIs ユーザ辞書のストリーム。
	 * @return NlpNounFinder_EN。
	 * @throws Exception 例外。
	 */
	public NlpNounFinder_EN buildPersonNameFinder(InputStream userDicIs) throws Exception {
		// tokenizer
		getLogger().info("Building tokenizer... " + token_bin);
		// The finally block closes the stream even when the model constructor throws, and the null
		// check covers a missing resource.
		InputStream is = NlpFinderBuilder_EN.class.getResourceAsStream(token_bin);
		TokenizerModel tokenizerModel;
		try {
			tokenizerModel = new TokenizerModel(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		TokenizerME tokenizer = new TokenizerME(tokenizerModel);
		
		// NlpNounFinder_EN
		NlpNounFinder_EN nounFinder = new NlpNounFinder_EN();
		nounFinder.setTokenizer(tokenizer);
		
		// NlpPersonNameFinder_EN1
		NlpPersonNameFinder_EN1 personNameFinderEN1 = new NlpPersonNameFinder_EN1();
		nounFinder.personNameFinderEN1 = personNameFinderEN1;
		
		// NlpPersonNameFinder_EN2
		getLogger().info("Loading... " + NlpResourceUtil.person_name_en_dat);
		is = NlpFinderBuilder_EN.class.getResourceAsStream(NlpResourceUtil.person_name_en_dat);
		// The bundled person-name data passes through NlpResourceUtil.decode before it is parsed
		// into a word map.
		ByteArrayInputStream bais = NlpResourceUtil.decode(is);
		
		// The bundled map is created with flag true, and the user dictionary below with false.
		Map<String, NlpWord> wordMap = NlpResourceUtil.createNounMap(bais, true);
		getLogger().info("Famous person:map size=" + BcNumberUtil.toString(wordMap.size()));
		
		NlpPersonNameFinder_EN2 personNameFinderEN2 = new NlpPersonNameFinder_EN2();
		personNameFinderEN2.addWordMap(wordMap);
		
		// The user dictionary is optional. When it is given, its map is added to the same EN2
		// finder after the bundled map.
		if (userDicIs != null) {
			wordMap = NlpResourceUtil.createNounMap(userDicIs, false);
			getLogger().info("User dictionary(EN):wordMap.size()=" + wordMap.size());
			personNameFinderEN2.addWordMap(wordMap);
		}
		nounFinder.personNameFinderEN2 = personNameFinderEN2;
		
		return nounFinder;
	}
	
}

/*
 * Builds a Japanese NlpNounFinder_JA. The decoded bundled famous-person dictionary and the
 * optional user dictionary are read as text and joined into one Kuromoji user dictionary for a
 * NORMAL-mode tokenizer. The same texts are parsed separately into the word maps of two
 * person-name modules, added in order finder1 then finder2. Last, an OpenNLP name-finder model is
 * loaded and appended to the finder's tokenNameFinderList.
 */
package jp.co.talrilia.nlp.misc;

import com.atilika.kuromoji.TokenizerBase;
import com.atilika.kuromoji.ipadic.Tokenizer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcSIUnitUtil;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;

/**
 * NlpFinderBuilderの日本語版。
 * 
 *
 */
public class NlpFinderBuilder_JA extends BcLoggableObject {

	/**
	 * Loaded below as an OpenNLP TokenNameFinderModel for a NameFinderME.
	 */
	public static final String token_bin = "rondhuit-ja-ner-1.0.0.bin";
	
	/**
	 * モジュール機能テキスト分析の固有名前検出のインスタンスを作成します。
	 * <p>
	 * 固有名詞辞書を読み込みます。<br>
	 * ユーザ辞書と連結して、{@link NlpNounFinder_JA}へセットします。
	 * 
	 * @param userDicIs ユーザ辞書。
	 * @return {@link NlpNounFinder_JA}。
	 * @throws Exception 例外。
	 */
	public NlpNounFinder_JA buildPersonNameFinder(InputStream userDicIs) throws Exception {
		// 固有名詞辞書
		getLogger().info("Loading famous person dictionary...");
		InputStream is = NlpFinderBuilder_JA.class.getResourceAsStream(NlpResourceUtil.person_name_ja_dat);
		ByteArrayInputStream decodedStream = NlpResourceUtil.decode(is);
		StringBuilder famousPersonSb = new StringBuilder();
		famousPersonSb.append(BcStreamUtil.readAsString(decodedStream, BcConstants.charset));
		
		// Defaults to "" so the concatenation and the isEmpty check below also work without a user
		// dictionary.
		String userStr = "";
		if (userDicIs != null) {
			getLogger().info("Loading user dictionary...");
			userStr = BcStreamUtil.readAsString(userDicIs, BcConstants.charset);
		}
		
		// tokenizer
		com.atilika.kuromoji.ipadic.Tokenizer.Builder tokenizerBuilder = new Tokenizer.Builder()
			.mode(TokenizerBase.Mode.NORMAL);
		
		// The two texts are joined directly, with nothing between them, and encoded with
		// BcConstants.charset. Kuromoji sees the user entries after the famous-person entries.
		byte[] bytes = (famousPersonSb + userStr).getBytes(BcConstants.charset);
		getLogger().info("Dictionary size=" + BcSIUnitUtil.toByteString(bytes.length));
		
		decodedStream = new ByteArrayInputStream(bytes);
		tokenizerBuilder.userDictionary(decodedStream);
		decodedStream.close();
		// Dropping the reference lets the combined array be garbage collected while the rest of
		// the build runs.
		bytes = null;
		
		Tokenizer tokenizer = tokenizerBuilder.build();
		
		NlpNounFinder_JA nounFinder = new NlpNounFinder_JA();
		nounFinder.setTokenizer(tokenizer);
		
		// Built from the famous-person text alone. User entries go only to finder1, through a
		// separate map.
		Map<String, NlpWord> famousPersonWordMap = createFamousPersonNounMap(famousPersonSb.toString().getBytes(BcConstants.charset));
		getLogger().info("Famous person:map size=" + BcNumberUtil.toString(famousPersonWordMap.size()));
		NlpPersonNameFinder1 personNameFinder1 = new NlpPersonNameFinder1();
		personNameFinder1.addWordMap(famousPersonWordMap);
		
		// User entries are parsed only when the user text is non-empty.
		if (!BcStringUtil.isEmpty(userStr)) {
			ByteArrayInputStream userStream = new ByteArrayInputStream(userStr.getBytes(BcConstants.charset));
			Map<String, NlpWord> userWordMap = NlpResourceUtil.createNounMap(userStream, false);
			getLogger().info("User dictionary:map size=" + BcNumberUtil.toString(userWordMap.size()));
			personNameFinder1.addWordMap(userWordMap);
		}
		nounFinder.addModule(personNameFinder1);
		
		NlpPersonNameFinder2 personNameFinder2 = new NlpPersonNameFinder2();
		// finder2 receives the famous-person map only, not the user dictionary entries.
		personNameFinder2.famousPersonWordMap = famousPersonWordMap;
		nounFinder.addModule(personNameFinder2);
		
		// tokenizer(OpenNLP)
		getLogger().info("Building tokenizer... " + token_bin);
		is = NlpFinderBuilder_JA.class.getResourceAsStream(token_bin);
		TokenNameFinderModel tokenNameFinderModel;
		try {
			// The finally block closes the model stream even when loading fails.
			tokenNameFinderModel = new TokenNameFinderModel(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		NameFinderME nameFinderME = new NameFinderME(tokenNameFinderModel);
		nounFinder.tokenNameFinderList.add(nameFinderME);
		getLogger().info("Token name finder count=" + nounFinder.tokenNameFinderList.size());
		
		return nounFinder;
	}
	
	/**
	 * Parses the bytes with flag false, then removes three fixed keys so those surfaces never
	 * count as famous-person words. The removals happen before the map is handed to either finder.
	 */
	protected Map<String, NlpWord> createFamousPersonNounMap(byte[] bytes) throws Exception {
		getLogger().info("Creating famous person map...");
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Map<String, NlpWord> famousPersoWordMap = NlpResourceUtil.createNounMap(bais, false);
		famousPersoWordMap.remove("太郎");
		famousPersoWordMap.remove("キュウ");
		famousPersoWordMap.remove("ヨダ");
		return famousPersoWordMap;
	}
}

package jp.co.talrilia.nlp.misc;

import com.atilika.kuromoji.TokenizerBase;
import com.atilika.kuromoji.ipadic.Tokenizer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import jp.co.talrilia.base.core.BsConstants;
import jp.co.talrilia.base.core.BsNumberUtil;
import jp.co.talrilia.base.core.BsStringUtil;
import jp.co.talrilia.base.io.BsStreamUtil;
import jp.co.talrilia.base.log.BsLoggableObject;
import jp.co.talrilia.base.util.BsSIUnitUtil;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;

/**
 * NlpFinderBuilderの日本語版。
 * 
 *
 */
public class NlpFinderBuilder_JA extends BsLoggableObject {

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
		// The decoded text is kept in famousPersonSb because it is used twice: in the Kuromoji
		// user dictionary and in the famous-person map.
		InputStream is = NlpFinderBuilder_JA.class.getResourceAsStream(NlpResourceUtil.person_name_ja_dat);
		ByteArrayInputStream decodedStream = NlpResourceUtil.decode(is);
		StringBuilder famousPersonSb = new StringBuilder();
		famousPersonSb.append(BsStreamUtil.readAsString(decodedStream, BsConstants.charset));
		
		// Stays "" when no user dictionary is given, so the concatenation and the isEmpty check
		// below need no null handling.
		String userStr = "";
		if (userDicIs != null) {
			getLogger().info("Loading user dictionary...");
			userStr = BsStreamUtil.readAsString(userDicIs, BsConstants.charset);
		}
		
		// tokenizer
		com.atilika.kuromoji.ipadic.Tokenizer.Builder tokenizerBuilder = new Tokenizer.Builder()
			.mode(TokenizerBase.Mode.NORMAL);
		
		// The famous-person text and the user text are combined into one Kuromoji user dictionary.
		byte[] bytes = (famousPersonSb + userStr).getBytes(BsConstants.charset);
		getLogger().info("Dictionary size=" + BsSIUnitUtil.toByteString(bytes.length));
		
		decodedStream = new ByteArrayInputStream(bytes);
		tokenizerBuilder.userDictionary(decodedStream);
		// The stream is closed right after userDictionary, so the builder must finish reading it
		// in that call.
		decodedStream.close();
		bytes = null;
		
		Tokenizer tokenizer = tokenizerBuilder.build();
		
		NlpNounFinder_JA nounFinder = new NlpNounFinder_JA();
		nounFinder.setTokenizer(tokenizer);
		
		// Built from the famous-person text only. User entries are added to personNameFinder1
		// separately below.
		Map<String, NlpWord> famousPersonWordMap = createFamousPersonNounMap(famousPersonSb.toString().getBytes(BsConstants.charset));
		getLogger().info("Famous person:map size=" + BsNumberUtil.toString(famousPersonWordMap.size()));
		NlpPersonNameFinder1 personNameFinder1 = new NlpPersonNameFinder1();
		personNameFinder1.addWordMap(famousPersonWordMap);
		
		if (!BsStringUtil.isEmpty(userStr)) {
			ByteArrayInputStream userStream = new ByteArrayInputStream(userStr.getBytes(BsConstants.charset));
			Map<String, NlpWord> userWordMap = NlpResourceUtil.createNounMap(userStream, false);
			getLogger().info("User dictionary:map size=" + BsNumberUtil.toString(userWordMap.size()));
			personNameFinder1.addWordMap(userWordMap);
		}
		// personNameFinder1 is added before personNameFinder2.
		nounFinder.addModule(personNameFinder1);
		
		NlpPersonNameFinder2 personNameFinder2 = new NlpPersonNameFinder2();
		// personNameFinder2 sees only the famous-person entries, never the user dictionary.
		personNameFinder2.famousPersonWordMap = famousPersonWordMap;
		nounFinder.addModule(personNameFinder2);
		
		// tokenizer(OpenNLP)
		getLogger().info("Building tokenizer... " + token_bin);
		is = NlpFinderBuilder_JA.class.getResourceAsStream(token_bin);
		TokenNameFinderModel tokenNameFinderModel = new TokenNameFinderModel(is);
		NameFinderME nameFinderME = new NameFinderME(tokenNameFinderModel);
		nounFinder.tokenNameFinderList.add(nameFinderME);
		getLogger().info("Token name finder count=" + nounFinder.tokenNameFinderList.size());
		
		return nounFinder;
	}
	
	protected Map<String, NlpWord> createFamousPersonNounMap(byte[] bytes) throws Exception {
		getLogger().info("Creating famous person map...");
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		Map<String, NlpWord> famousPersoWordMap = NlpResourceUtil.createNounMap(bais, false);
		// These keys leave the map only. The Kuromoji dictionary bytes were built earlier, so the
		// tokenizer still contains them.
		famousPersoWordMap.remove("太郎");
		famousPersoWordMap.remove("キュウ");
		famousPersoWordMap.remove("ヨダ");
		return famousPersoWordMap;
	}
}

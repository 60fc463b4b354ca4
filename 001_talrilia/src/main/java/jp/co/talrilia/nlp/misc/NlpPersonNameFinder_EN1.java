/*
 * Finds person names in English token arrays with the OpenNLP NameFinderME model and rebuilds each
 * hit as an NlpElement. init loads the model from a classpath resource on the first call to find.
 * find maps each token-index span the model returns back onto the caller's per-token character
 * spans. From these it builds token wraps that carry start offsets and surfaces.
 */
package jp.co.talrilia.nlp.misc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpToken;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

/**
 * 名前解析(OpenNLP版)
 * <p>
 * SpanからNlpElementを組み立て直す
 * <p>Finding Person Names with NameFinderME</p>
 * <hr>
 */
public class NlpPersonNameFinder_EN1 extends BcLoggableObject {

	protected NameFinderME nameFinder;

	/**
	 * 初期化
	 * @throws Exception
	 */
	protected void init() throws Exception{
		this.getLogger().info("Creating finder model... en-ner-person-1.5.bin");
		InputStream is = this.getClass().getResourceAsStream("en-ner-person-1.5.bin");
		TokenNameFinderModel model = new TokenNameFinderModel(is);
		is.close();
		this.nameFinder = new NameFinderME(model);
	}

	/**
	 * 名前を抽出
	 * <p>
	 * @param spans 各トークンの位置
	 * @param tokens トークン
	 * @throws Exception
	 */
	public List<NlpElement> find(Span[] spans, String[] tokens) throws Exception{
		// spans and tokens must line up by index, since spans[j] supplies the start offset for
		// tokens[j].
		if(this.nameFinder == null)init();

		//Spanを取得
		Span[] spanArray = this.nameFinder.find(tokens);

		//Spanから単語(文字列)を取得
		Span.spansToStrings(spanArray, tokens);

		//Spanから単語(文字列)を取得(１つに組み立て)
		List<NlpElement> elementList = new ArrayList<NlpElement>();
		for(int i=0; i<spanArray.length; i++){
			Span span = spanArray[i];
			String surface = str(tokens, span);
			NlpWord word = new NlpWord();
			// key is the lowercased surface used for matching, while text goes through
			// NlpUtil.toCamelCase.
			word.key = surface.toLowerCase();
			word.text = NlpUtil.toCamelCase(surface);//text変換
			//Spanをトークンに変換
			List<NlpTokenWrap> tokenWrapList = new ArrayList<NlpTokenWrap>();
			for(int j=span.getStart(); j<span.getEnd(); j++){
				//認識されたトークン＝＞NlpTokenに再変換
				Span span2 = spans[j];
				NlpToken token = new NlpToken();
				// beginIndex is the token's character offset in the source text, taken from spans,
				// not the token index j.
				token.beginIndex = span2.getStart();
				token.surface = tokens[j];
				NlpTokenWrap tokenWrap = new NlpTokenWrap();
				tokenWrap.token = token;
				tokenWrapList.add(tokenWrap);
			}
			NlpElement element = NlpUtil.toElement(word, tokenWrapList);
			elementList.add(element);
		}
		NlpUtil.setUserObject(elementList, this);
		return elementList;
	}

	/**
	 * Joins the tokens covered by span with one space between them, so tokens John and Smith over
	 * span [0,2) give John Smith; an empty span gives an empty string.
	 */
	protected String str(String[] tokens, Span span){
		StringBuilder sb = new StringBuilder();
		int ocuount=0;
		for(int i=span.getStart(); i<span.getEnd(); i++){
			ocuount ++;
			if(ocuount > 1)sb.append(BcUnicode.space.char_);
			sb.append(tokens[i]);
		}
		return sb.toString();
	}

}

/*
 * Finds Japanese prefecture and municipality names among tokens. init fills a prefecture map from
 * the ISO_3166_2_jp constants and a municipality map from a CSV resource. getWord runs init when
 * the prefecture map is still null. find passes the tokens to the embedded NlpNounFinderHelper
 * subclass, which calls getWord on candidate runs, and sets this finder as each element's user
 * object.
 */
package jp.co.talrilia.nlp.misc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

/**
 * 日本語の都道府県を解析
 *
 */
public class NlpPrefectureFinder extends BcLoggableObject implements NlpModule{

	/** 埋め込みNounFinder */
	private InnerNounFinderHelper nounFinderHelper = new InnerNounFinderHelper();

	/** 東京、大阪、京都、北海道及び都道府県名 */
	private Map<String, NlpWord> prefecturenMap;
	/** 市区町村 */
	private Map<String, NlpWord> municipalitiesMap;

	/**
	 * 初期化
	 * @throws Exception
	 */
	public void init() throws Exception{
		//東京、大阪、京都、北海道及び都道府県名
		this.prefecturenMap = new LinkedHashMap<String, NlpWord>();
		// The first pass keys each prefecture by its bare name and the second by name plus suffix,
		// so both forms are found; all of them get score -1.
		for(BcISO.ISO_3166_2_jp enum1 : BcISO.ISO_3166_2_jp.values()){
			NlpWord noun = new NlpWord();
			noun.key = enum1.name();
			noun.text = noun.key;
			noun.reading = enum1.kana;
			noun.score = -1;
			this.prefecturenMap.put(noun.key, noun);
		}
		for(BcISO.ISO_3166_2_jp enum1 : BcISO.ISO_3166_2_jp.values()){
			NlpWord noun = new NlpWord();
			// The reading gains the kana for 県, 府 or 都. Any other suffix leaves the bare kana, so
			// the suffixed key then has the same reading as the bare key.
			noun.key = enum1.name()+enum1.suffix;
			noun.text = noun.key;
			noun.reading = enum1.kana;
			if(enum1.suffix.equals("県")){
				noun.reading += "ケン";
			}else if(enum1.suffix.equals("府")){
				noun.reading += "フ";
			}else if(enum1.suffix.equals("都")){
				noun.reading += "ト";
			}
			noun.score = -1;
			this.prefecturenMap.put(noun.key, noun);
		}
		this.getLogger().debug("prefecturenMap.size="+this.prefecturenMap.size());

		BcTableModel tableModel = null;
		try(InputStream is = this.getClass().getResourceAsStream("municipalities_2024-10-08.csv")){
			InputStreamReader inputStreamReader = new InputStreamReader(is, BcConstants.charset);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			// In the parsed table, column 1 holds the municipality name and column 2 its reading.
			tableModel = BcCsvToTable.getInstance().csvToTable(inputStreamReader, -1);
		}catch(Exception ex){
			throw ex;
		}
		//市区町村名
		this.municipalitiesMap = new LinkedHashMap<String, NlpWord>();
		// A repeated name overwrites the earlier row, so the last row wins; each municipality gets
		// score 2, unlike the -1 of prefectures.
		for(int i=0; i<tableModel.getRowCount(); i++){
			NlpWord noun = new NlpWord();
			noun.key = (String) tableModel.getValueAt(i, 1);
			noun.text = noun.key;
			noun.reading = (String) tableModel.getValueAt(i, 2);
			noun.score = 2;
			this.municipalitiesMap.put(noun.key, noun);
		}

		this.getLogger().debug("municipalitiesMap.size="+this.municipalitiesMap.size());
	}

	@Override
	public List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception {
		List<NlpElement> elementList = this.nounFinderHelper.find(tokenWrapList);
		NlpUtil.setUserObject(elementList, this);
		return elementList;
	}

	/**
	 * Prefecture names are checked first, so a surface found in both maps resolves to the
	 * prefecture entry; a surface in neither map gives null.
	 */
	protected NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception{
		if(this.prefecturenMap == null)init();

		String surface = NlpUtil.margeSurfaceJA(tokenWrapList);
		NlpWord word = this.prefecturenMap.get(surface);
		if(word == null){
			word = this.municipalitiesMap.get(surface);
		}
		return word;
	}

	/**
	 * 内部クラス
	 */
	class InnerNounFinderHelper extends NlpNounFinderHelper{
		@Override
		NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {
			return NlpPrefectureFinder.this.getWord(tokenWrapList);
		}
	}
}

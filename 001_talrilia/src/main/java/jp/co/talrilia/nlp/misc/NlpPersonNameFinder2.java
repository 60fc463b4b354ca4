/*
 * Finds Japanese full names written as a surname followed by a given name. setup loads surname,
 * male and female given-name dictionaries from encoded CSV resources through setup_L2, removes a
 * fixed set of entries from the surname map, and derives a kana map from the given names'
 * readings. find hands the tokens to the embedded NlpNounFinderHelper subclass, which calls back
 * into getWord with candidate token runs. getWord loads the dictionaries on first use and returns
 * a joined word for the first split that matches.
 */
package jp.co.talrilia.nlp.misc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BsKanaUtil;
import jp.co.talrilia.nlp.model.NlpElement;
import jp.co.talrilia.nlp.model.NlpTokenWrap;
import jp.co.talrilia.nlp.model.NlpWord;

/**
 * 人名解析2
 * <p>
 * ##名前解析
 *    姓 + 名
 */
public class NlpPersonNameFinder2 extends BcLoggableObject implements NlpModule{

	/** 埋め込みNounFinder */
	private InnerNounFinderHelper nounFinderHelper = new InnerNounFinderHelper();

	/** 姓マップ */
	private Map<String, NlpWord> lastNameMap;
	/** 氏名マップ(男) */
	private Map<String, NlpWord> firstNameManMap;
	/** 氏名マップ(女) */
	private Map<String, NlpWord> firstNameWomanMap;

	/** カナのみマップ */
	private Map<String, NlpWord> kanaMap;

	/** 著名人ワードマップ */
	public Map<String, NlpWord> famousPersonWordMap;

	/**
	 * The steps must run in this order: the kana map is built from the two given-name maps, so
	 * both are filled first.
	 */
	protected void setup() throws Exception{
		getLogger().info("Setting up person name finder2...");

		//setup
		this.lastNameMap = new LinkedHashMap<String, NlpWord>();
		// isOne is false here, so one-character surnames stay in the map; removing a key that is
		// not present has no effect.
		setup_L2(this.lastNameMap, NlpResourceUtil.lastNameDat, false);
		//姓として扱わない語を除外
		this.lastNameMap.remove("億");
		this.lastNameMap.remove("式");
		this.lastNameMap.remove("文");
		this.lastNameMap.remove("文字");
		this.lastNameMap.remove("會");
		this.lastNameMap.remove("新");
		this.lastNameMap.remove("当");
		this.lastNameMap.remove("一");
		this.lastNameMap.remove("出");
		this.lastNameMap.remove("糸");
		this.lastNameMap.remove("入");
		this.lastNameMap.remove("岩");
		this.lastNameMap.remove("氏");
		this.lastNameMap.remove("後");
		this.lastNameMap.remove("内");
		this.lastNameMap.remove("裏");
		this.lastNameMap.remove("駅");
		this.lastNameMap.remove("浴");
		this.lastNameMap.remove("益"); 
		this.lastNameMap.remove("長");
		this.lastNameMap.remove("押");
		this.lastNameMap.remove("音");
		this.lastNameMap.remove("折");
		this.lastNameMap.remove("方");
		this.lastNameMap.remove("片");
		this.lastNameMap.remove("勝");
		this.lastNameMap.remove("亀");
		this.lastNameMap.remove("君");
		this.lastNameMap.remove("組");
		this.lastNameMap.remove("目");
		this.lastNameMap.remove("眞");
		this.lastNameMap.remove("真");
		this.lastNameMap.remove("下");
		this.lastNameMap.remove("筋");
		this.lastNameMap.remove("台");
		this.lastNameMap.remove("大");
		this.lastNameMap.remove("道");
		this.lastNameMap.remove("古");
		this.lastNameMap.remove("夫");
		this.lastNameMap.remove("広");
		this.lastNameMap.remove("弘");
		this.lastNameMap.remove("一");
		this.lastNameMap.remove("計");
		this.lastNameMap.remove("倍");
		this.lastNameMap.remove("登");
		this.lastNameMap.remove("昇");
		this.lastNameMap.remove("並");

		// A given name that is in neither given-name map can still match through the kana map
		// built below.
		this.firstNameManMap = new LinkedHashMap<String, NlpWord>();
		setup_L2(this.firstNameManMap, NlpResourceUtil.firstNameManDat, false);
		this.firstNameManMap.remove("戦");

		this.firstNameWomanMap = new LinkedHashMap<String, NlpWord>();
		setup_L2(this.firstNameWomanMap, NlpResourceUtil.firstNameWomanDat, false);

		this.kanaMap = new LinkedHashMap<String, NlpWord>();
		// Kana-only entries are keyed by each reading of each given name, men first. The first
		// entry for a reading wins, and later duplicates are skipped.
		for(Map.Entry<String, NlpWord> entry : this.firstNameManMap.entrySet()){
			NlpWord word = entry.getValue();
			// word.reading may be a CSV list when setup_L2 merged duplicate names, so each reading
			// becomes its own key; a name with readings A,B yields keys A and B.
			for(String reading : BcCsvUtil.parseCsvRow(word.reading, false)){
				if(this.kanaMap.containsKey(reading))continue;
				NlpWord word2 = new NlpWord();
				word2.key = reading;//カタカナ
				word2.text = word2.key;//カタカナ
				word2.reading = word2.key;
				word2.score = 1;
				this.kanaMap.put(word2.key, word2);
			}
		}
		for(Map.Entry<String, NlpWord> entry : this.firstNameWomanMap.entrySet()){
			NlpWord word = entry.getValue();
			for(String reading : BcCsvUtil.parseCsvRow(word.reading, false)){
				if(this.kanaMap.containsKey(reading))continue;
				NlpWord word2 = new NlpWord();
				word2.key = reading;//カタカナ
				word2.text = word2.key;//カタカナ
				word2.reading = word2.key;
				word2.score = 1;
				this.kanaMap.put(word2.key, word2);
			}
		}
		// This entry is added after the kana map is built, so its reading is a kana-map key only
		// if another given name already has that reading.
		NlpWord word = new NlpWord();
		word.key = "隆太郎";
		word.text = word.key;
		word.reading = "リュウタロウ";
		word.score = 1;
		this.firstNameManMap.put(word.key, word);
	}

	/**
	 * Reads the decoded resource as a table whose column 1 is the name and column 2 its reading;
	 * isOne set to true skips one-character names. A repeated name keeps its first NlpWord and
	 * gets the new reading appended, so rows (N, R1) and (N, R2) give one entry whose reading is
	 * the CSV list R1,R2. Each new entry gets score 1.
	 */
	protected void setup_L2(Map<String, NlpWord> map, String resourcePath, boolean isOne) throws Exception {
		BcTableModel tableModel = null;
		try (InputStream is = this.getClass().getResourceAsStream(resourcePath)) {
			ByteArrayInputStream bais = NlpResourceUtil.decode(is);
			InputStreamReader inputStreamReader = new InputStreamReader(bais, BcConstants.charset);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			tableModel = BcCsvToTable.getInstance().csvToTable(inputStreamReader, -1);
		}catch(Exception ex){
			throw ex;
		}

		// This loop is only reached after a successful read, because any exception from loading is
		// rethrown.
		for(int i=0; i<tableModel.getRowCount(); i++){
			String str = (String) tableModel.getValueAt(i, 1);
			if(isOne && str.length() == 1)continue;

			NlpWord word = map.get(str);
			if(word == null){
				word = new NlpWord();
				word.key = str;
				word.text = word.key;
				word.reading = (String) tableModel.getValueAt(i, 2);
				word.score = 1;
				map.put(word.key, word);
			}else{
				//読みをCSV形式で追加
				List<String> list = BcCsvUtil.parseCsvRow(word.reading, false);
				list.add((String) tableModel.getValueAt(i, 2));
				word.reading = BcCsvUtil.toCsv(list);
			}
		}

		this.getLogger().debug(resourcePath+":map-size="+BcNumberUtil.toString(map.size()));
	}

	/**
	 * Which token runs are tried is decided by NlpNounFinderHelper; this class only supplies the
	 * dictionary check through the inner class.
	 */
	@Override
	public List<NlpElement> find(List<NlpTokenWrap> tokenWrapList) throws Exception {
		List<NlpElement> elementList = this.nounFinderHelper.find(tokenWrapList);
		NlpUtil.setUserObject(elementList, this);
		return elementList;
	}

	/**
	 * Tries each split of the run into a non-empty left and a non-empty right part, growing the
	 * left part each time, so the shortest matching surname wins. For tokens 山|田|太郎 it tests 山 +
	 * 田太郎 first, then 山田 + 太郎. A run of one token has no split and yields null.
	 */
	protected NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception{
		if(this.lastNameMap == null)setup();

		NlpWord word = null;

		for(int i=0; i<tokenWrapList.size()-1; i++){
			List<NlpTokenWrap> tmp1List = tokenWrapList.subList(0, i+1);
			String left = NlpUtil.margeSurface(tmp1List, true, false);
			List<NlpTokenWrap> tmp2list = tokenWrapList.subList(i+1, tokenWrapList.size());
			String right = NlpUtil.margeSurface(tmp2list, true, false);

			// A run split into two single characters, such as two one-character tokens, is never
			// taken as a name.
			boolean isLeftOne = left.length()==1;
			boolean isRightOne = right.length()==1;
			if(isLeftOne && isRightOne)continue;

			NlpWord leftWord = this.lastNameMap.get(left);
			if(leftWord == null)continue;
			NlpWord rightWord = this.firstNameManMap.get(right);
			if(rightWord == null)rightWord = this.firstNameWomanMap.get(right);
			if(rightWord == null){
				//全角カタカナに変換してカナのみマップで照合
				String str = BsKanaUtil.hanKanaToZenKana(right, 2);
				str = BsKanaUtil.hiraganaToZenKana(str, 2);
				NlpWord rightWord2 = this.kanaMap.get(str);
				// The kana-map entry supplies only the reading; the new word keeps the surface as
				// written and sets no score.
				if(rightWord2 != null){
					rightWord = new NlpWord();
					rightWord.key = right;
					rightWord.text = rightWord.key;
					rightWord.reading = rightWord2.reading;
				}
			}
			if(rightWord == null)continue;

			word = new NlpWord();
			// key joins the parts directly while text puts a space between them, so 山田 and 太郎 give
			// key 山田太郎 and text 山田 太郎. reading stays unset if either side has none, and only the
			// first of several readings is used.
			word.key = leftWord.key + rightWord.key;
			word.text = leftWord.text + " " + rightWord.text;
			if(leftWord.reading != null && rightWord.reading != null){
				word.reading = getFirst(leftWord.reading)+" "+getFirst(rightWord.reading);
			}
			word.score = 1;
			break;
		}

		NlpWord word2 = null;
		if(word != null){
			// Returns a copy of the built word, or null when no split matched.
			word2 = (NlpWord) word.clone();
		}
		return word2;
	}

	/**
	 * Returns the first entry of a CSV reading list, so R1,R2 gives R1; setup_L2 can merge several
	 * readings into one field.
	 */
	protected String getFirst(String str) throws Exception {
		List<String> list = BcCsvUtil.parseCsvRow(str, false);
		String str2 = BcCollectionUtil.getFirst(list);
		return str2;
	}

	/**
	 * Logs message followed by reading:text at debug level, or N/A when word is null.
	 */
	protected void log(String message, NlpWord word) throws Exception{
		String str = null;
		if(word != null){
			str = word.reading+":"+word.text;
		}else{
			str = "N/A";
		}
		this.getLogger().debug(message+str);
	}

	/**
	 * 内部クラス
	 */
	class InnerNounFinderHelper extends NlpNounFinderHelper{
		/**
		 * Routes the helper's dictionary lookup to the outer getWord, so matching uses this
		 * finder's maps.
		 */
		@Override
		NlpWord getWord(List<NlpTokenWrap> tokenWrapList) throws Exception {
			return NlpPersonNameFinder2.this.getWord(tokenWrapList);
		}
	}

}

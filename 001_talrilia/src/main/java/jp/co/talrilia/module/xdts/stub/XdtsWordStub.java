package jp.co.talrilia.module.xdts.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.etc.model.EtcWord;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.rmo.XdtsWordRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf.stub.ScfAbstractStub;

/**
 * データソースの論理名 (単語) のスタブ (XdtsWordRMO を呼ぶ)。CSV の読み書きもここでする。
 * CSV は UTF-8、1行目が見出し (code,lang,word)、以降1行に1語: コード ("テーブル" または "テーブル.カラム")、言語 (ISO 639)、論理名。
 */
public class XdtsWordStub extends ScfAbstractStub {

	/** CSV の見出し */
	static final List<String> HEADER = Arrays.asList("code", "lang", "word");

	private static final XdtsWordStub instance = new XdtsWordStub();

	private XdtsWordStub() {
	}

	public static XdtsWordStub getInstance() {
		return instance;
	}

	/**
	 * CSV の論理名を取り込む。コードは小文字にする。deleteExisting が false なら、CSV に無いコードと言語の既存の論理名は残す。
	 * @return 結果 (情報に件数)
	 */
	public BcResult importCsv(long dataSourceId, String filePath, boolean deleteExisting) throws Exception {
		BcResult result = new BcResult();
		File file = new File(filePath);
		// A missing path or a directory ends the import here with an error in the result, before
		// any remote call is made.
		if (!file.isFile()) {
			result.addError(BcWords.getInstance().$_does_not_exists(filePath));
			return result;
		}
		Map<String, EtcWord> wordMap = new LinkedHashMap<String, EtcWord>();
		// Existing words are loaded first, keyed by code and language joined with a tab, so that
		// CSV rows overwrite only matching entries and the rest are sent back unchanged. With
		// deleteExisting true the map starts empty, so only the CSV rows are sent.
		if (!deleteExisting) {
			for (EtcWord word : getWordList(dataSourceId)) {
				wordMap.put(word.code + "\t" + word.lang, word);
			}
		}
		// The whole file is read as UTF-8; a decoding error surfaces as an exception, not as an
		// error in the result.
		List<String> lineList = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		int count = 0;
		// Starting at 1 skips the header row; its content is not checked.
		for (int i = 1; i < lineList.size(); i++) {
			// A byte order mark is stripped from each line before parsing.
			List<String> values = BcCsvUtil.parseCsvRow(lineList.get(i).replace("\uFEFF", ""), true);
			// Rows with fewer than three values or an empty code or language are skipped silently
			// and not counted.
			if (values.size() < 3 || values.get(0).isEmpty() || values.get(1).isEmpty()) {
				continue;
			}
			EtcWord word = new EtcWord();
			// Codes are lowercased, so "EMP.Name" and "emp.name" land on the same key.
			word.code = values.get(0).toLowerCase();
			word.lang = values.get(1);
			word.value = values.get(2);
			// A later row with the same key replaces an earlier one or an existing word. For
			// example, existing ("emp", "ja") and row "EMP,ja,社員" both map to "emp\tja", and the
			// CSV value wins. The count includes such duplicate rows.
			wordMap.put(word.code + "\t" + word.lang, word);
			count++;
		}
		// The full merged set is sent in one call, with an empty field list as the third argument.
		invoke(XdtsWordRMO.Method.putWordCollection, (int) dataSourceId, new ArrayList<EtcWord>(wordMap.values()), new ArrayList<MmdField>());
		result.getInfoList().add(BcMessageCreator.getInstance().bindMessage(XdtsWords.getInstance().$_logical_names_imported, count));
		return result;
	}

	/**
	 * データソースの論理名を CSV に書き出す (ファイルは置き換える)。
	 * @return 結果 (情報に件数)
	 */
	public BcResult exportCsv(long dataSourceId, String filePath) throws Exception {
		BcResult result = new BcResult();
		List<EtcWord> wordList = getWordList(dataSourceId);
		List<String> lineList = new ArrayList<String>();
		lineList.add(BcCsvUtil.toCsv(HEADER));
		for (EtcWord word : wordList) {
			lineList.add(BcCsvUtil.toCsv(Arrays.asList(word.code, word.lang, word.value)));
		}
		File file = new File(filePath);
		// Parent directories are created first, so exporting to a new folder does not fail on the
		// write.
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		// With no open options, Files.write creates the file or truncates an existing one before
		// writing.
		Files.write(file.toPath(), lineList, StandardCharsets.UTF_8);
		result.getInfoList().add(BcMessageCreator.getInstance().bindMessage(XdtsWords.getInstance().$_logical_names_exported, wordList.size(), filePath));
		return result;
	}

	/** @return データソースの論理名 */
	@SuppressWarnings("unchecked")
	private List<EtcWord> getWordList(long dataSourceId) throws Exception {
		return (List<EtcWord>) invoke(XdtsWordRMO.Method.getWordList, (int) dataSourceId).getData();
	}

	private RmiRespons invoke(XdtsWordRMO.Method method, Object... dataArray) throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsWordRMO.class.getName());
		rmiReq.setMethodName(method.getMethodName());
		for (Object data : dataArray) {
			rmiReq.addData(data);
		}
		return ScfClientContainer.getInstance().getAgent().invoke(rmiReq);
	}
}

/*
 * Holds the CSV comparison UI words as public fields with English defaults. getInstance returns a
 * shared English instance unless the default locale's ISO 639 code is Japanese. In that case it
 * builds a single Japanese instance on first use and overwrites its fields through setJapanese.
 */
package jp.co.talrilia.module.tbcp.common;

import java.io.Serializable;

import jp.co.talrilia.base.util.BcAbstractWords;
import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;

/**
 * CSV比較の単語
 */
public class TbcpWords extends BcAbstractWords implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 英語(既定) */
	private static final TbcpWords en = new TbcpWords();

	/** 日本語(最初の要求で作成) */
	private static TbcpWords ja = null;

	private TbcpWords() {
		setIso639(BcISO.ISO_639.English);
	}

	/**
	 * 既定のロケールの言語のインスタンスを取得します.
	 */
	public static synchronized TbcpWords getInstance() {
		// The locale is checked on every call, so a locale change switches which instance is
		// returned. synchronized keeps the lazily built Japanese instance single.
		if (BcISO.ISO_639.Japanese.code.equalsIgnoreCase(BcLocaleUtil.getIso639().code)) {
			if (ja == null) {
				ja = new TbcpWords();
				ja.setJapanese();
			}
			return ja;
		}
		return en;
	}

	public String compare_CSV_files = "Compare CSV files";
	public String excel_workbook = "Excel workbook";
	public String csv_file = "CSV file";
	public String comment_the_difference_comparison_target = "Comment the compared value";
	public String open_resul_file = "Open the result files";
	public String you_cannot_set_the_same_file = "You cannot set the same file.";

	/**
	 * 日本語にします.
	 */
	public void setJapanese() {
		setIso639(BcISO.ISO_639.Japanese);
		compare_CSV_files = "CSVファイルの比較";
		excel_workbook = "Excelブック";
		csv_file = "CSVファイル";
		comment_the_difference_comparison_target = "比較対象の値をコメントする";
		open_resul_file = "実行結果ファイルを開く";
		you_cannot_set_the_same_file = "同じファイルは指定できません。";
	}
}

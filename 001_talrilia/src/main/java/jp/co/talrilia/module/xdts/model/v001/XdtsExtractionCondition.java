package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;
import java.util.List;

/**
 * 抽出条件 (表 xdts_extraction_condition の1行)。元のSELECT文と、それを解析したSELECT文コンテキスト
 * (画面のコントロールの定義を含む) を持つ。丸ごと直列化して保存するので serialVersionUID は変えない。
 */
public class XdtsExtractionCondition implements Serializable {
	private static final long serialVersionUID = 2715284103357714390L;

	/** 抽出条件ID (id)。0以下で保存すると新しい番号が付く */
	public int id = -1;
	/** プロファイルID (profile_id) */
	public int profileId;
	/** 名前 (name_) */
	public String name;
	/** グループのパス (group_、"a/b" の形) */
	public String group;
	/** メモ (note_) */
	public String note;
	/** 元のSQL */
	public String sqlOrign;
	/** SELECT文コンテキスト。id がリストの位置、0 が一番外側のSELECT */
	public List<XdtsSelectContext> selectContextList;

	/** ツリーなどに出す名前 */
	@Override
	public String toString() {
		return name;
	}
}

package jp.co.talrilia.module.wbs1.model;

import java.io.Serializable;

/**
 * 一覧の画面の審査（判定）状態の絞り込み条件 (トークンに覚えておく). 要求のパラメータ名は "WbsJudgementCondition.フィールド名"
 * (WbxParameterUtil がクラスの単純名で読み書きする名前).
 */
public class WbsJudgementCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 各項目の要求のパラメータ名 */
	public enum FieldName {
		judgementStatusId,
		;

		/** パラメータ名 (例: "WbsJudgementCondition.judgementStatusId") */
		public final String fieldName;

		FieldName() {
			this.fieldName = "WbsJudgementCondition." + name();
		}
	}

	/** 判定状態の ID (Wbs1Constants.JudgementStatus.id) の CSV */
	public String judgementStatusId;
}

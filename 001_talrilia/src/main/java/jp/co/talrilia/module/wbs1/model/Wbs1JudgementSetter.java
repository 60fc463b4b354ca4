package jp.co.talrilia.module.wbs1.model;

import java.util.Calendar;

/**
 * 審査（判定）の結果を書けるもの.
 */
public interface Wbs1JudgementSetter {

	/** @param judgementDatetime 判定日時 */
	void setJudgementDatetime(Calendar judgementDatetime);

	/** @param judgementStatusId 判定状態の ID (Wbs1Constants.JudgementStatus.id) */
	void setJudgementStatusId(int judgementStatusId);

	/** @param judgementReason 判定理由 */
	void setJudgementReason(String judgementReason);
}

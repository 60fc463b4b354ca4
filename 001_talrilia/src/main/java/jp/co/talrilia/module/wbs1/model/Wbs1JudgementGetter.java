package jp.co.talrilia.module.wbs1.model;

import java.util.Calendar;

/**
 * 審査（判定）の結果を読めるもの.
 */
public interface Wbs1JudgementGetter {

	/** @return 判定日時（未判定は null） */
	Calendar getJudgementDatetime();

	/** @return 判定状態の ID (Wbs1Constants.JudgementStatus.id) */
	int getJudgementStatusId();

	/** @return 判定理由 */
	String getJudgementReason();
}

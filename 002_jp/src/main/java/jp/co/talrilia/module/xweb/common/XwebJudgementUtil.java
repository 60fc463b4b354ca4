/*
 * Helpers for judgement data: a status filter built from every JudgementStatus, a copy of the
 * three judgement fields from a getter to a setter, and an HTML block showing datetime, status,
 * judge and reason. The HTML block looks up the judge's account through the PersonManager for the
 * request's data source name.
 */
package jp.co.talrilia.module.xweb.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.html.common.HtmlBuilder;
import jp.co.talrilia.module.wbs1.common.Wbs1Constants;
import jp.co.talrilia.module.wbs1.common.Wbs1Words;
import jp.co.talrilia.module.wbs1.model.Wbs1Account;
import jp.co.talrilia.module.wbs1.model.Wbs1JudgementGetter;
import jp.co.talrilia.module.wbs1.model.Wbs1JudgementSetter;
import jp.co.talrilia.module.wbs1.model.WbsJudgementCondition;
import jp.co.talrilia.module.wbs1.server.PersonManager;
import jp.co.talrilia.module.xdts.web.XdsDataViewUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * 判定情報取得クラス。
 */
public final class XwebJudgementUtil {

	private XwebJudgementUtil() {

	}

	/**
	 * 判定状態フィルタの作成。
	 */
	public static String createJudgementCondition(HtmlBuilder htmlBuilder, String judgementStatusIds) throws Exception {

		// Each JudgementStatus, in enum declaration order, becomes one id/name option.
		// judgementStatusIds carries the current selection, and the label is the status word
		// wrapped in 【】.
		List<BcPair> pairList = new ArrayList<>();
		for (Wbs1Constants.JudgementStatus judgementStatus : Wbs1Constants.JudgementStatus.values()) {
			BcPair pair = new BcPair(judgementStatus.id, judgementStatus.nameJp);
			pairList.add(pair);
		}
		return XdsDataViewUtil.createCondition(htmlBuilder, WbsJudgementCondition.FieldName.judgementStatusId.fieldName, pairList, judgementStatusIds, "【" + Wbs1Words.getInstance().判定状態 + "】");
	}

	//---------------------------------------------------------------------------------
	// 共通処理
	//---------------------------------------------------------------------------------

	/**
	 * 判定情報設定処理。
	 */
	public static void judgementSet(Wbs1JudgementGetter getter, Wbs1JudgementSetter setter) {
		// Copies the datetime, status id and reason unchanged, nulls included.
		setter.setJudgementDatetime(getter.getJudgementDatetime());
		setter.setJudgementStatusId(getter.getJudgementStatusId());
		setter.setJudgementReason(getter.getJudgementReason());
	}

	/**
	 * HTML作成処理。
	 */
	public static String createJudgementHtml(HtmlBuilder htmlBuilder, Wbs1JudgementGetter pGetter, WbsArgument pArg, long judgementPersonId) throws Exception {

		StringBuilder htmlBuilder2 = new StringBuilder();
		htmlBuilder2.append(htmlBuilder.div_start());
		// Placeholder of halfwidth middle dots as long as the pattern (19 characters), so a
		// missing datetime takes the same width as a formatted one.
		String judgementDatetimeStr = BcStringUtil.fill(BcUnicode.HALFWIDTH_KATAKANA_MIDDLE_DOT.char_, "yyyy/MM/dd HH:mm:ss".length());
		if (pGetter.getJudgementDatetime() != null) {
			judgementDatetimeStr = BcTimeUtil.toString(pGetter.getJudgementDatetime(), "yyyy/MM/dd HH:mm:ss");
		}
		htmlBuilder2.append("判定日時: " + judgementDatetimeStr);
		htmlBuilder2.append(htmlBuilder.space(2));
		// nameJp is read below without a null check, so the stored status id is expected to match
		// a JudgementStatus known to getById.
		Wbs1Constants.JudgementStatus judgementStatus = Wbs1Constants.JudgementStatus.getById(pGetter.getJudgementStatusId());
		// Together with the two spaces above, this puts three spaces before the status label.
		htmlBuilder2.append(htmlBuilder.space(1));
		htmlBuilder2.append("判定: " + judgementStatus.nameJp);
		htmlBuilder2.append(htmlBuilder.space(2));
		PersonManager personManager = PersonManager.getInstance(pArg.getSiteContext().getDataSourceName());
		Wbs1Account account = personManager.getAccountByPersonId(judgementPersonId);
		StringBuilder judge = new StringBuilder();
		// If no account exists for judgementPersonId, the judge text stays empty and only the
		// label is shown; otherwise it reads nickname(ID=personId).
		if (account != null) {
			judge.append(account.nickname);
			judge.append("(ID=" + account.personId + ")");
		}
		htmlBuilder2.append(htmlBuilder.span("判定者: " + judge, true));
		htmlBuilder2.append(htmlBuilder.br());
		// toNotNull supplies a non-null value when the reason is missing, so the concatenation
		// never embeds a null reference.
		htmlBuilder2.append(htmlBuilder.span("判定理由: " + BcStringUtil.toNotNull(pGetter.getJudgementReason()), true));
		htmlBuilder2.append(htmlBuilder.div_end());
		return htmlBuilder2.toString();
	}
}

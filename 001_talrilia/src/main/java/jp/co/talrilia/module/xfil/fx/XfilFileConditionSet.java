package jp.co.talrilia.module.xfil.fx;

import java.util.Calendar;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxDateField;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;

/**
 * 一覧の絞り込みの入力部品: キーワード、登録期間 (日付の範囲)、ファイルの選択。
 */
public class XfilFileConditionSet {

	public FxTextField keywordField = new FxTextField();
	public FxDateField registrationFromField = new FxDateField();
	public FxDateField registrationToField = new FxDateField();
	public FxCheckBox fileCheckBox = new FxCheckBox();

	/** キーワードの行 */
	public FxNodeUnit keywordUnit;

	/** 登録期間の行 (ファイルの有無も) */
	public FxNodeUnit registrationPeriodUnit;

	public XfilFileConditionSet() throws Exception {
		keywordField.setPrefColumnCount(30);
		keywordUnit = new FxNodeUnit(new FxLabel(XfilWords.getInstance().keyword), keywordField);
		fileCheckBox.setText(BcWords.getInstance().file);
		registrationPeriodUnit = new FxNodeUnit(new FxLabel(XfilWords.getInstance().registrationPeriod), registrationFromField,
				new FxLabel("-"), registrationToField, fileCheckBox);
	}

	/** 別の入力部品の値を写す */
	public void setConditionSet(XfilFileConditionSet conditionSet) throws Exception {
		keywordField.setText(conditionSet.keywordField.getText());
		registrationFromField.setValue(conditionSet.registrationFromField.getValue());
		registrationToField.setValue(conditionSet.registrationToField.getValue());
		fileCheckBox.setSelected(conditionSet.fileCheckBox.isSelected());
	}

	/** 入力から条件を作る (空の項目は条件なし) */
	public XfilAnalysisCondition getCondition() throws Exception {
		XfilAnalysisCondition condition = new XfilAnalysisCondition();
		condition.keyword = BcStringUtil.isEmpty(keywordField.getText()) ? null : keywordField.getText().trim();
		condition.registrationFrom = toCalendar(registrationFromField.getYyyyMMdd());
		condition.registrationTo = toCalendar(registrationToField.getYyyyMMdd());
		return condition;
	}

	/** "yyyyMMdd" の日 (空は null) */
	static Calendar toCalendar(String yyyyMMdd) {
		return BcStringUtil.isEmpty(yyyyMMdd) ? null : BcTimeUtil.toCalendar(Integer.parseInt(yyyyMMdd));
	}
}

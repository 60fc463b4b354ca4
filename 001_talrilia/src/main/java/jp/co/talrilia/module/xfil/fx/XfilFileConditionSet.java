/*
 * Holds the controls for filtering the file list and turns them into an XfilAnalysisCondition. The
 * constructor only builds the controls and their labelled rows; the index group and crawler boxes
 * stay empty until initIndexGroupUnit and initCrawlerUnit load items through XfilAnalysisStub.
 * setConditionSet copies one set's state into another, and getCondition reads the keyword, the two
 * dates and the index group.
 */
package jp.co.talrilia.module.xfil.fx;

import java.util.Calendar;
import java.util.List;
import java.util.function.Function;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxDateField;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilIndexGroup;
import jp.co.talrilia.module.xfil.stub.XfilAnalysisStub;

/**
 * 一覧の絞り込みの入力部品: キーワード、登録期間 (日付の範囲)、ファイルの選択、インデックスグループ、拡張子、
 * 存在しないファイルのみ、一覧に出す列 (登録日時、解像度、ファイル属性)、クローラ。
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

	/** インデックスグループ (項目は initIndexGroupUnit で読む) */
	FxComboBox<XfilIndexGroup> indexGroupComboBox = new EntityComboBox<>(indexGroup -> indexGroup.id + ": " + BcStringUtil.toNotNull(indexGroup.name));
	FxTextField fileExtentionField = new FxTextField();
	FxCheckBox missingOnlyCheckBox = new FxCheckBox();
	FxCheckBox registrationDateTimeColumnCheckBox = new FxCheckBox();
	FxCheckBox resolutionColumnCheckBox = new FxCheckBox();
	FxCheckBox fileAttributeColumnCheckBox = new FxCheckBox();
	/** クローラ (項目は initCrawlerUnit で読む) */
	FxComboBox<XfilCrawler> crawlerComboBox = new EntityComboBox<>(crawler -> crawler.id + ": " + BcStringUtil.toNotNull(crawler.name));

	/** インデックスグループの行 */
	public FxNodeUnit indexGroupUnit;

	/** 拡張子の行 (グロブの CSV) */
	public FxNodeUnit fileExtentionUnit;

	/** 存在しないファイルのみの行 */
	public FxNodeUnit missingOnlyUnit;

	/** 登録日時の列を出すかの行 */
	public FxNodeUnit registrationDateTimeColumnUnit;

	/** 解像度の列を出すかの行 */
	public FxNodeUnit resolutionColumnUnit;

	/** ファイル属性の列を出すかの行 */
	public FxNodeUnit fileAttributeColumnUnit;

	/** クローラの行 */
	FxNodeUnit crawlerUnit;

	public XfilFileConditionSet() throws Exception {
		keywordField.setPrefColumnCount(30);
		keywordUnit = new FxNodeUnit(new FxLabel(XfilWords.getInstance().keyword), keywordField);
		fileCheckBox.setText(BcWords.getInstance().file);
		// The file check box sits at the end of the registration period row rather than in a row
		// of its own.
		registrationPeriodUnit = new FxNodeUnit(new FxLabel(XfilWords.getInstance().registrationPeriod), registrationFromField,
				new FxLabel("-"), registrationToField, fileCheckBox);
		XfilWords words = XfilWords.getInstance();
		indexGroupUnit = new FxNodeUnit(new FxLabel(words.indexGroup), indexGroupComboBox);
		fileExtentionField.setPrefColumnCount(30);
		fileExtentionUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().fileExtension.toPlain()), fileExtentionField);
		missingOnlyCheckBox.setText(words.missingOnly);
		missingOnlyUnit = new FxNodeUnit(missingOnlyCheckBox);
		registrationDateTimeColumnCheckBox.setText(words.registrationDateTime);
		registrationDateTimeColumnUnit = new FxNodeUnit(registrationDateTimeColumnCheckBox);
		resolutionColumnCheckBox.setText(words.displayResolution);
		resolutionColumnUnit = new FxNodeUnit(resolutionColumnCheckBox);
		fileAttributeColumnCheckBox.setText(words.fileAttribute);
		fileAttributeColumnUnit = new FxNodeUnit(fileAttributeColumnCheckBox);
		crawlerUnit = new FxNodeUnit(new FxLabel(words.crawler), crawlerComboBox);
	}

	/**
	 * インデックスグループの項目をサーバから読む。
	 * @param emptyItem 先頭に「指定なし」(null) を置いて選ぶ
	 * @param disabled 選べなくする
	 */
	public void initIndexGroupUnit(boolean emptyItem, boolean disabled) throws Exception {
		// setItems replaces the list and selects its first entry, so with emptyItem the null entry
		// starts selected and getCondition sets no index group.
		setItems(indexGroupComboBox, XfilAnalysisStub.getInstance().getIndexGroupList(), emptyItem);
		indexGroupComboBox.setDisable(disabled);
	}

	/**
	 * クローラの項目をサーバから読む。
	 * @param emptyItem 先頭に「指定なし」(null) を置く
	 * @param crawlerId 選ぶクローラのID (null なら先頭の項目)
	 */
	public void initCrawlerUnit(boolean emptyItem, Long crawlerId) throws Exception {
		setItems(crawlerComboBox, XfilAnalysisStub.getInstance().getCrawlerList(), emptyItem);
		// A null crawlerId keeps the first item that setItems selected. Otherwise each matching
		// crawler is selected in turn, and the null empty item is skipped so its id is never read.
		// Example: emptyItem true, crawlers 3 and 5, crawlerId 5 gives items [null, 3, 5], index 0
		// first, then crawler 5. An id not in the list leaves index 0 selected.
		if (crawlerId != null) {
			for (XfilCrawler crawler : crawlerComboBox.getItems()) {
				if (crawler != null && crawler.id == crawlerId.longValue()) {
					crawlerComboBox.getSelectionModel().select(crawler);
				}
			}
		}
	}

	/** 項目を入れ替えて先頭を選ぶ */
	static <T> void setItems(FxComboBox<T> comboBox, List<T> list, boolean emptyItem) {
		// Clearing first means a repeated init call replaces the items rather than appending to
		// them.
		comboBox.getItems().clear();
		if (emptyItem) {
			comboBox.getItems().add(null);
		}
		comboBox.getItems().addAll(list);
		// With no loaded items and no empty item the box is left with nothing selected.
		if (!comboBox.getItems().isEmpty()) {
			comboBox.getSelectionModel().select(0);
		}
	}

	/** 別の入力部品の値を写す */
	public void setConditionSet(XfilFileConditionSet conditionSet) throws Exception {
		keywordField.setText(conditionSet.keywordField.getText());
		registrationFromField.setValue(conditionSet.registrationFromField.getValue());
		registrationToField.setValue(conditionSet.registrationToField.getValue());
		fileCheckBox.setSelected(conditionSet.fileCheckBox.isSelected());
		// Items are copied before the index is selected, because the index refers to the source's
		// item list and only means the same item once this box holds those items.
		indexGroupComboBox.getItems().setAll(conditionSet.indexGroupComboBox.getItems());
		indexGroupComboBox.getSelectionModel().select(conditionSet.indexGroupComboBox.getSelectionModel().getSelectedIndex());
		fileExtentionField.setText(conditionSet.fileExtentionField.getText());
		missingOnlyCheckBox.setSelected(conditionSet.missingOnlyCheckBox.isSelected());
		registrationDateTimeColumnCheckBox.setSelected(conditionSet.registrationDateTimeColumnCheckBox.isSelected());
		resolutionColumnCheckBox.setSelected(conditionSet.resolutionColumnCheckBox.isSelected());
		fileAttributeColumnCheckBox.setSelected(conditionSet.fileAttributeColumnCheckBox.isSelected());
		crawlerComboBox.getItems().setAll(conditionSet.crawlerComboBox.getItems());
		crawlerComboBox.getSelectionModel().select(conditionSet.crawlerComboBox.getSelectionModel().getSelectedIndex());
	}

	/** 入力から条件を作る (空の項目は条件なし) */
	public XfilAnalysisCondition getCondition() throws Exception {
		XfilAnalysisCondition condition = new XfilAnalysisCondition();
		// A keyword that isEmpty counts as empty becomes null, meaning no keyword condition; any
		// other text is stored trimmed.
		condition.keyword = BcStringUtil.isEmpty(keywordField.getText()) ? null : keywordField.getText().trim();
		condition.registrationFrom = toCalendar(registrationFromField.getYyyyMMdd());
		condition.registrationTo = toCalendar(registrationToField.getYyyyMMdd());
		XfilIndexGroup indexGroup = indexGroupComboBox.getSelectionModel().getSelectedItem();
		// With no selection, or with the null empty item, the condition keeps
		// XfilAnalysisCondition's default indexGroupId of 1.
		if (indexGroup != null) {
			condition.indexGroupId = indexGroup.id;
		}
		return condition;
	}

	/** "yyyyMMdd" の日 (空は null) */
	static Calendar toCalendar(String yyyyMMdd) {
		// The eight-digit string is parsed as one int before conversion; text that is not a number
		// makes Integer.parseInt throw NumberFormatException.
		return BcStringUtil.isEmpty(yyyyMMdd) ? null : BcTimeUtil.toCalendar(Integer.parseInt(yyyyMMdd));
	}

	/** 項目を名前で出す選択 (null の項目は「指定なし」) */
	static class EntityComboBox<T> extends FxComboBox<T> {
		final Function<T, String> nameFunction;

		EntityComboBox(Function<T, String> nameFunction) {
			this.nameFunction = nameFunction;
		}

		@Override
		public String toString(T item) {
			// Null items come from the empty entry that setItems adds and must be handled here,
			// because both name functions read fields of the entity.
			return item == null ? BcWords.getInstance().notSpecified : nameFunction.apply(item);
		}
	}
}

/*
 * Builds JavaFX input parts for the extraction-condition controls and writes what the user typed
 * back into those controls. createFxCondition walks every select context and stores the parts per
 * context id. storeValue later reads each part and replaces its control's input value list, so it
 * must run on parts made from the same condition. One stateless shared instance is used, and each
 * part can carry a button that opens the control settings and refreshes its label.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Region;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxEventUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;

/**
 * 抽出条件のコントロールの定義 (XdtsControlContext) から画面部品を作り、入力値を定義へ戻す。
 * 文字はテキスト欄 (選択肢があれば入力もできるコンボ)、選択系は選択肢のコンボ、真偽値は 空/true/false のコンボ。
 */
class XdtsConditionModelToFx {

	private static final XdtsConditionModelToFx instance = new XdtsConditionModelToFx();

	static XdtsConditionModelToFx getInstance() {
		return instance;
	}

	/**
	 * 表示順に並べた新しいリスト (表示順の同じものは元の順)。
	 * @param descending true なら大きい順
	 */
	static List<XdtsControlUnit> sortControlUnit(List<XdtsControlUnit> controlUnitList, boolean descending) {
		Comparator<XdtsControlUnit> comparator = Comparator.comparingInt(controlUnit -> controlUnit.controlContext.displayOrder);
		List<XdtsControlUnit> list = new ArrayList<XdtsControlUnit>(controlUnitList);
		// List.sort is stable and reversed() only flips the comparison, so equal orders keep their
		// original order in both directions.
		list.sort(descending ? comparator.reversed() : comparator);
		return list;
	}

	/**
	 * すべてのSELECT文コンテキストのコントロールの部品を作る。部品を作らないコントロール (SELECT句、FROM句、WHERE句) は除く。
	 */
	XdtsFxCondition createFxCondition(XdtsExtractionCondition extractionCondition, XdtsUserSetting userSetting) throws Exception {
		XdtsFxCondition fxCondition = new XdtsFxCondition();
		// Each select context gets a list under its id, even when it has no shown controls.
		for (XdtsSelectContext selectContext : extractionCondition.selectContextList) {
			List<XdtsControlUnit> controlUnitList = new ArrayList<XdtsControlUnit>();
			for (XdtsControlContext controlContext : selectContext.controlContextList) {
				XdtsControlUnit controlUnit = createControlUnit(selectContext, controlContext, userSetting, true);
				if (controlUnit != null) {
					controlUnitList.add(controlUnit);
				}
			}
			fxCondition.controlUnitMap1.put(selectContext.id, controlUnitList);
		}
		return fxCondition;
	}

	/**
	 * コントロールの部品を作る。初期値は XdtsUtil.getDefaultValue (最後の入力値、無ければ利用者の設定か定義の初期値)。
	 * @param isEdit true なら部品の右にコントロールの設定 (XdtsControlOptionPane) を開くボタンを置く
	 * @return 部品。通常、並び順、行数の上限以外のコントロールは null
	 */
	XdtsControlUnit createControlUnit(XdtsSelectContext selectContext, XdtsControlContext controlContext, XdtsUserSetting userSetting, boolean isEdit)
			throws Exception {
		// Other context types get no part, and the loop in createFxCondition skips the null.
		if (controlContext.contextType != XdtsConstants.ContextType.General && controlContext.contextType != XdtsConstants.ContextType.OrderBy
				&& controlContext.contextType != XdtsConstants.ContextType.RowLimit) {
			return null;
		}
		XdtsControlUnit controlUnit = new XdtsControlUnit();
		controlUnit.controlContext = controlContext;
		List<String> optionList = XdtsUtil.createOptionList(controlContext);
		XdtsConstants.ControlType controlType = controlContext.controlType == null ? XdtsConstants.ControlType.Text : controlContext.controlType;
		// Text without options gives a text field, and Text with options gives an editable combo.
		// Boolean gives the fixed blank/true/false combo, and any other type gives a fixed combo
		// of a blank plus the options.
		if (controlType == XdtsConstants.ControlType.Text && optionList.isEmpty()) {
			FxTextField textField = new FxTextField();
			// A column count of zero or less falls back to 16 characters.
			textField.setPrefColumnCount(controlContext.columnCount > 0 ? controlContext.columnCount : 16);
			controlUnit.node = textField;
		} else {
			FxComboBox<String> comboBox = new FxComboBox<String>();
			if (controlType == XdtsConstants.ControlType.Boolean) {
				comboBox.getItems().addAll("", Boolean.TRUE.toString(), Boolean.FALSE.toString());
			} else {
				// The leading blank entry lets the user choose no value, which getValue turns into
				// null.
				comboBox.getItems().add("");
				comboBox.getItems().addAll(optionList);
				comboBox.setEditable(controlType == XdtsConstants.ControlType.Text);
			}
			controlUnit.node = comboBox;
		}
		// The start value is set once the node exists. A combo also shows a value that is not
		// among its items, since setValue accepts any string.
		setValue(controlUnit.node, XdtsUtil.getDefaultValue(controlContext, userSetting));

		FxLabel label = new FxLabel(BcStringUtil.toNotNull(controlContext.displayName));
		if (!BcStringUtil.isEmpty(controlContext.description)) {
			label.setTooltip(new Tooltip(controlContext.description));
		}
		controlUnit.nodeUnit = new FxNodeUnit(label, controlUnit.node);
		// The settings button goes to the right of the input, and its handler keeps the label so
		// the title can be refreshed.
		if (isEdit) {
			FxButton optionButton = new FxButton("...");
			optionButton.setTooltip(new Tooltip(XdtsWords.getInstance().controlSettings.toPlain()));
			optionButton.setOnAction(new OptionEventHandler(selectContext, controlUnit, label));
			controlUnit.nodeUnit.addRightNodes(optionButton);
		}
		return controlUnit;
	}

	/** 入力部品に値を入れる (null は空) */
	void setValue(Node node, String value) {
		// Null becomes the empty string, so both kinds of part show blank.
		String text = BcStringUtil.toNotNull(value);
		if (node instanceof TextField) {
			((TextField) node).setText(text);
		} else if (node instanceof ComboBox) {
			@SuppressWarnings("unchecked")
			ComboBox<String> comboBox = (ComboBox<String>) node;
			comboBox.setValue(text);
		}
	}

	/** 入力部品の値 (前後の空白を除く)。空は null */
	String getValue(Node node) {
		String text = null;
		if (node instanceof TextField) {
			text = ((TextField) node).getText();
		} else if (node instanceof ComboBox) {
			ComboBox<?> comboBox = (ComboBox<?>) node;
			// An editable combo is read through its editor, which holds typed text even before it
			// is committed as the value. A fixed combo uses its selected value.
			text = comboBox.isEditable() ? comboBox.getEditor().getText() : BcStringUtil.toString(comboBox.getValue());
		}
		text = BcStringUtil.trim(text);
		// Blank or whitespace-only input becomes null, which storeValue treats as no input.
		return BcStringUtil.isEmpty(text) ? null : text;
	}

	/**
	 * 入力値をコントロールの定義の入力値にする (空なら入力値なし)。
	 */
	void storeValue(XdtsFxCondition fxCondition) {
		for (List<XdtsControlUnit> controlUnitList : fxCondition.controlUnitMap1.values()) {
			for (XdtsControlUnit controlUnit : controlUnitList) {
				String value = getValue(controlUnit.node);
				// The list is cleared first so an emptied part removes the earlier value, leaving
				// at most one value per control.
				controlUnit.controlContext.inputValueList.clear();
				if (value != null) {
					controlUnit.controlContext.inputValueList.add(value);
				}
			}
		}
	}

	/** コントロールの設定を開き、閉じたら見出しを定義の表示名にする */
	class OptionEventHandler implements EventHandler<ActionEvent> {
		final XdtsSelectContext selectContext;
		final XdtsControlUnit controlUnit;
		final FxLabel label;

		OptionEventHandler(XdtsSelectContext selectContext, XdtsControlUnit controlUnit, FxLabel label) {
			this.selectContext = selectContext;
			this.controlUnit = controlUnit;
			this.label = label;
		}

		@Override
		public void handle(ActionEvent ev) {
			try {
				// The label is refreshed after showAndWait returns, picking up any display name
				// changed in the settings.
				XdtsControlOptionPane.showAndWait(selectContext, controlUnit.controlContext, (Region) ev.getSource());
				label.setText(BcStringUtil.toNotNull(controlUnit.controlContext.displayName));
			} catch (Exception ex) {
				// Failures go to the shared handler with the button as source, and the label is
				// left as it was.
				FxEventUtil.handleException(ex, ev.getSource());
			}
		}
	}
}

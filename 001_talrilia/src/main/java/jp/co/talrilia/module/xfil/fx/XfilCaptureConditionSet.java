/*
 * Form controls for video capture settings, bound to an XfilConfigVideo. The constructor fills the
 * combo boxes and pairs each control with its label in an FxNodeUnit. setData copies the
 * configuration into the controls and storeData copies it back, leaving a field unchanged where
 * its combo box has no selection. The two position enums translate between combo-box choices and
 * the numeric position ids stored in the configuration.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.fx.control.FxCheckBox;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxNumberField;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xfil.common.XfilVideoUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;

/**
 * 動画のキャプチャ条件の入力部品: 大きさ、間隔、先頭と末尾の余白、最大数、経過時間の表示と位置。
 */
class XfilCaptureConditionSet {

	/** 経過時間の水平位置 (値は XfilConfigVideo の位置のID) */
	enum HorizontalPosition {
		/**
		 * These ids are the values stored in elapsedTimeHorizontalPositionId; setData and
		 * storeData match on them, so renumbering one breaks reading saved settings.
		 */
		center(0), left(2), right(4);

		final int id;

		HorizontalPosition(int id) {
			this.id = id;
		}
	}

	/** 経過時間の垂直位置 */
	enum VerticalPosition {
		/**
		 * These ids are matched against elapsedTimeVerticalPositionId in the same way; the
		 * constant order only sets the order shown in the combo box.
		 */
		middle(0), top(1), bottom(3);

		final int id;

		VerticalPosition(int id) {
			this.id = id;
		}
	}

	FxComboBox<AwtUtil.ScreenResolution> resolutionComboBox = new FxComboBox<>();
	FxNumberField intervalField = new FxNumberField();
	FxNumberField headMarginField = new FxNumberField();
	FxNumberField tailMarginField = new FxNumberField();
	FxNumberField capturingCountMaxField = new FxNumberField();
	FxCheckBox elapsedTimeCheckBox = new FxCheckBox();
	FxComboBox<HorizontalPosition> horizontalComboBox = new FxComboBox<>();
	FxComboBox<VerticalPosition> verticalComboBox = new FxComboBox<>();

	FxNodeUnit resolutionUnit;
	FxNodeUnit intervalUnit;
	FxNodeUnit headMarginUnit;
	FxNodeUnit tailMarginUnit;
	FxNodeUnit capturingCountMaxUnit;
	FxNodeUnit elapsedTimeUnit;

	XfilCaptureConditionSet() throws Exception {
		XfilWords words = XfilWords.getInstance();
		resolutionComboBox.getItems().addAll(AwtUtil.ScreenResolution.values());
		horizontalComboBox.getItems().addAll(HorizontalPosition.values());
		verticalComboBox.getItems().addAll(VerticalPosition.values());
		elapsedTimeCheckBox.setText(words.elapsedTime);
		resolutionUnit = new FxNodeUnit(new FxLabel(words.resolution), resolutionComboBox);
		intervalUnit = new FxNodeUnit(new FxLabel(words.interval), intervalField);
		headMarginUnit = new FxNodeUnit(new FxLabel(words.headMargin), headMarginField);
		tailMarginUnit = new FxNodeUnit(new FxLabel(words.tailMargin), tailMarginField);
		capturingCountMaxUnit = new FxNodeUnit(new FxLabel(words.capturingCountMax), capturingCountMaxField);
		// The elapsed-time row groups the check box with both position boxes so they appear
		// together.
		elapsedTimeUnit = new FxNodeUnit(elapsedTimeCheckBox, horizontalComboBox, verticalComboBox);
	}

	/** 設定を画面に出す (定めの無い大きさや位置は未選択) */
	void setData(XfilConfigVideo configVideo) throws Exception {
		resolutionComboBox.getSelectionModel().select(XfilVideoUtil.toScreenResolution(configVideo.capturingWidth, configVideo.capturingHeight));
		intervalField.setValue(configVideo.intervalSec);
		headMarginField.setValue(configVideo.headMarginSec);
		tailMarginField.setValue(configVideo.tailMarginSec);
		capturingCountMaxField.setValue(configVideo.capturingCountMax);
		elapsedTimeCheckBox.setSelected(configVideo.elapsedTime);
		for (HorizontalPosition position : HorizontalPosition.values()) {
			// A stored id that matches no constant selects nothing here, so the box keeps whatever
			// selection it already had.
			if (position.id == configVideo.elapsedTimeHorizontalPositionId) {
				horizontalComboBox.getSelectionModel().select(position);
			}
		}
		for (VerticalPosition position : VerticalPosition.values()) {
			if (position.id == configVideo.elapsedTimeVerticalPositionId) {
				verticalComboBox.getSelectionModel().select(position);
			}
		}
	}

	/** 画面の値を設定に入れる (未選択の大きさや位置は設定の値のまま、空の数は 0) */
	void storeData(XfilConfigVideo configVideo) throws Exception {
		AwtUtil.ScreenResolution resolution = resolutionComboBox.getSelectionModel().getSelectedItem();
		// With no resolution chosen, the configuration keeps its existing width and height.
		if (resolution != null) {
			configVideo.capturingWidth = resolution.width;
			configVideo.capturingHeight = resolution.height;
		}
		configVideo.intervalSec = toInt(intervalField);
		configVideo.headMarginSec = toInt(headMarginField);
		configVideo.tailMarginSec = toInt(tailMarginField);
		configVideo.capturingCountMax = toInt(capturingCountMaxField);
		configVideo.elapsedTime = elapsedTimeCheckBox.isSelected();
		if (horizontalComboBox.getSelectionModel().getSelectedItem() != null) {
			configVideo.elapsedTimeHorizontalPositionId = horizontalComboBox.getSelectionModel().getSelectedItem().id;
		}
		if (verticalComboBox.getSelectionModel().getSelectedItem() != null) {
			configVideo.elapsedTimeVerticalPositionId = verticalComboBox.getSelectionModel().getSelectedItem().id;
		}
	}

	static int toInt(FxNumberField numberField) {
		// intValue drops any fraction and keeps only the low 32 bits, so an entry of 2.9 stores 2
		// and a very large entry wraps.
		return numberField.getBigDecimal().intValue();
	}
}

/*
 * Edits one control definition of an extraction condition in a small dialog. showAndWait builds
 * the pane, fills its fields from the definition with setControlContext, and puts it in a
 * resizable 560 by 420 stage. Both buttons fire closeHandlerList, which closes that stage. Only
 * the completion button first copies the fields back into the same definition object through
 * storeControlContext, so the caller sees the edits in the object it passed, while cancel leaves
 * that object untouched. The column combo box offers the column names of the enclosing SELECT's
 * General controls.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.stage.Stage;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.event.BcEvent;
import jp.co.talrilia.base.event.BcEventHandlerList;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;

/**
 * 抽出条件のコントロールの設定: 表示名、対象のテーブル.カラム、入力の種類、選択肢 (カンマ区切り)、初期値、説明、表示順
 * (0以下は表示しない側)。完了で定義に入れ、完了でも取消でも closeHandlerList に知らせる。
 */
class XdtsControlOptionPane extends FxDecoratePane {

	/** 閉じるときに知らせる */
	final BcEventHandlerList closeHandlerList = new BcEventHandlerList();

	/**
	 * Definition being edited. It is set by setControlContext and written in place by
	 * storeControlContext, so setControlContext must run before the completion button is pressed.
	 */
	XdtsControlContext controlContext;

	final FxTextField displayNameField = new FxTextField();
	/** 対象のテーブル.カラム。候補は同じSELECTの通常のコントロールのもの */
	final FxComboBox<String> tableColumnNameComboBox = new FxComboBox<String>();
	final FxComboBox<XdtsConstants.ControlType> controlTypeComboBox = new FxComboBox<XdtsConstants.ControlType>();
	final FxTextField optionsField = new FxTextField();
	final FxTextField defaultValueField = new FxTextField();
	final FxTextField descriptionField = new FxTextField();
	final FxTextField displayOrderField = new FxTextField();
	final FxButton completionButton = FxUtil.createCompletionButton();
	final FxButton cancelButton = FxUtil.createCancelButton();

	/**
	 * @param selectContext コントロールのあるSELECT文コンテキスト (null なら対象のカラムの候補なし)
	 */
	XdtsControlOptionPane(XdtsSelectContext selectContext) throws Exception {
		// Editable so that a column missing from the candidate list can be typed in; for the same
		// reason storeControlContext reads the editor text rather than the selected value.
		tableColumnNameComboBox.setEditable(true);
		if (selectContext != null) {
			// Gathers distinct, non-empty column names from General controls only, in list order.
			// The contains check drops repeats, so two controls on T.A yield a single T.A entry.
			for (XdtsControlContext context : selectContext.controlContextList) {
				if (context.contextType == XdtsConstants.ContextType.General && !BcStringUtil.isEmpty(context.tableColumnName)
						&& !tableColumnNameComboBox.getItems().contains(context.tableColumnName)) {
					tableColumnNameComboBox.getItems().add(context.tableColumnName);
				}
			}
		}
		// Every ControlType is offered; if none is selected, storeControlContext keeps the
		// previous type.
		controlTypeComboBox.getItems().addAll(XdtsConstants.ControlType.values());
		displayNameField.setPrefColumnCount(30);
		optionsField.setPrefColumnCount(40);
		descriptionField.setPrefColumnCount(40);
		displayOrderField.setPrefColumnCount(6);

		FxFlowPane centerPane = new FxFlowPane(11);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().display), displayNameField));
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().columnName), tableColumnNameComboBox));
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(XdtsWords.getInstance().controlSettings.toPlain()), controlTypeComboBox));
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().options), optionsField));
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().value), defaultValueField));
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().note), descriptionField));
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().displayOrder.toPlain()), displayOrderField));
		setCenter(centerPane);

		completionButton.setOnAction(actionEventHandler);
		getControlPane().addControl(completionButton);
		cancelButton.setOnAction(actionEventHandler);
		getControlPane().addControl(cancelButton);
		FxUtil.defaultInitialize(this);
	}

	/** 設定するコントロールの定義を画面に出す */
	void setControlContext(XdtsControlContext controlContext) {
		this.controlContext = controlContext;
		displayNameField.setText(controlContext.displayName);
		tableColumnNameComboBox.setValue(controlContext.tableColumnName);
		controlTypeComboBox.setValue(controlContext.controlType);
		optionsField.setText(controlContext.options);
		defaultValueField.setText(controlContext.defaultValue);
		descriptionField.setText(controlContext.description);
		// The display order is shown as decimal text, for example 0 as "0", and
		// storeControlContext parses it back.
		displayOrderField.setText(String.valueOf(controlContext.displayOrder));
	}

	/** 画面の値を定義に入れる。表示順が数でなければ元のまま */
	void storeControlContext() {
		// Trimmed so that spaces typed at either end are not kept in the definition.
		controlContext.displayName = BcStringUtil.trim(displayNameField.getText());
		// Reads the editor text, not getValue, so a typed name counts. A blank entry keeps the
		// previous column: clearing the box leaves T.A in place instead of storing an empty name.
		String tableColumnName = BcStringUtil.trim(tableColumnNameComboBox.getEditor().getText());
		controlContext.tableColumnName = BcStringUtil.isEmpty(tableColumnName) ? controlContext.tableColumnName : tableColumnName;
		// A null selection leaves the control type unchanged.
		if (controlTypeComboBox.getValue() != null) {
			controlContext.controlType = controlTypeComboBox.getValue();
		}
		controlContext.options = BcStringUtil.trim(optionsField.getText());
		controlContext.defaultValue = BcStringUtil.trim(defaultValueField.getText());
		controlContext.description = BcStringUtil.trim(descriptionField.getText());
		// The current order is the fallback: with order 2, the text "5" stores 5 and "x" leaves 2.
		controlContext.displayOrder = BcNumberUtil.parseInt(displayOrderField.getText(), controlContext.displayOrder);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		// Completion stores before firing close, so close listeners see the updated definition.
		if (ev.getSource() == completionButton) {
			storeControlContext();
			closeHandlerList.fireEvent(new BcEvent(this));
		} else if (ev.getSource() == cancelButton) {
			// Cancel fires close without storing, so the definition stays as it was.
			closeHandlerList.fireEvent(new BcEvent(this));
		}
	}

	/**
	 * コントロールの設定を開き、閉じるまで待つ。
	 * @param ownerNode 親のウィンドウを決める部品
	 */
	static void showAndWait(XdtsSelectContext selectContext, XdtsControlContext controlContext, Node ownerNode) throws Exception {
		// setControlContext must follow construction so the fields show the definition and the
		// later store has a target.
		XdtsControlOptionPane controlOptionPane = new XdtsControlOptionPane(selectContext);
		controlOptionPane.setControlContext(controlContext);
		// The anonymous subclass overrides createStage only to set the initial size to 560 by 420
		// and to allow resizing.
		XdtsStagePane stagePane = new XdtsStagePane() {
			@Override
			protected Stage createStage() throws Exception {
				Stage stage = super.createStage();
				stage.setWidth(560);
				stage.setHeight(420);
				stage.setResizable(true);
				return stage;
			}
		};
		stagePane.setCenter(controlOptionPane);
		// Wiring close to stagePane.close lets either button dismiss the window.
		controlOptionPane.closeHandlerList.addEventHandler(ev -> stagePane.close());
		// The owner window is found from ownerNode, and the title is the control-settings word.
		stagePane.show(FxUtil.getWindow(ownerNode), XdtsWords.getInstance().controlSettings.toPlain());
	}
}

/*
 * Builds a dialog with one button for each file handler definition from XfilUtil. Clicking a
 * button records its definition in res and closes the dialog. Cancel closes it with res left null.
 * show(ownerObject) clears res, runs the inherited show and returns whatever res then holds.
 */
package jp.co.talrilia.module.xfil.fx;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;

/**
 * ファイルハンドラ選択 画面
 *
 */
class XfilFilerHandlerSelectionPane extends XsysStagePane {

	/** メインペイン */
	FxDecoratePane decoratePane = new FxDecoratePane();
	/** コンテンツ */
	VBox vBox = new VBox();
	/** キャンセルボタン */
	FxButton cancelButton = FxUtil.createCancelButton();

	/** 結果 */
	XfilConstants.FileHandlerDef res;

	/** ボタン幅 */
	double buttonWidth = 200;
	/** ボタン高さ */
	double buttonHeight = 32;
	/** 離す幅 */
	double spacing = 12;
	/** ウィンドウ高さ */
	double windowHeight;

	/**
	 * コンストラクタ
	 * @throws Exception
	 */
	public XfilFilerHandlerSelectionPane() throws Exception {
		vBox.setAlignment(Pos.TOP_CENTER);
		vBox.setSpacing(spacing);
		vBox.setPadding(new Insets(4));
		// Each definition goes into its button's user data, so actionPerformed can read it back
		// without a separate lookup.
		List<XfilConstants.FileHandlerDef> fileHandlerDefList = XfilUtil.createFileHandlerDefList();
		for (XfilConstants.FileHandlerDef fileHandlerDef : fileHandlerDefList) {
			FxButton button = new FxButton();
			button.setText(fileHandlerDef.code);
			button.setOnAction(actionEventHandler);
			button.setUserData(fileHandlerDef);
			button.setPrefSize(buttonWidth, buttonHeight);
			vBox.getChildren().add(button);
		}
		decoratePane.setCenter(vBox);

		cancelButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(cancelButton);

		setParent(decoratePane);
		FxUtil.defaultInitialize(decoratePane);

		// Height gives one button-plus-spacing row per definition and one more for the cancel row;
		// three definitions give (32 + 12) * 4 = 176.
		windowHeight = (buttonHeight + spacing) * (fileHandlerDefList.size() + 1);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == cancelButton) {
			close();
		} else if (ev.getSource() instanceof Node) {
			Node node = (Node)ev.getSource();
			if (node.getUserData() instanceof XfilConstants.FileHandlerDef) {
				XfilConstants.FileHandlerDef fileHandlerDef = (XfilConstants.FileHandlerDef)node.getUserData();
				res = fileHandlerDef;
				close();
			}
		}
	}

	@Override
	protected Stage createStage() throws Exception {
		Stage stage = super.createStage();
		// Width is one button plus four gaps: 200 + 12 * 4 = 248.
		stage.setWidth(buttonWidth + spacing * 4);
		stage.setHeight(windowHeight);
		stage.setResizable(false);
		return stage;
	}

	/**
	 * 表示
	 * @param ownerObject 親オブジェクト
	 * @return 選択されたファイルハンドラ
	 * @throws Exception
	 */
	public XfilConstants.FileHandlerDef show(Object ownerObject) throws Exception {
		// Cleared because the config pane reuses this dialog; without this, cancelling would
		// return the previous choice.
		res = null;
		this.show(ownerObject, XfilWords.getInstance().fileHandlerSelection.toPlain());
		return res;
	}
}

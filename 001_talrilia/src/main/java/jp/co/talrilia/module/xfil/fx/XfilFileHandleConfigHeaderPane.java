/*
 * Header form for one file handle configuration: the constructor lays out an id label, a name
 * field and a two-row note area; setData shows a configuration and storeData writes back only the
 * editable name and note.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;

/**
 * ファイルハンドル設定の見出し: ID (表示のみ)、名前、備考。
 */
class XfilFileHandleConfigHeaderPane extends FxFlowPane {

	FxLabel idLabel = new FxLabel("");
	FxTextField nameField = new FxTextField();
	FxTextArea noteTextArea = new FxTextArea();

	public XfilFileHandleConfigHeaderPane() throws Exception {
		super(11);
		addNodeUnit(new FxNodeUnit(new FxLabel("ID"), idLabel));
		nameField.setPrefColumnCount(40);
		addNodeUnit(new FxNodeUnit(new FxLabel(XfilWords.getInstance().name), nameField));
		noteTextArea.setPrefColumnCount(80);
		noteTextArea.setPrefRowCount(2);
		addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().note), noteTextArea));
		FxUtil.defaultInitialize(this);
	}

	/** 設定を画面に出す (未登録の ID は空) */
	public void setData(XfilFileHandleConfig fileHandleConfig) throws Exception {
		// Only a positive id is shown, so a configuration with an id of zero or below shows a
		// blank label.
		idLabel.setText(fileHandleConfig.id > 0 ? Long.toString(fileHandleConfig.id) : "");
		nameField.setText(fileHandleConfig.name);
		noteTextArea.setText(fileHandleConfig.note);
	}

	/** 画面の名前と備考を設定に入れる */
	public void storeData(XfilFileHandleConfig fileHandleConfig) throws Exception {
		// The id is not written back, since it is never edited here.
		fileHandleConfig.name = nameField.getText();
		fileHandleConfig.note = noteTextArea.getText();
	}
}

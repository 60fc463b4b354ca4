/*
 * Dialog pane for naming a search condition. setData stores a profile id and a condition, then
 * shows the condition's name in a text field. The completion button copies the field back into the
 * condition and saves it to a file named from the profile, the search category and that name. It
 * then sets isCompleted and closes the window through uiEventHandler. Cancel only closes the
 * window, leaving isCompleted as it was.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.ActionEvent;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;

/**
 *<pre>
 * 検索条件設定クラス
 *</pre>
 */
public class XdtsSearchFunctionPane extends FxDecoratePane {

	/** コントロールペイン **/
	FxFlowPane centerPane = new FxFlowPane(11);
	/** 条件名 **/
	FxTextField nameField = new FxTextField();
	/** 完了 **/
	FxButton completionButton = new FxButton(BcWords.getInstance().completion);
	/** キャンセル **/
	FxButton cancelButton = new FxButton(BcWords.getInstance().cancel);
	/** XDTSイベントハンドラー **/
	public XdtsUiEventHandler uiEventHandler;
	/** 完了フラグ **/
	public boolean isCompleted;
	/** プロファイルID **/
	long profileId;
	/** SQL条件 **/
	XdtsExtractionCondition extractionCondition;


	/**
	 *<pre>
	 * コンストラクタ
	 *</pre>
	 */
	public XdtsSearchFunctionPane() throws Exception {
		super();

		// コントロールペイン
		completionButton.setOnAction(actionEventHandler);
		getControlPane().addControl(completionButton);
		cancelButton.setOnAction(actionEventHandler);
		getControlPane().addControl(cancelButton);
	}

	/**
	 *<pre>
	 * データをセットする
	 *</pre>
	 * @param extractionCondition 検索条件
	 */
	public void setData(long profileId, XdtsExtractionCondition extractionCondition) throws Exception {
		// Both fields must be set here before the completion button is pressed, because
		// actionPerformed reads them to build the file name.
		this.profileId = profileId;
		this.extractionCondition = extractionCondition;

		// Clearing first lets setData run again on the same pane without piling up duplicate
		// fields.
		centerPane.removeAll();
		// 条件名
		nameField.setPrefColumnCount(60);
		nameField.setText(extractionCondition.name);
		FxNodeUnit controlUnit = new FxNodeUnit(new FxLabel("テーブル名.カラム名"), nameField);
		centerPane.addNodeUnit(controlUnit);

		setCenter(centerPane);
		FxUtil.defaultInitialize(this);

	}

	/**
	 *<pre>
	 * データを保持する
	 *</pre>
	 */
	protected void storeData() throws Exception {
		// Writes straight into the object passed to setData, so the caller's condition sees the
		// edited name.
		extractionCondition.name = nameField.getText();
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == completionButton) {

			// 保存後の処理
			storeData();

			// 保存
			String fileName = XdtsPersistence.createFileName(profileId, XdtsConstants.Category.search
					, extractionCondition.name, XdtsConstants.FileType.def);
			// The file name depends on the name that storeData just wrote. The save runs before
			// isCompleted is set, so if saveObject throws, the flag stays unchanged and the window
			// is not closed.
			XdtsPersistence.saveObject(fileName, extractionCondition);
			isCompleted = true;

			// 入力ダイアログを閉じる
			if (uiEventHandler != null) {
				// uiEventHandler is public and may be left null; then the dialog stays open even
				// though isCompleted is already true.
				uiEventHandler.closeWindow(ev);
			}

		} else if (ev.getSource() == cancelButton) {

			// 入力ダイアログを閉じる
			if (uiEventHandler != null) {
				uiEventHandler.closeWindow(ev);
			}
		}
	}
}

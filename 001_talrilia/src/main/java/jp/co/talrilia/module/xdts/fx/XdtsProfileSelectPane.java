/*
 * Shows the data source selection pane in a window that is modal to its owner, with a close button
 * underneath. show builds a new stage each time, blocks in showAndWait until the window closes,
 * and keeps the stage in a field so the close button can close it.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.sql.SqlWords;

/**
 * データソースのプロファイルを選ぶ画面(プロファイルの一覧と閉じるボタン)
 */
public class XdtsProfileSelectPane extends FxDecoratePane {

	XdtsDataSourceSelectPane dataSourceSelectPane = new XdtsDataSourceSelectPane();

	Button closeButton = FxUtil.createCloseButton();

	/**
	 * Set by show; the close button closes whichever stage show built last.
	 */
	Stage stage;

	public XdtsProfileSelectPane() throws Exception {
		setCenter(dataSourceSelectPane);
		addButton(closeButton);
		FxUtil.defaultInitialize(this);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == closeButton) {
			stage.close();
		}
	}

	/**
	 * 親ウィンドウに対してモーダルで表示し、閉じるまで待ちます. FXスレッドで呼んでください.
	 */
	public void show(Window ownerWindow) throws Exception {
		stage = new FxStage();
		// WINDOW_MODAL blocks input only to the owner window chain, and showAndWait returns only
		// after the stage is closed.
		stage.initModality(Modality.WINDOW_MODAL);
		stage.initOwner(ownerWindow);
		stage.setScene(new FxScene(this));
		stage.setTitle(SqlWords.getInstance().dataSource);
		stage.setWidth(800);
		stage.setHeight(480);
		stage.showAndWait();
	}
}

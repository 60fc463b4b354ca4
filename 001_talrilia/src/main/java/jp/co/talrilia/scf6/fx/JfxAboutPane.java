/*
 * Builds a version window from the application context: a bold name-and-version line, then the
 * build, vendor and, optionally, developer lines. addLine skips null or empty texts, so lines with
 * no value leave no blank rows. show must run before the close button is used, because
 * actionPerformed closes the stage that show creates and keeps.
 */
package jp.co.talrilia.scf6.fx;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbApplicationContext;
import jp.co.talrilia.app.common.AfbLogUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;

/**
 * バージョン情報のウインドウ。アプリケーション名、バージョン、ビルド、ベンダー、開発元を表示する。
 */
public class JfxAboutPane extends FxBorderPane {

	private FxStage stage;

	private final FxButton closeButton = new FxButton(BcWords.getInstance().close);

	public JfxAboutPane() {
		AfbApplicationContext appContext = AfbApplication.getInstance().getApplicationContext();
		VBox vBox = new VBox(6);
		vBox.setAlignment(Pos.CENTER);
		vBox.setPadding(new Insets(16));
		Label nameLabel = new Label(AfbLogUtil.appNameAndVersion(appContext));
		nameLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold;");
		vBox.getChildren().add(nameLabel);
		addLine(vBox, appContext.buildInfo);
		addLine(vBox, appContext.vendorName);
		addLine(vBox, appContext.vendorUrl);
		addLine(vBox, appContext.vendorCopyright);
		// The developer block appears only when a developer name exists and differs from the
		// vendor name; when both are the same, the three developer lines are left out.
		if (appContext.developerName != null && !appContext.developerName.equals(appContext.vendorName)) {
			addLine(vBox, appContext.developerName);
			addLine(vBox, appContext.developerUrl);
			addLine(vBox, appContext.developerCopyright);
		}
		setCenter(vBox);

		// The button uses the inherited actionEventHandler; actionPerformed below checks the
		// source to tell the close button apart.
		closeButton.setOnAction(actionEventHandler);
		VBox bottom = new VBox(closeButton);
		bottom.setAlignment(Pos.CENTER);
		bottom.setPadding(new Insets(0, 0, 12, 0));
		setBottom(bottom);
	}

	private static void addLine(VBox vBox, String text) {
		if (text != null && !text.isEmpty()) {
			vBox.getChildren().add(new Label(text));
		}
	}

	/**
	 * owner の上にモーダルで表示する。
	 */
	public void show(Stage owner) {
		// Each call creates a new stage and overwrites the field, so the close button closes the
		// stage opened most recently.
		stage = new FxStage();
		stage.initOwner(owner);
		// WINDOW_MODAL blocks input to the owner window while this window is open, but not to
		// unrelated windows.
		stage.initModality(Modality.WINDOW_MODAL);
		stage.setScene(new FxScene(this));
		stage.setTitle("About");
		stage.setResizable(false);
		FxImageHelper.setStageIcon(stage);
		stage.show();
	}

	@Override
	protected void actionPerformed(javafx.event.ActionEvent ev) throws Exception {
		if (ev.getSource() == closeButton) {
			stage.close();
		}
	}
}

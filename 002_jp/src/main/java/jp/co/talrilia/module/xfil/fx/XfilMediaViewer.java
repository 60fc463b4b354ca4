/*
 * Shows an FxxMediaPane inside a decorate pane, in a window whose completion and cancel buttons
 * both just close it. The stage is built on the first show and reused after that. Each later show
 * only resets the title and shows the window again.
 */
package jp.co.talrilia.module.xfil.fx;

import javafx.event.ActionEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.media.FxxMediaPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;

/**
 * メディアビューア
 *
 */
public class XfilMediaViewer extends XsysStagePane {

	/** デコレートペイン */
	FxDecoratePane decoratePane = new FxDecoratePane();
	/** メディアペイン */
	public FxxMediaPane mediaPane = new FxxMediaPane();

	/** 完了ボタン */
	FxButton completionButton = FxUtil.createCompletionButton();
	/** キャンセルボタン */
	FxButton cancelButton = FxUtil.createCancelButton();

	/** 幅 */
	public static int width = 1020;

	/**
	 * コンストラクタ
	 * @throws Exception
	 */
	public XfilMediaViewer() throws Exception {
		decoratePane.setCenter(mediaPane);

		completionButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(completionButton);
		cancelButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(cancelButton);

		setParent(decoratePane);

		FxUtil.defaultInitialize(decoratePane);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == completionButton) {
			close();
		} else if (ev.getSource() == cancelButton) {
			close();
		}
	}

	@Override
	protected Stage createStage() throws Exception {
		// The width is fixed by setting min and max to the same value, 1020 + 80 = 1100. Only the
		// height can change, from 800 down to a minimum of 600.
		Stage stage = super.createStage();
		stage.setWidth(width + 80);
		stage.setHeight(800);
		stage.setMinWidth(stage.getWidth());
		stage.setMaxWidth(stage.getWidth());
		stage.setMinHeight(600);
		stage.setResizable(true);
		// The icons set by the parent stage are cleared first, so only the web icon remains.
		stage.getIcons().clear();
		stage.getIcons().add(FxImageHelper.getImage("web_64x64.png"));
		return stage;
	}

	@Override
	public void show(Object ownerObject, String title) throws Exception {
		// Modality and owner can only be set before a JavaFX stage is first shown, so they are set
		// only when the stage is created.
		if (this.getStage() == null) {
			Stage stage = createStage();
			this.setStage(stage);
			Window ownerWindow = FxUtil.getWindow(ownerObject);
			// With no owner window the stage opens without modality.
			if (ownerWindow != null) {
				stage.initModality(Modality.WINDOW_MODAL);
				stage.initOwner(ownerWindow);
			}
		}
		this.getStage().setTitle(title);
		this.getStage().show();
	}
}

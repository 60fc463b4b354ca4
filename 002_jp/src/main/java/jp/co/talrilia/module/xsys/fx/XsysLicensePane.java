/*
 * Modal license agreement dialog made of a read-only text area with agree and refuse buttons.
 * textArea is public and is never filled here, so the caller supplies its text before calling
 * show. show() resets the result, builds a new stage on each call and blocks in showAndWait until
 * the stage closes. It returns true only if the agree button was pressed.
 */
package jp.co.talrilia.module.xsys.fx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;

public class XsysLicensePane extends FxDecoratePane {
	
	public FxTextArea textArea = new FxTextArea();
	
	Button agreementButton;
	Button refusalButton;
	
	/**
	 * Result of the current show call. Only the agree button sets it to true.
	 */
	boolean isAgreement;

	Stage stage;

	public XsysLicensePane() throws Exception {
		
		initComponent();
	}

	protected void initComponent() throws Exception {
	
		textArea.setEditable(false);
		setCenter(textArea);
		
		agreementButton = FxUtil.createOkButton(BcWords.getInstance().agreement, null);
		agreementButton.setOnAction(actionEventHandler);
		getControlPane().addControl(agreementButton);

		refusalButton = FxUtil.createCancelButton(BcWords.getInstance().refusal, null);
		refusalButton.setOnAction(actionEventHandler);
		getControlPane().addControl(refusalButton);
		
		FxUtil.defaultInitialize(this);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		// Both buttons close the stage and only agree sets the flag. Closing through the window's
		// own control therefore also returns false.
		if (ev.getSource() == agreementButton) {
			
			isAgreement = true;
			
			close();
			
		} else if (ev.getSource() == refusalButton) {
			
			close();
		}
	}

	/**
	 * The stage only exists once show has created it.
	 */
	public void close() {
		stage.close();
	}
	
	public boolean show(Window ownerWindow) throws Exception {
		
		// Reset on every call, so a refusal after an earlier agreement returns false.
		isAgreement = false;
	
		stage = new FxStage();
		// The dialog is window-modal to its owner only when an owner is given. With null it is an
		// unowned window, but showAndWait still blocks the caller.
		if (ownerWindow != null) {
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(ownerWindow);
		}
	
		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				try {
					// Initial focus is placed on the agree button once the window appears.
					agreementButton.requestFocus();
				} catch (Exception ex) {
					BcLogUtil.error(ex);
				}
			}
		});
	
		FxScene scene = new FxScene(this);
		stage.setScene(scene);
	
		stage.setWidth(640);
		stage.setHeight(600);
		stage.setResizable(false);
		stage.setTitle(BcWords.getInstance().licenseAgreement);
		FxImageHelper.setStageIcon(stage);
		stage.toFront();
	
		// Returns only after the stage closes, so the flag read next is the one set by the button
		// handlers.
		stage.showAndWait();
	
		return isAgreement;
	}
	
}

/*
 * Edits one XsysUser in its own window with fields for name, password, expiration date and
 * permission ids. On completion the fields are copied into the user and userName is checked; the
 * user is then saved through XsysUserStub.putUser. Next, a BcProgressEvent carrying the saved user
 * goes to the registered handlers, and the window closes. show2 keeps one editor per existing user
 * id in BcInstanceManager and raises that editor instead of opening a second one; close() removes
 * the registration. The X button is routed through close() so that this cleanup also runs.
 */
package jp.co.talrilia.module.xsys.fx;

import javax.swing.JOptionPane;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jp.co.talrilia.base.event.BcEventHandler;
import jp.co.talrilia.base.event.BcEventHandlerList;
import jp.co.talrilia.base.event.BcProgressEvent;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcInstanceManager;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcObjectNotFoundException;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxDateField;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxPasswordField;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xsys.model.XsysUser;
import jp.co.talrilia.module.xsys.stub.XsysUserStub;

public class XsysUserPane extends FxDecoratePane {

	// Nodes
	FxFlowPane centerPane = new FxFlowPane(11);

	FxTextField userNameField = new FxTextField();
	FxPasswordField passwordField = new FxPasswordField();
	FxDateField expirationDateField = new FxDateField();
	FxTextArea permissionIdsTextArea = new FxTextArea();

	/**
	 * user is null until setUser; completion creates a new XsysUser if it is still null.
	 */
	XsysUser user;
	Button completionButton, cancelButton;
	/**
	 * The stage is created in show(); close() and the validation dialog use it as their window.
	 */
	Stage stage;

	/** イベントハンドラリスト */
	BcEventHandlerList eventHandlerList = new BcEventHandlerList();

	public XsysUserPane() throws Exception {
		this.initComponent();
	}

	protected void initComponent() throws Exception {
		
		// The buttons come from the inherited createButton, and actionPerformed identifies them by
		// reference.
		completionButton = this.createButton(BcWords.getInstance().completion);
		cancelButton = this.createButton(BcWords.getInstance().close);
		
		// userName
		this.userNameField.setPrefColumnCount(40);
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().userName), this.userNameField);
		this.centerPane.addNodeUnit(nodeUnit);

		// password
		this.passwordField.setPrefColumnCount(40);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().password), this.passwordField);
		this.centerPane.addNodeUnit(nodeUnit);

		// passwordExpirationDate
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().passwordExpirationDate), this.expirationDateField);
		this.centerPane.addNodeUnit(nodeUnit);

		// permissionsTextArea
		this.permissionIdsTextArea.setPrefColumnCount(80);
		this.permissionIdsTextArea.setPrefRowCount(2);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().permission), this.permissionIdsTextArea);
		this.centerPane.addNodeUnit(nodeUnit);
		
		this.setCenter(this.centerPane);
		FxUtil.defaultInitialize(this);

	}

	public void setUser(XsysUser user) throws Exception {
		this.user = user;
		this.userNameField.setText(user.userName);
		this.passwordField.setText(user.password);
		// The expiration date travels as a yyyyMMdd string in both directions.
		this.expirationDateField.setYyyyMMdd(user.passwordExpirationDate);
		this.permissionIdsTextArea.setText(user.permissionIds);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {

		super.actionPerformed(ev);

		if (ev.getSource() == this.completionButton) {

			// This covers an editor opened without a user; the fields fill a new object instead.
			if (this.user == null) {
				this.user = new XsysUser();
			}

			this.user.userName = this.userNameField.getText();
			this.user.password = this.passwordField.getText();
			this.user.passwordExpirationDate = this.expirationDateField.getYyyyMMdd();
			this.user.permissionIds = this.permissionIdsTextArea.getText();

			// validate
			BcResult result = new BcResult();
			// userName is the only field checked. On an error a warning is shown, nothing is
			// saved, and the window stays open for correction.
			BcInputValidator.getInstance().notNullable(BcWords.getInstance().userName, this.user.userName, result.getErrorList());
			if (result.hasError()) {
				String message = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				FxOptionPane.showMessageDialog(this.stage, message, BcWords.getInstance().warning, JOptionPane.WARNING_MESSAGE);
				return;
			}

			// The stub's return value replaces the edited object, so listeners and close() see the
			// saved version.
			this.user = XsysUserStub.getInstance().putUser(this.user);

			// イベントを発火させる。
			this.eventHandlerList.fireEvent(new BcProgressEvent(this.user));
			
			// The event fires before closing, so handlers run while the dialog's stage is still
			// open.
			this.close();

		} else if (ev.getSource() == this.cancelButton) {

			this.close();
		}

	}

	// close
	// -------------------------------------
	public void close() throws Exception {

		// The registration keyed by class and the user's data id is removed, so a later show2 for
		// the same user opens a new editor.
		this.stage.close();
		// 開いたwindowをmanagerから削除する。
		BcInstanceManager.getInstance().remove(this.getClass(), this.user.getDataId());
	}

	// show
	// -------------------------------------
	public void show(Window ownerWindow) throws Exception {

		// A new stage is made on each show() call.
		this.stage = new FxStage();
		if (ownerWindow != null) {
			// Modalにする
			this.stage.initModality(Modality.WINDOW_MODAL);
			this.stage.initOwner(ownerWindow);
		}

		this.stage.setOnShown(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				try {
					XsysUserPane.this.userNameField.requestFocus();
				} catch (Exception ex) {
					XsysUserPane.this.handleException(ex);
				}
			}
		});

		this.stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				// Consuming stops the default hide, so the X button goes through close(), which
				// also unregisters the editor.
				ev.consume(); // xで閉じないようにする。
				try {
					XsysUserPane.this.close();
				} catch (Exception ex) {
					XsysUserPane.this.handleException(ex);
				}
			}
		});

		FxScene scene = new FxScene(this);
		this.stage.setScene(scene);

		// Starts at 920x640 and, unlike the desktop window, can be resized.
		this.stage.setWidth(920);
		this.stage.setHeight(640);
		this.stage.setResizable(true);
		
		String title = BcWords.getInstance().user;
		this.stage.setTitle(title);

		// Blocks until the window is hidden.
		this.stage.showAndWait();
	}

	/**
	 * 表示済みなら前面に出し、未表示なら新規に表示する。
	 *
	 * @throws Exception
	 */
	public static void show2(int userId, BcEventHandler eventHandler) throws Exception {

		// If an editor is registered under this id, it is brought to the front and no new one is
		// made.
		XsysUserPane userPane = (XsysUserPane) BcInstanceManager.getInstance().get(XsysUserPane.class, userId);
		if (userPane != null) {
			// 表示済
			userPane.stage.toFront();
			return;
		}

		// 新規
		userPane = new XsysUserPane();
		// The handler is attached only when a new editor is created; a reused editor keeps its
		// original handlers.
		userPane.eventHandlerList.addEventHandler(eventHandler);

		XsysUser user = null;
		// An id of 0 or less means a blank new user. Only existing users are registered, so
		// several new-user editors can be open at once.
		if (userId <= 0) {
			user = new XsysUser();
		} else {
			user = XsysUserStub.getInstance().getUser(userId);
			if (user == null) {
				// An unknown id throws before any window opens.
				throw new BcObjectNotFoundException();
			}
			BcInstanceManager.getInstance().put(user.getDataId(), userPane);
		}
		userPane.setUser(user);

		// A null owner gives an unowned, non-modal window; showAndWait still blocks the caller.
		userPane.show(null);
	}

}

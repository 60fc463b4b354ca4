/*
 * Dialog for creating or editing a user's name, password, password expiration date and permission
 * ids. show2 is the entry point. For an existing id it first looks for an open pane registered in
 * BcInstanceManager and raises it. Otherwise it loads the user through XsysUserStub, registers the
 * new pane under the user's data id and shows it, blocking. On completion the fields are copied
 * into the user and a user name is required. The user is then saved through the stub, a
 * BcProgressEvent with the saved user is sent to the handlers added in show2, and the dialog
 * closes. close() also removes the pane's registration.
 */
package jp.co.talrilia.module.xsys.fx;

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

/**
 * ユーザ設定パネル<br/>
 */
public class XsysUserPane extends FxDecoratePane {
	
	/** 中心パネル */
	FxFlowPane centerPane = new FxFlowPane(11);
	
	/** ユーザ名 */
	FxTextField userNameField = new FxTextField();
	
	/** パスワード */
	FxPasswordField passwordField = new FxPasswordField();
	
	/** 期限日 */
	FxDateField expirationDateField = new FxDateField();
	
	/** 権限ID */
	FxTextArea permissionIdsTextArea = new FxTextArea();
	
	/** ユーザ */
	XsysUser user;

	/** 完了ボタン */
	Button completionButton;

	/** 閉じるボタン */
	Button cancelButton;

	/** 画面 */
	Stage stage;

	/** イベントリスナ */
	BcEventHandlerList eventHandlerList = new BcEventHandlerList();
	
	/**
	 * コンストラクタ
	 */
	public XsysUserPane() throws Exception {

		// Builds the controls only. The values come later through setUser.
		initComponent();
	}

	/**
	 * コンポーネントの初期化
	 * @throws Exception 例外
	 */
	protected void initComponent() throws Exception {
	
		// Created through the inherited createButton. actionPerformed later tells them apart by
		// reference.
		completionButton = createButton(BcWords.getInstance().completion);
		cancelButton = createButton(BcWords.getInstance().close);
	
		// Preferred width of 40 columns, matching the password field.
		userNameField.setPrefColumnCount(40);
		FxNodeUnit nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().userName), userNameField);
		centerPane.addNodeUnit(nodeUnit);

		passwordField.setPrefColumnCount(40);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().password), passwordField);
		centerPane.addNodeUnit(nodeUnit);
		
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().passwordExpirationDate), expirationDateField);
		centerPane.addNodeUnit(nodeUnit);
		
		permissionIdsTextArea.setPrefColumnCount(80);
		permissionIdsTextArea.setPrefRowCount(2);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().permission), permissionIdsTextArea);
		centerPane.addNodeUnit(nodeUnit);

		setCenter(centerPane);
	
		FxUtil.defaultInitialize(this);
	}

	/**
	 * ユーザを設定する
	 * @param user ユーザ
	 * @throws Exception 例外
	 */
	public void setUser(XsysUser user) throws Exception {
		
		// The same object is kept, and completion writes the edited values back into it before
		// saving.
		this.user = user;

		userNameField.setText(user.userName);
		passwordField.setText(user.password);
		// The date is exchanged as a yyyyMMdd value.
		expirationDateField.setYyyyMMdd(user.passwordExpirationDate);
		permissionIdsTextArea.setText(user.permissionIds);
	}
	
	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		
		if (ev.getSource() == completionButton) {
			
			// A new object is created when no user was set.
			if (user == null) {
				user = new XsysUser();
			}

			user.userName = userNameField.getText();
			user.password = passwordField.getText();
			user.passwordExpirationDate = expirationDateField.getYyyyMMdd();
			user.permissionIds = permissionIdsTextArea.getText();

			BcResult result = new BcResult();
			// Only the user name is validated. A missing value adds an error to result's list.
			BcInputValidator.getInstance().notNullable(BcWords.getInstance().userName, user.userName, result.getErrorList());
		
			if (result.hasError()) {
				String message = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				// The dialog stays open. The field values already copied into user remain in it.
				FxOptionPane.showMessageDialog(stage, message, BcWords.getInstance().warning, 2);
				return;
			}
			
			// The object returned by putUser replaces the local one, so the event and close both
			// use the saved version.
			user = XsysUserStub.getInstance().putUser(user);
			// Handlers registered in show2 receive the saved user.
			eventHandlerList.fireEvent(new BcProgressEvent(user));
			
			close();
			
		} else if (ev.getSource() == cancelButton) {
			
			close();
		}
	}

	/**
	 * 画面を閉じる
	 * @throws Exception 例外
	 */
	public void close() throws Exception {
		// The registration for this class and the user's data id is removed, so a later show2 for
		// that user opens a fresh dialog.
		stage.close();
		
		BcInstanceManager.getInstance().remove(this.getClass(), user.getDataId());
	}
	
	/**
	 * 画面の表示
	 * @param ownerWindow オーナーウィンドウ
	 * @throws Exception 例外
	 */
	public void show(Window ownerWindow) throws Exception {

		stage = new FxStage();
		if (ownerWindow != null) {
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(ownerWindow);
		}

		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				try {
					userNameField.requestFocus();
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		});

		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// The default close is consumed, so close() both closes the stage and removes the
				// registration.
				ev.consume();
				try {
					close();
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		});

		FxScene scene = new FxScene(this);
		stage.setScene(scene);

		stage.setWidth(920);
		stage.setHeight(640);
		stage.setResizable(true);
		stage.setTitle(BcWords.getInstance().user);

		// Blocks the caller until the stage is closed.
		stage.showAndWait();

	}

	/**
	 * ユーザダイアログの表示
	 * @param profileId プロファイルID
	 * @param userId ユーザID
	 * @param eventHandler イベントハンドラ
	 * @throws Exception
	 */
	public static void show2(int profileId, int userId, BcEventHandler eventHandler) throws Exception {

		// If a dialog is already registered for this id, it is brought to the front instead of
		// opening a second one.
		XsysUserPane userPane = (XsysUserPane) BcInstanceManager.getInstance().get(XsysUserPane.class, userId);
		if (userPane != null) {
			userPane.stage.toFront();
			return;
		}
		
		userPane = new XsysUserPane();
		userPane.eventHandlerList.addEventHandler(eventHandler);
		
		XsysUser user = null;
		// Zero or a negative id means a new blank user. Such panes are not registered in the
		// manager.
		if (userId <= 0) {
		
			// 新規
			user = new XsysUser();
			
		} else {
		
			// 変更
			user = XsysUserStub.getInstance().getUser(userId);
			if (user == null) {
				// An unknown id throws BcObjectNotFoundException before any window is created or
				// shown.
				throw new BcObjectNotFoundException();
			}
			
			BcInstanceManager.getInstance().put(user.getDataId(), userPane);
		}
		
		userPane.setUser(user);
		
		// With no owner the dialog is not window-modal, but show still blocks until it closes.
		userPane.show(null);
	}
}

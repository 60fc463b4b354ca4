/*
 * Form for one profile, used to add, edit and copy. show or show2 fills the fields through
 * setProfile, opens a stage, blocks in showAndWait until it closes, then returns the result field.
 * Completion writes the fields back into the same profile, checks that name, driver class and URL
 * are filled, and only then calls XdtsProfileStub.putProfile and closes. A failed check shows a
 * warning and keeps the form open, while cancel or closing the window leaves result null. The
 * browse button fills the jar path from a file chooser.
 */
package jp.co.talrilia.module.xdts.fx;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Window;

import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxComboBox;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxPasswordField;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlWords;

/**
 * データソースのプロファイルの入力画面 (追加、編集、複製)。ドライバークラス、ドライバーのjar (任意)、JDBC URL、
 * ユーザ、パスワード、接続プロパティ (1行に key=value)、グループ、名前、メモを受け取り、完了で
 * XdtsProfileStub.putProfile に渡す。サーバーが一度接続して確かめ (製品もここで決まる) てから保存するので、
 * 接続できないときはそのエラーを表示して画面に留まり、何も保存しない。
 */
public class XdtsProfileWizard extends FxDecoratePane {

	FxFlowPane centerPane = new FxFlowPane(14);

	FxTextField groupField = new FxTextField();
	FxTextField nameField = new FxTextField();
	/** ドライバークラス。一覧は対応製品のドライバー、他のクラス名も書ける */
	FxComboBox<String> driverComboBox = new FxComboBox<>();
	FxTextField driverFilePathField = new FxTextField();
	/**
	 * Built with actionEventHandler so its clicks arrive in actionPerformed.
	 */
	Button driverFileButton = FxUtil.createBrowsButton(actionEventHandler);
	FxTextField urlField = new FxTextField();
	FxTextField userField = new FxTextField();
	FxPasswordField passwordField = new FxPasswordField();
	FxTextArea parametersTextArea = new FxTextArea();
	FxTextArea noteTextArea = new FxTextArea();

	Button completionButton;
	Button cancelButton;

	FxStage stage;
	/** 入力中のプロファイル */
	XdtsProfile profile;
	/** 保存したプロファイル (キャンセルなら null) */
	XdtsProfile result;

	public XdtsProfileWizard() throws Exception {
		initComponent();
	}

	protected void initComponent() throws Exception {
		completionButton = createButton(BcWords.getInstance().completion);
		cancelButton = FxUtil.createCancelButton();
		addButton(cancelButton);

		groupField.setPrefColumnCount(30);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().group), groupField));

		nameField.setPrefColumnCount(30);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(XdtsWords.getInstance().dataSourceName.toPlain()), nameField));

		// Every driver class name of every product is listed, building a SQL context per product
		// to ask for them; a product with several drivers adds each one.
		for (SqlConstants.DatabaseProduct product : SqlConstants.DatabaseProduct.values()) {
			for (String driverClassName : product.createSqlContext().getDriverClassNames()) {
				driverComboBox.getItems().add(driverClassName);
			}
		}
		// Editable so a driver missing from the list can be typed in.
		driverComboBox.setEditable(true);
		driverComboBox.columnCount.set(50);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(SqlWords.getInstance().driverClass), driverComboBox));

		driverFilePathField.setPrefColumnCount(40);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(SqlWords.getInstance().driverFile), driverFilePathField, driverFileButton));

		urlField.setPrefColumnCount(44);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().url), urlField));

		userField.setPrefColumnCount(30);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().user), userField));

		passwordField.setPrefColumnCount(30);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().password), passwordField));

		parametersTextArea.setPrefColumnCount(40);
		parametersTextArea.setPrefRowCount(4);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().parameter), parametersTextArea));

		noteTextArea.setPrefColumnCount(40);
		noteTextArea.setPrefRowCount(3);
		centerPane.addNodeUnit(new FxNodeUnit(new FxLabel(BcWords.getInstance().note), noteTextArea));

		setCenter(centerPane);
		FxUtil.defaultInitialize(this);
	}

	/**
	 * 新しいプロファイルを入力する (追加)。閉じるまで待つ。FXスレッドで呼ぶ。
	 * @return 保存したプロファイル。キャンセルなら null
	 */
	public XdtsProfile show(XdtsProfile profile, Window ownerWindow) throws Exception {
		// The action word only changes the window title.
		return show(profile, ownerWindow, BcWords.getInstance().add);
	}

	/**
	 * 値の入ったプロファイルを直す (編集、複製)。閉じるまで待つ。FXスレッドで呼ぶ。
	 * @return 保存したプロファイル。キャンセルなら null
	 */
	public XdtsProfile show2(XdtsProfile profile, Window ownerWindow) throws Exception {
		// Same as show except the title says edit.
		return show(profile, ownerWindow, BcWords.getInstance().edit);
	}

	private XdtsProfile show(XdtsProfile profile, Window ownerWindow, String action) throws Exception {
		setProfile(profile);

		// A new stage is made on every call.
		stage = new FxStage();
		if (ownerWindow != null) {
			// Modal to the owner only when one is given; without an owner the form is an ordinary
			// window, though showAndWait still blocks the caller.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(ownerWindow);
		}
		stage.setScene(new FxScene(this));
		stage.setTitle(SqlWords.getInstance().dataSource + " - " + action);
		stage.getIcons().add(FxImageHelper.getImage("db_64x64.png"));
		stage.setWidth(820);
		stage.setHeight(480);
		stage.setResizable(true);
		// Focus moves to the name field once the window is visible.
		stage.setOnShown(ev -> nameField.requestFocus());
		stage.showAndWait();
		// Non-null only when complete has saved.
		return result;
	}

	/** プロファイルの値を画面に入れる */
	void setProfile(XdtsProfile profile) {
		this.profile = profile;
		groupField.setText(profile.group);
		nameField.setText(profile.name);
		driverComboBox.setValue(profile.driver);
		driverFilePathField.setText(profile.driverFilePath);
		urlField.setText(profile.url);
		userField.setText(profile.user);
		passwordField.setText(profile.password);
		parametersTextArea.setText(profile.parameters);
		noteTextArea.setText(profile.note);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == completionButton) {
			complete();
		} else if (ev.getSource() == cancelButton) {
			stage.close();
		} else if (ev.getSource() == driverFileButton) {
			FileChooser fileChooser = new FileChooser();
			fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("JAR", "*.jar"));
			FxUtil.initFileChooser(fileChooser, driverFilePathField.getText());
			File file = fileChooser.showOpenDialog(stage);
			// null means the chooser was cancelled; the old path stays.
			if (file != null) {
				driverFilePathField.setText(file.getPath());
			}
		}
	}

	/**
	 * 画面の値をプロファイルに入れ、名前・ドライバークラス・URLがあれば保存して閉じる。
	 * 保存 (接続の確認) の例外はそのまま投げ、画面の例外処理がエラーを表示する。
	 */
	void complete() throws Exception {
		// Group, name, user, password, parameters and note are stored as typed; only driver, jar
		// path and URL go through trim.
		profile.group = groupField.getText();
		profile.name = nameField.getText();
		// 編集欄に書いただけの値も拾う
		profile.driver = trim(driverComboBox.getEditor().getText());
		profile.driverFilePath = trim(driverFilePathField.getText());
		profile.url = trim(urlField.getText());
		profile.user = userField.getText();
		profile.password = passwordField.getText();
		profile.parameters = parametersTextArea.getText();
		profile.note = noteTextArea.getText();

		BcResult validation = new BcResult();
		BcInputValidator validator = BcInputValidator.getInstance();
		// Blank driver and URL have already become null through trim, so these checks also catch
		// whitespace-only input in those two fields.
		validator.notNullable(XdtsWords.getInstance().dataSourceName.toPlain(), profile.name, validation.getErrorList());
		validator.notNullable(SqlWords.getInstance().driverClass, profile.driver, validation.getErrorList());
		validator.notNullable(BcWords.getInstance().url, profile.url, validation.getErrorList());
		if (validation.hasError()) {
			String message = BcMessageCreator.getInstance().createMessage(validation.getErrorList());
			FxOptionPane.showMessageDialog(stage, message, BcWords.getInstance().warning, 2);
			return;
		}

		// If putProfile throws, stage.close is skipped and result keeps its previous value.
		result = XdtsProfileStub.getInstance().putProfile(profile);
		stage.close();
	}

	/** 前後の空白を除く。空なら null */
	private static String trim(String text) {
		// For example, " abc " becomes "abc", and "   " or null becomes null.
		return text == null || text.isBlank() ? null : text.trim();
	}
}

/*
 * Edits one file handling config in its own window. show(entityId) loads the config through
 * XfilFileHandleConfigStub, or makes a new one, then hands it to setData. setData fills the header
 * pane and parses the JSON in value into the handler list pane. The add button asks
 * XfilFilerHandlerSelectionPane for a handler definition and appends a new config built from it.
 * The completion button copies the header back, writes the handler list into value as JSON,
 * validates, saves through the stub and closes. fileHandleConfig and stage are set by show(), so
 * completion and close() need show() to have run first.
 */
package jp.co.talrilia.module.xfil.fx;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilFileHandlerConfigUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.stub.XfilFileHandleConfigStub;
import jp.co.talrilia.module.xsys.validation.XsysValidator;

/**
 * ファイルハンドリング設定画面
 *
 */
public class XfilFileHandlerConfigPane extends FxDecoratePane {

	/** ボーダーペイン */
	FxBorderPane borderPane = new FxBorderPane();
	/** ヘッダーペイン */
	XfilFileHandleConfigHeaderPane headerPane = new XfilFileHandleConfigHeaderPane();

	/** 追加ボタン */
	FxButton addButton = FxUtil.createAddButton();

	/** ファイルハンドラペイン */
	XfilFilerHandlerPane2 fileHandlerPane = new XfilFilerHandlerPane2();

	/** 完了ボタン */
	FxButton completionButton = FxUtil.createCompletionButton();
	/** キャンセルボタン */
	FxButton cancelButton = FxUtil.createCancelButton();

	/** タブペイン */
	FxTabPane tabPane = new FxTabPane();

	/** ファイルハンドル設定 */
	XfilFileHandleConfig fileHandleConfig;
	/** ステージ */
	Stage stage;
	/** 幅 */
	public static int width = 1080;

	/** ファイルハンドラ選択画面 */
	XfilFilerHandlerSelectionPane filerHandlerSelectionPane;

	/**
	 * コンストラクタ
	 * @throws Exception
	 */
	public XfilFileHandlerConfigPane() throws Exception {
		// One shared actionEventHandler serves the add, completion and cancel buttons;
		// actionPerformed tells them apart by event source.
		addButton.setOnAction(actionEventHandler);
		borderPane.setCenter(headerPane);
		borderPane.setBottom(addButton);
		setTop(borderPane);

		setCenter(fileHandlerPane);
		underLineEnabled();

		completionButton.setOnAction(actionEventHandler);
		getControlPane().addControl(completionButton);
		cancelButton.setOnAction(actionEventHandler);
		getControlPane().addControl(cancelButton);

		// Called last, once the top, center and control buttons are all in place.
		FxUtil.defaultInitialize(this);
	}

	/**
	 * データを設定
	 * @param fileHandleConfig ファイルハンドル設定
	 */
	protected void setData(XfilFileHandleConfig fileHandleConfig) throws Exception {
		this.fileHandleConfig = fileHandleConfig;
		headerPane.setData(fileHandleConfig);

		List<XfilAbstrractConfig> fileHandlerConfigList = null;
		// An empty value gives an empty list, so the handler pane starts blank instead of parsing
		// nothing.
		if (BcStringUtil.isEmpty(fileHandleConfig.value)) {
			fileHandlerConfigList = new ArrayList<>();
		} else {
			// value holds the v001 JSON form, the same list that the completion button writes with
			// Jackson.
			fileHandlerConfigList = XfilFileHandlerConfigUtil.parseJson_v001(fileHandleConfig.value);
		}
		fileHandlerPane.setData(fileHandlerConfigList);
	}

	/**
	 * データを格納
	 * @param fileHandleConfig ファイルハンドル設定
	 */
	protected void storeData(XfilFileHandleConfig fileHandleConfig) throws Exception {
		// Only the header fields are copied here; the handler list goes into value separately in
		// actionPerformed.
		headerPane.storeData(fileHandleConfig);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == addButton) {
			// The selection pane is built on the first add and reused; its show() clears the
			// previous choice each time.
			if (filerHandlerSelectionPane == null) {
				filerHandlerSelectionPane = new XfilFilerHandlerSelectionPane();
			}
			XfilConstants.FileHandlerDef fileHandlerDef = filerHandlerSelectionPane.show(this);
			// A null result means no handler was picked, so nothing is added.
			if (fileHandlerDef != null) {
				XfilAbstrractConfig fileHandlingConfig = XfilFileHandlerConfigUtil.createFileHandlerConfig(fileHandlerDef);
				fileHandlerPane.addData(fileHandlingConfig);
			}
		} else if (ev.getSource() == completionButton) {
			// The header fields are stored before value is overwritten with the serialized list,
			// so the validator sees both together.
			storeData(fileHandleConfig);
			List<XfilAbstrractConfig> configList = fileHandlerPane.getData();

			ObjectMapper objectMapper = JacksonUtil.getObjectMapper();
			String jsonStr = objectMapper.writeValueAsString(configList);
			fileHandleConfig.value = jsonStr;

			XsysValidator validator = XsysValidator.getInstance();
			BcResult result = validator.validateForGui(fileHandleConfig);
			// When validation fails, a warning dialog shows and the window stays open for
			// correction; value in the in-memory config already holds the new JSON.
			if (result.hasError()) {
				String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				// 2 = 警告メッセージ
				FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning, 2);
				return;
			}

			// The config is saved only after validation passes.
			XfilFileHandleConfigStub.getInstance().put(fileHandleConfig);
			close();
		} else if (ev.getSource() == cancelButton) {
			close();
		}
	}

	/**
	 * 閉じる
	 */
	public void close() {
		// stage exists only after show(), so close() relies on show() having run.
		stage.close();
		// Removes this window's registration from XfilFxHelper, keyed by this class and the config
		// id.
		XfilFxHelper.getInstance().remove(this.getClass(), fileHandleConfig.id);
	}

	/**
	 * 表示
	 * @param entityId エンティティID
	 * @throws Exception
	 */
	public void show(long entityId) throws Exception {
		XfilFileHandleConfig fileHandleConfig = null;
		// An id of 0 or less means a new config: show(0) builds a fresh XfilFileHandleConfig
		// instead of looking one up.
		if (entityId > 0) {
			fileHandleConfig = (XfilFileHandleConfig)XfilFileHandleConfigStub.getInstance().get(entityId);
		} else {
			fileHandleConfig = new XfilFileHandleConfig();
		}
		this.setData(fileHandleConfig);

		stage = new FxStage();
		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
			}
		});
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// The close request is consumed so JavaFX does not close the window by itself;
				// close() closes the stage and also clears the helper entry.
				ev.consume();
				try {
					close();
				} catch (Exception ex) {
					handleException(ex, XfilFileHandlerConfigPane.this);
				}
			}
		});
		FxScene scene = new FxScene(this);
		stage.setScene(scene);
		// The fixed width is the shared static width plus 80, so 1080 gives 1160.
		FxUtil.setFixedWidth(stage, width + 80);
		stage.setHeight(860);
		stage.setResizable(true);
		// The title carries the id that was passed in, so a new config shows "ID=0" or the
		// negative value given.
		stage.setTitle(XfilWords.getInstance().fileHandlerConfig + " ID=" + entityId);
		FxImageHelper.setStageIcon(stage);
		stage.show();
	}
}

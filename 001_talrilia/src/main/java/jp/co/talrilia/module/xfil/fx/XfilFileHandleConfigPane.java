/*
 * Edits one file-handle config record in its own window. show loads the record by id, or makes a
 * new one when the id is not positive. setData fills the header pane and parses the record's JSON
 * value into handler configs for the list pane. The add button appends a config of the kind chosen
 * in a selection dialog. The completion button writes the header back, serializes the list into
 * value, validates, and on success saves through the stub and closes. close needs show to have run
 * first, because it uses the stage and the loaded record.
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
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.stub.XfilFileHandleConfigStub;
import jp.co.talrilia.module.xsys.validation.XsysValidator;

public class XfilFileHandleConfigPane extends FxDecoratePane {

	// コンポーネント
	FxBorderPane borderPane = new FxBorderPane();
	XfilFileHandleConfigHeaderPane headerPane = new XfilFileHandleConfigHeaderPane();
	FxButton addButton = FxUtil.createAddButton();
	XfilFilerHandlerPane2 filerHandlerPane = new XfilFilerHandlerPane2();
	FxButton completionButton = FxUtil.createCompletionButton(); // 登録
	FxButton cancelButton = FxUtil.createCancelButton(); // 終了
	FxTabPane tabPane = new FxTabPane();

	XfilFileHandleConfig fileHandleConfig;

	Stage stage;

	/**
	 * Shared with the handler list pane, which sizes its titled panes and flow pane to this width;
	 * the stage here is fixed at width + 80, so 1100 by default.
	 */
	public static	int width = 1020;

	/**
	 * Created on the first add click and reused for every later one.
	 */
	XfilFilerHandlerSelectionPane filerHandlerSelectionPane;

	public XfilFileHandleConfigPane() throws Exception {

		addButton.setOnAction(actionEventHandler);
		borderPane.setCenter(headerPane);
		borderPane.setBottom(addButton);

		setTop(borderPane);
		setCenter(filerHandlerPane);


		// Contents Pane
		// ---------------------------------------------------------------------------
		underLineEnabled();

		completionButton.setOnAction(actionEventHandler);
		getControlPane().addControl(completionButton);
		cancelButton.setOnAction(actionEventHandler);
		getControlPane().addControl(cancelButton);

		FxUtil.defaultInitialize(this);
	}

	protected void setData(XfilFileHandleConfig fileHandleConfig) throws Exception {
		this.fileHandleConfig = fileHandleConfig;
		headerPane.setData(fileHandleConfig);

		List<XfilAbstrractConfig> configList = null;
		// A record with an empty value, such as a new one, gets an empty list instead of being
		// parsed.
		if (BcStringUtil.isEmpty(fileHandleConfig.value)) {
			configList = new ArrayList<>();
		} else {
			configList = XfilUtil.parceJsonStr(fileHandleConfig.value);
		}
		filerHandlerPane.setData(configList);
	}

	protected void storeData(XfilFileHandleConfig fileHandleConfig) throws Exception {
		headerPane.storeData(fileHandleConfig);
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == addButton) {
			if (filerHandlerSelectionPane == null) {
				filerHandlerSelectionPane = new XfilFilerHandlerSelectionPane();
			}
			// A null result means no handler was chosen, so nothing is added.
			XfilConstants.FileHandlerDef fileHandlerDef = filerHandlerSelectionPane.show(this);
			if (fileHandlerDef != null) {
				XfilAbstrractConfig config = XfilUtil.createConfig(fileHandlerDef);

				filerHandlerPane.addData(config);
			}
		} else if (ev.getSource() == completionButton) {

			// Header fields are copied back before the handler list is serialized, so the
			// validator sees both parts of the edit.
			storeData(fileHandleConfig);

			List<XfilAbstrractConfig> configList = filerHandlerPane.getData();
			ObjectMapper objectMapper = JacksonUtil.getObjectMapper();
			// The whole list, in display order, replaces value; this happens before validation, so
			// the in-memory record keeps the edit even when validation fails.
			String jsonStr = objectMapper.writeValueAsString(configList);
			fileHandleConfig.value = jsonStr;

			XsysValidator validator = XsysValidator.getInstance();
			BcResult result = validator.validateForGui(fileHandleConfig);
			// On errors the window stays open with the edited record, so the user can correct it
			// and press completion again.
			if(result.hasError()) {
				String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning, 2);
				return;
			}

			XfilFileHandleConfigStub.getInstance().put(fileHandleConfig);

			close();
		}
		else if (ev.getSource() == cancelButton) {
			close();
		}
	}

	public void close() {
		stage.close();
		// Deregisters this pane from the helper under its class and the record id; both stage and
		// fileHandleConfig are set by show.
		XfilFxHelper.getInstance().remove(XfilFileHandleConfigPane.this.getClass(), fileHandleConfig.id);
	}

	public void show(long entityId) throws Exception {

		XfilFileHandleConfig fileHandleConfig = null;
		// Ids of zero or less mean a new, empty record rather than a lookup.
		if (entityId > 0) {
			fileHandleConfig = (XfilFileHandleConfig) XfilFileHandleConfigStub.getInstance().get(entityId);
		} else {
			fileHandleConfig = new XfilFileHandleConfig();
		}

		setData(fileHandleConfig);

		stage = new FxStage();
		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
			}
		});
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// Consuming the request keeps the window from closing on its own, so the window's
				// close box goes through the same close path as the cancel button, including
				// deregistration.
				ev.consume();
				try {
					close();
				} catch (Exception ex) {
					handleException(ex, XfilFileHandleConfigPane.this);
				}
			}
		});
		FxScene scene = new FxScene(this);
		stage.setScene(scene);

		FxUtil.setFixedWidth(stage, width+80);
		stage.setHeight(860);
		stage.setResizable(true);
		// The title shows the requested id, for example ID=0 for a new record.
		stage.setTitle(XfilWords.getInstance().fileHandleConfig + " ID=" + entityId);
		FxImageHelper.setStageIcon(stage);
		stage.show();

	}

}

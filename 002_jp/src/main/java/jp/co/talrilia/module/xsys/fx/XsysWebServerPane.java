/*
 * Window for starting and stopping the web server. The constructor decides which setting classes
 * apply, setupTab creates each one reflectively and lets it add its own tab, and setData loads the
 * site context's stored JSON settings into all of them. Start validates every setting, merges
 * their values into one map, saves it as JSON back into the site context and sends a start request
 * through a processing pane. That pane's success callback enables stop and opens the returned URL.
 * Stop calls the HTTP server stub directly, and the buttons' disabled states track which action is
 * currently allowed.
 */
package jp.co.talrilia.module.xsys.fx;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.fx.XdtsWebServerSetting;
import jp.co.talrilia.module.xdts.stub.XdtsHttpServerStub;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.module.xsys.common.XsysWords;
import jp.co.talrilia.module.xsys.rmo.XsysWebServerRMO;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf4.fx.HfxProcessingPane;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;
import jp.co.talrilia.module.xsys.fx.XsysWebBrowserPane;
import jp.co.talrilia.web.server.WbsSiteContext;

public class XsysWebServerPane extends XsysStagePane {

	FxDecoratePane decoratePane = new FxDecoratePane();

	FxBorderPane borderPane = new FxBorderPane();
	FxTabPane tabPane = new FxTabPane();
	FxButton startButton = FxUtil.createStartButton();
	FxButton stopButton = FxUtil.createStopButton();
	FxButton closeButton = FxUtil.createCloseButton();

	/**
	 * Fully qualified names of the setting classes, in tab order; each must implement
	 * XsysWebServerSetting and be creatable by BcReflectUtil.
	 */
	List<String> classNmaeList = new ArrayList<>();
	List<XsysWebServerSetting> webServerSettingList = new ArrayList<>();

	WbsSiteContext siteContext;

	public XsysWebServerPane() throws Exception {
		this.initComponant();

		this.classNmaeList.add(XsysWebConfigPane.class.getName());
		AfbApplication application = AfbApplication.getInstance();
		String appType = application.properties.getProperty("type");
		// The extra settings tab is added only when the application's type property matches the
		// DatabaseClient app type.
		if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
			this.classNmaeList.add(XdtsWebServerSetting.class.getName());
		}

		// Tabs must exist before setData runs, since setData only reaches settings already in
		// webServerSettingList.
		this.setupTab();

		// This local shadows the field; setData stores it into the field for later use by the
		// start action.
		WbsSiteContext siteContext = XdtsHttpServerStub.getInstance().getSiteContext();
		this.setData(siteContext);
	}

	protected void initComponant() throws Exception {

		this.tabPane.setSide(Side.TOP);
		this.borderPane.setCenter(this.tabPane);

		this.startButton.setOnAction(actionEventHandler);
		this.stopButton.setOnAction(actionEventHandler);

		FlowPane flowPane2 = new FlowPane();
		flowPane2.setOrientation(Orientation.HORIZONTAL);
		flowPane2.setAlignment(Pos.CENTER);
		flowPane2.setHgap(8);
		flowPane2.getChildren().addAll(this.startButton, this.stopButton);
		flowPane2.setPrefHeight(40);

		this.borderPane.setBottom(flowPane2);

		this.decoratePane.setCenter(this.borderPane);
		this.decoratePane.underLineEnabled();
		this.closeButton.setOnAction(actionEventHandler);
		this.decoratePane.getControlPane().addControl(this.closeButton);

		// Stop starts disabled and is enabled only after a start request reports success.
		this.stopButton.setDisable(true);

		this.setParent(this.decoratePane);
		FxUtil.defaultInitialize(this.decoratePane);
	}

	private void setupTab() throws Exception {
		for (String classNmae : this.classNmaeList) {
			XsysWebServerSetting webServerSetting = (XsysWebServerSetting) BcReflectUtil.createInstance(classNmae);
			this.webServerSettingList.add(webServerSetting);
			webServerSetting.setTab(this.tabPane);
		}

		// Runs again because the earlier call in initComponant happened before any tab was added.
		FxUtil.defaultInitialize(this.decoratePane);
	}

	protected void setData(WbsSiteContext siteContext) throws Exception {
		this.siteContext = siteContext;
		// The webServer property holds one JSON object; every setting receives the same parsed map
		// and reads its own keys.
		String jsonStr = siteContext.propertyMap.get(XdtsConstants.Property.webServer.name());
		@SuppressWarnings("unchecked")
		Map<String, String> map = JacksonUtil.getObjectMapper().readValue(jsonStr, Map.class);

		for (XsysWebServerSetting webServerSetting : this.webServerSettingList) {
			webServerSetting.setData(map);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == this.startButton) {
			BcResult result = new BcResult();
			// All settings are validated before anything is stored, and their errors are combined
			// so one warning lists them all.
			for (XsysWebServerSetting webServerSetting : this.webServerSettingList) {
				result.addResult(webServerSetting.validate());
			}

			if (result.hasError()) {
				String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				FxOptionPane.showMessageDialog(this.decoratePane, msg, BcWords.getInstance().warning,
						2);
				return;
			}

			Map<String, String> map = new HashMap<>();
			// Every setting writes into the same map, so a key written by a later tab replaces the
			// same key from an earlier tab.
			for (XsysWebServerSetting httpServerSub : this.webServerSettingList) {
				httpServerSub.storeData(map);
			}

			String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(map);
			this.siteContext.propertyMap.put(XdtsConstants.Property.webServer.name(), jsonStr);

			// Start is disabled before the request is sent, and it is re-enabled only if the
			// server reports an error or the callback fails.
			this.startButton.setDisable(true);
			RmiRequest rmiReq = new RmiRequest();
			rmiReq.setClassName(XsysWebServerRMO.class.getName());
			rmiReq.setMethodName(XsysWebServerRMO.Method.start.name());
			rmiReq.addData(this.siteContext);

			HfxProcessingPane processingPane = new InnerProcessingPane();
			processingPane.setRequest(rmiReq);
			processingPane.successfullyMessageEnable = false;
			processingPane.show(XsysWords.getInstance().WEB_Server + " starting...", this.getStage());

		} else if (ev.getSource() == this.stopButton) {
			// The stop call runs on this thread; on failure stop is re-enabled so the user can
			// retry, and start stays disabled.
			this.stopButton.setDisable(true);
			try {
				XdtsHttpServerStub.getInstance().stop();
				this.startButton.setDisable(false);
			} catch (Exception ex) {
				this.stopButton.setDisable(false);
				BcLogUtil.error(ex);
				FxOptionPane.showMessageDialog(this.decoratePane, String.valueOf(ex), BcWords.getInstance().error, 0);
			}
		} else if (ev.getSource() == this.closeButton) {
			this.close();
		}
	}

	@Override
	protected Stage createStage() throws Exception {
		Stage stage = super.createStage();
		stage.setWidth(960);
		stage.setHeight(540);
		stage.setResizable(false);
		// Inherited icons are cleared so the window shows only the web icon.
		stage.getIcons().clear();
		stage.getIcons().add(FxImageHelper.getImage("web_64x64.png"));
		return stage;
	}

	@Override
	public void close() throws Exception {

		// Closing only hides the stage; the server is not stopped here.
		this.getStage().hide();
	}

	class InnerProcessingPane extends HfxProcessingPane {
		public InnerProcessingPane() throws Exception {
		}

		@Override
		protected void successed() {
			super.successed();

			this.getLogger().error("successed:");
			try {
				// Response handling and dialogs run on the FX application thread via runLater.
				FxPlatform.runLater(new Runnable() {
					@Override
					public void run() {
						try {
							RmiRespons rmiRes = InnerProcessingPane.this.getResponse();
							// The response data is a BcResult; on success its user object carries
							// the URL to open.
							BcResult result3 = (BcResult) rmiRes.getData();

							if (result3.hasError()) {
								String msg = BcMessageCreator.getInstance().createMessage(result3.getErrorList());
								FxOptionPane.showMessageDialog(XsysWebServerPane.this.decoratePane, msg,
										BcWords.getInstance().error,
										0);
								XsysWebServerPane.this.startButton.setDisable(false);

							} else {
								XsysWebServerPane.this.stopButton.setDisable(false);
								String url = (String) result3.getUserObject();

								InnerProcessingPane.this.getLogger().info("url=" + url);
								try {
									Desktop.getDesktop().browse(new URI(url));
								} catch (Exception ex2) {
									// Fall back to the built-in browser when the desktop browser is unavailable
									InnerProcessingPane.this.getLogger().error(ex2);

									XsysWebBrowserPane webBrowserPane = new XsysWebBrowserPane();
									webBrowserPane.webPane.webView.getEngine().load(url);
									webBrowserPane.show(null, url);
								}

							}

						} catch (Exception ex) {
							InnerProcessingPane.this.getLogger().error(ex);
							// If handling fails before stop was enabled, start is re-enabled so
							// both buttons are not left disabled.
							if (XsysWebServerPane.this.stopButton.isDisabled()) {
								XsysWebServerPane.this.startButton.setDisable(false);
							}
						}
					}
				});
			} catch (Exception ex) {
				this.getLogger().error(ex);
			}
		}
	}
}

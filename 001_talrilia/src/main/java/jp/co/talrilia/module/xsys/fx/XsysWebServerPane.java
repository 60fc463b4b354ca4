/*
 * Builds a fixed-size window for editing the web server settings, with one tab per settings
 * object, and lets the user start, stop or close. The constructor collects the settings class
 * names, creates each one by reflection in setupTab and then fills all of them from the JSON
 * stored under the webServer property of the stub's site context. Start validates every setting,
 * merges their values into one map and writes it back as JSON into the shared siteContext. It then
 * sends that context to XsysWebServerRMO.start through a processing pane, whose inner subclass
 * re-enables buttons on the FX thread from the returned BcResult. Stop goes through
 * XdtsHttpServerStub directly, not through the remote stop method.
 */
package jp.co.talrilia.module.xsys.fx;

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
import jp.co.talrilia.web.server.WbsSiteContext;

public class XsysWebServerPane extends XsysStagePane {

  FxBorderPane borderPane = new FxBorderPane();

  FxTabPane tabPane = new FxTabPane();

  FxButton startButton = FxUtil.createStartButton();

  FxButton stopButton = FxUtil.createStopButton();

  FxButton closeButton = FxUtil.createCloseButton();

  /**
   * Assigned only by setData; start mutates it and sends it to the server, so start needs setData
   * to have run first.
   */
  WbsSiteContext siteContext;

  /**
   * Fully qualified names of XsysWebServerSetting implementations, created by setupTab in list
   * order.
   */
  List<String> classNmaeList = new ArrayList<String>();

  /**
   * Settings created from classNmaeList, in the same order. setData, validate and storeData all
   * iterate over this list.
   */
  List<XsysWebServerSetting> httpServerSubList = new ArrayList<XsysWebServerSetting>();

  public XsysWebServerPane() throws Exception {
    super();
    initComponant();

    // Every app type gets the XsysWebConfigPane tab; only DatabaseClient also gets the
    // XdtsWebServerSetting tab.
    classNmaeList.add(XsysWebConfigPane.class.getName());

    AfbApplication application = AfbApplication.getInstance();
    String appType = application.properties.getProperty("type");
    if (XsysConstants.AppType.DatabaseClient.appType.equals(appType)) {
      classNmaeList.add(XdtsWebServerSetting.class.getName());
    }

    setupTab();

    // 初期値を入れる（localhostとか）
    WbsSiteContext siteContext = XdtsHttpServerStub.getInstance().getSiteContext();
    // Must follow setupTab, because setData only reaches the settings already in
    // httpServerSubList.
    setData(siteContext);
  }

  protected void initComponant() throws Exception {
    tabPane.setSide(Side.TOP);
    borderPane.setCenter(tabPane);

    startButton.setOnAction(actionEventHandler);
    stopButton.setOnAction(actionEventHandler);
    FlowPane flowPane = new FlowPane();
    flowPane.setOrientation(Orientation.HORIZONTAL);
    flowPane.setAlignment(Pos.CENTER);
    flowPane.setHgap(8);
    flowPane.getChildren().addAll(startButton, stopButton);
    flowPane.setPrefHeight(40);
    borderPane.setBottom(flowPane);

    setCenter(borderPane);

    underLineEnabled();
    closeButton.setOnAction(actionEventHandler);
    getControlPane().addControl(closeButton);

    // No server has been started from this pane yet, so only start is enabled at first.
    stopButton.setDisable(true);
    FxUtil.defaultInitialize(this);
  }

  /**
   * Each class must implement XsysWebServerSetting, or the cast throws ClassCastException; each
   * new instance is handed the shared tabPane.
   */
  private void setupTab() throws Exception {
    for (String classNmae : classNmaeList) {
      XsysWebServerSetting webServerSetting = (XsysWebServerSetting)BcReflectUtil
          .createInstance(classNmae);
      httpServerSubList.add(webServerSetting);
      webServerSetting.setTab(tabPane);
    }
    FxUtil.defaultInitialize(this);
  }

  /**
   * プロパティからデータをセットする。
   * 
   * @param siteContext
   * @throws Exception
   */
  @SuppressWarnings("unchecked")
  protected void setData(WbsSiteContext siteContext) throws Exception {
    // Every setting receives the same parsed map and picks out its own keys.
    this.siteContext = siteContext;
    String jsonStr = siteContext.propertyMap.get(XdtsConstants.Property.webServer.name());
    Map<String, String> map = (Map<String, String>)JacksonUtil.getObjectMapper().readValue(jsonStr,
        Map.class);

    for (XsysWebServerSetting webServerSetting : httpServerSubList) {
      webServerSetting.setData(map);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev) throws Exception {
    super.actionPerformed(ev);
    if (ev.getSource() == startButton) {
      // 値が妥当かチェックとって
      BcResult result = new BcResult();
      for (XsysWebServerSetting webServerSetting : httpServerSubList) {
        result.addResult(webServerSetting.validate());
      }

      // 妥当でなければメッセージを出して
      if (result.hasError()) {
        String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
        FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning, 2);
        return;
      }

      // 設定値をWbsSiteContextに格納する
      Map<String, String> map = new HashMap<String, String>();
      for (XsysWebServerSetting httpServerSub : httpServerSubList) {
        httpServerSub.storeData(map);
      }
      String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(map);

      // 格納
      siteContext.propertyMap.put(XdtsConstants.Property.webServer.name(), jsonStr);
      // Disabled before the asynchronous request so it cannot be sent twice; InnerProcessingPane
      // enables it again only if the server reports errors.
      startButton.setDisable(true);

      // サーバー起動
      RmiRequest rmiReq = new RmiRequest();
      rmiReq.setClassName(XsysWebServerRMO.class.getName());
      rmiReq.setMethodName(XsysWebServerRMO.Method.start.name());
      // The whole siteContext is the request data that the server method reads back with
      // getRequest().getData().
      rmiReq.addData(siteContext);
      HfxProcessingPane processingPane = new InnerProcessingPane();
      processingPane.setRequest(rmiReq);
      // The generic success message is turned off because InnerProcessingPane decides the outcome
      // from the returned BcResult.
      processingPane.successfullyMessageEnable = false;
      processingPane.show(XsysWords.getInstance().WEB_Server + " starting...", getStage());
    } else if (ev.getSource() == stopButton) {
      // Stop is disabled while the stub stops the server. Start is enabled only after a successful
      // stop; on an exception, stop is enabled again so the user can retry.
      stopButton.setDisable(true);
      try {
        // サーバーを停止
        XdtsHttpServerStub.getInstance().stop();
        startButton.setDisable(false);
      } catch (Exception ex) {
        stopButton.setDisable(false);
        BcLogUtil.error(ex);
        FxOptionPane.showMessageDialog(this, String.valueOf(ex), BcWords.getInstance().error, 0);
      }

    } else if (ev.getSource() == closeButton) {
      close();
    }
  }

  @Override
  public void close() {
    // Only hides the stage; the pane and any running server are left as they are.
    getStage().hide();

  }

  /**
   * Handles the reply to the start request: successed() defers the UI work with
   * FxPlatform.runLater so that buttons and dialogs change on the FX thread.
   */
  class InnerProcessingPane extends HfxProcessingPane {

    public InnerProcessingPane() throws Exception {
      super();
    }

    @Override
    protected void successed() {
      super.successed();
      getLogger().error("successed:");
      try {
        FxPlatform.runLater(new Runnable() {

          @Override
          public void run() {
            try {
              RmiRespons rmiRes = getResponse();
              // A BcResult with errors means the server did not start: show them and enable start.
              // Otherwise enable stop and log the URL carried as the user object.
              BcResult result = (BcResult)rmiRes.getData();
              if (result.hasError()) {
                String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
                FxOptionPane.showMessageDialog(XsysWebServerPane.this, msg,
                    BcWords.getInstance().error, 0);
                startButton.setDisable(false);
              } else {
                stopButton.setDisable(false);
                String url = (String)result.getUserObject();
                getLogger().info("url=" + url);
              }
            } catch (Exception e) {
              getLogger().error(e);
              // If reading the response fails before stop was enabled, start is enabled again so
              // the user is not left with both buttons disabled.
              if (stopButton.isDisabled()) {
                startButton.setDisable(false);
              }
            }
          }
        });
      } catch (Exception ex) {
        getLogger().error(ex);
      }
    }
  };

  @Override
  protected Stage createStage() throws Exception {
    // Fixed 960x640 window that cannot be resized; the inherited icons are cleared so the web icon
    // is the only one.
    Stage stage = super.createStage();
    stage.setWidth(960);
    stage.setHeight(640);
    stage.setResizable(false);

    stage.getIcons().clear();
    stage.getIcons().add(FxImageHelper.getImage("web_64x64.png"));

    return stage;
  }
}

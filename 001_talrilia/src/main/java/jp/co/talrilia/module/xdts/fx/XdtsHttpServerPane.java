/*
 * Runs the window that configures, starts and stops the HTTP server. On construction it fetches
 * the site context from XdtsHttpServerStub, decodes the JSON stored under the httpServer property
 * into the config pane, and hands the context to the profile pane. Start validates both panes,
 * writes their values back into that same context, and sends an RmiRequest for XdtsHttpServerRMO's
 * start method through a processing pane. Stop calls the stub directly. The two buttons track the
 * outcome: start stays disabled while a start is pending or succeeded, and stop is enabled only
 * after a successful start.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.rmo.XdtsHttpServerRMO;
import jp.co.talrilia.module.xdts.stub.XdtsHttpServerStub;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.scf4.fx.HfxProcessingPane;

public class XdtsHttpServerPane extends XdtsStagePane
{
    FxBorderPane borderPane = new FxBorderPane();
    
    XdtsHttpConfigPane httpConfigPane  = new XdtsHttpConfigPane();
    
    XdtsProfileSelectPane2 profileSelectPane = new XdtsProfileSelectPane2();
    
    FxButton startButton = FxUtil.createStartButton();
    
    FxButton stopButton = FxUtil.createStopButton();
    
    FxButton closeButton = FxUtil.createCloseButton();
    
    /**
     * The one context object shared by both panes and sent with the start request; it is loaded
     * once here and changed in place on each start.
     */
    WbsSiteContext siteContext;
    
    public XdtsHttpServerPane()
    throws Exception
    {
        initComponant();
    }
    
    protected void initComponant()
    throws Exception
    {
        this.httpConfigPane.setPrefHeight(260);
        this.borderPane.setTop(this.httpConfigPane);
        
        this.profileSelectPane.setPrefHeight(440);
        this.borderPane.setCenter(this.profileSelectPane);
        
        // Start, stop and close all share actionEventHandler, which routes every click to
        // actionPerformed.
        this.startButton.setOnAction(this.actionEventHandler);
        this.stopButton.setOnAction(this.actionEventHandler);
        FlowPane flowPane = new FlowPane();
        flowPane.setOrientation(Orientation.HORIZONTAL);
        flowPane.setAlignment(Pos.CENTER);
        flowPane.setHgap(8);
        flowPane.getChildren().addAll(this.startButton,this.stopButton);
        flowPane.setPrefHeight(40);
        this.borderPane.setBottom(flowPane);
        
        this.setCenter(this.borderPane);
        
        this.underLineEnabled();
        this.closeButton.setOnAction(this.actionEventHandler);
        this.getControlPane().addControl(this.closeButton);
        
        // The settings shown come from the stub's context, so reopening the window shows whatever
        // the last start stored there.
        this.siteContext = XdtsHttpServerStub.getInstance().getSiteContext();
        String jsonStr = siteContext.propertyMap.get(XdtsConstants.Property.httpServer.name());
        // Read as a raw Map; the values are strings because storeData only writes strings under
        // this key.
        Map<String,String> map = JacksonUtil.getObjectMapper().readValue(jsonStr
                ,Map.class);
        
        this.httpConfigPane.setData(map);
        this.profileSelectPane.setData(this.siteContext);
        
        // The window starts with stop disabled and does not ask whether a server is already
        // running.
        this.stopButton.setDisable(true);
        
        FxUtil.defaultInitialize(this);
    }
    
    @Override
    public void actionPerformed(ActionEvent ev)
    throws Exception
    {
        super.actionPerformed(ev);
        
        if (ev.getSource()==this.startButton){
            // Results from both panes are merged so that every error appears together in one
            // dialog.
            BcResult result = new BcResult();
            BcResult paneResult = httpConfigPane.validation();
            result.addResult(paneResult);
            
            paneResult = profileSelectPane.validation();
            result.addResult(paneResult);
            
            // On any error a warning is shown and the method returns before the site context is
            // touched.
            if (result.hasError()){
                String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
                FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning
                        , JOptionPane.WARNING_MESSAGE);
                return;
            }
            
            // A fresh map, so the stored JSON holds only the keys storeData writes.
            Map<String,String> map = new HashMap<String,String>();
            this.httpConfigPane.storeData(map);
            this.profileSelectPane.storeData(this.siteContext);
            
            String jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(map);
            // Replaces the httpServer property under the same key initComponant reads.
            siteContext.propertyMap.put(XdtsConstants.Property.httpServer.name(), jsonStr);
            
            // Disabled before the request is sent so a second click cannot send another start;
            // only an error response in InnerProcessingPane enables it again.
            this.startButton.setDisable(true);
            
            RmiRequest rmiReq = new RmiRequest();
            
            rmiReq.setClassName(XdtsHttpServerRMO.class.getName());
            rmiReq.setMethodName(XdtsHttpServerRMO.Method.start.name());
            // The whole site context, including the new JSON and the data source ids, is the
            // request's single data item.
            rmiReq.addData(this.siteContext);
            HfxProcessingPane processingPane = new InnerProcessingPane();
            processingPane.setRequest(rmiReq);
            // Turned off because InnerProcessingPane.successed reports the outcome itself.
            processingPane.successfullyMessageEnable = false;
            processingPane.show("HTTP Server starting...",this.getStage());
        }
        else if (ev.getSource() == this.stopButton) {
            // Stop is disabled during the call. On success start becomes available; on an
            // exception stop is enabled again and the exception text is shown.
            this.stopButton.setDisable(true);
            try{
                XdtsHttpServerStub.getInstance().stop();
                this.startButton.setDisable(false);
            }
            catch (Exception ex) {
                this.stopButton.setDisable(false);
                FxOptionPane.showMessageDialog(this, String.valueOf(ex)
                        , BcWords.getInstance().error, JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (ev.getSource()==this.closeButton){
            // Goes through the overridden close, which only hides the window.
            this.close();
        }
    }
    
    @Override
    public void close()
    throws Exception
    {
        // Hides rather than closes; because XdtsStagePane routes the window's close request here,
        // closing the window also just hides it.
        getStage().hide();
    }
    
    @Override
    protected Stage createStage()
    throws Exception
    {
        Stage stage = super.createStage();
        // A fixed 1080x820 size; the pane heights set in initComponant (260 + 440 + 40 = 740) fit
        // inside it.
        stage.setWidth(1080);
        stage.setHeight(820);
        stage.setResizable(false);
        
        // Added to the icon list of the stage built by the base createStage.
        stage.getIcons().add(FxImageHelper.getImage("web_64x64.png"));
        
        return stage;
    }
    
    /**
     * Handles the reply to the start request and sets the buttons from the BcResult it carries.
     */
    class InnerProcessingPane extends HfxProcessingPane
    {
        public InnerProcessingPane()
        throws Exception
        {
        }
        
        @Override
        protected void successed()
        {
            super.successed();
            
            getLogger().error("successed:");
            try{
                // Reading the reply, the dialog and the button changes are all deferred through
                // FxPlatform.runLater.
                FxPlatform.runLater(new Runnable(){
                    public void run()
                    {
                        try {
                            RmiRespons rmiRes = getResponse();
                            BcResult result = (BcResult)rmiRes.getData();
                            // An error result means the server did not start, so start is enabled
                            // again for another try; otherwise stop is enabled and start stays
                            // disabled.
                            if (result.hasError()){
                                String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
                                FxOptionPane.showMessageDialog(XdtsHttpServerPane.this, msg
                                        , BcWords.getInstance().error, JOptionPane.ERROR_MESSAGE);
                                XdtsHttpServerPane.this.startButton.setDisable(false);
                            }
                            else{
                                XdtsHttpServerPane.this.stopButton.setDisable(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            catch (Exception ex) {
                getLogger().error(ex);
            }
        }
    }
}

/*
 * Wraps an input control in a flow pane next to a small "i" button that opens a utility window
 * holding an XdtsOrderDataPane. Pressing the button runs temp, which disables the button and
 * builds the data pane from tempContext and the split tableColumnName. It then shows the pane in a
 * TempStagePane at the button's screen position. A selection closes the window, re-enables the
 * button and writes the chosen values as CSV into the wrapped node. Moving the mouse out of the
 * window's scene hides it and re-enables the button. controlContext and tempContext must be set
 * before the button is pressed.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.co.talrilia.base.event.BcEvent;
import jp.co.talrilia.base.event.BcEventHandler;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxEventHandler;
import jp.co.talrilia.fx.util.FxEventUtil;
import jp.co.talrilia.module.xdts.model.XdtsTempContext;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xsys.fx.XsysStagePane;

/**
 * <PRE>
 * XdtsControlBasePane
 * </PRE>
 */
public class XdtsControlBasePane extends FxFlowPane implements XdtsRegionWrap, FxEventHandler {

  Region node;

  FxButton openButton = new FxButton("i");

  EventHandler<ActionEvent> actionEventHandler;

  EventHandler<MouseEvent> mouseEventHandler;

  public XdtsControlContext controlContext;

  public XdtsTempContext tempContext;

  TempStagePane stagePane;

  /**
   * <PRE>
   * コンストラクタ
   * </PRE>
   * 
   */
  public XdtsControlBasePane() {
    super(21);
    // Margins and spacing are zeroed so the node and the button sit directly next to each other.
    topMargin = 0;
    leftMargin = 0;
    leftRightSpace = 0;
    unitSpace = 0;
    actionEventHandler = FxEventUtil.createActionEventHandler(this);
    mouseEventHandler = FxEventUtil.createMouseEventHandler(this);
  }

  @Override
  public Region getRegion() {
    return node;
  }

  /**
   * Adds the control and then the button as units, and sets the pane's preferred width to the
   * node's preferred width plus 40.
   */
  public void setNode(Region node) throws Exception {
    this.node = node;
    FxNodeUnit nodeUnit = new FxNodeUnit(null, node);
    addNodeUnit(nodeUnit);

    openButton.setFont(Font.font("Arial", 6));
    openButton.setOnAction(actionEventHandler);
    openButton.setOnMouseEntered(mouseEventHandler);
    nodeUnit = new FxNodeUnit(null, openButton);
    addNodeUnit(nodeUnit);

    setPrefWidth(node.getPrefWidth() + 40);
  }

  // // EventHandler

  @Override
  public void actionPerformed(ActionEvent ev) throws Exception {
    if (ev.getSource() == openButton) {
      temp();
    }
  }

  @Override
  public void mouseEvent(MouseEvent ev) throws Exception {
  }

  // // Temp

  public void temp() throws Exception {
    // Any existing window is closed and cleared first, so the block below builds a fresh data pane
    // and window on every call.
    openButton.setDisable(true);
    if (stagePane != null) {
      stagePane.close();
      stagePane = null;
    }
    if (stagePane == null) {
      String[] strArray = MmdUtil.splitTableColumnName(controlContext.tableColumnName);
      XdtsOrderDataPane orderDataPane = new XdtsOrderDataPane();
      orderDataPane.doLoad(tempContext, strArray[0], strArray[1]);

      SelecteEventHandler selecteEventHandler = new SelecteEventHandler();
      orderDataPane.selectHandlerList.addEventHandler(selecteEventHandler);

      stagePane = new TempStagePane(orderDataPane);
    }
    // The window's top-left corner is placed at the button's top-left corner on screen.
    Point2D screenPoint = openButton.localToScreen(0, 0);
    stagePane.getStage().setX(screenPoint.getX());
    stagePane.getStage().setY(screenPoint.getY());
    stagePane.show(null, "TEST");
  }

  /**
   * Runs when the data pane reports a selection. Closing the window and re-enabling the button are
   * posted through FxPlatform.runLater, while the value is written to the node on the calling
   * thread.
   */
  class SelecteEventHandler implements BcEventHandler<BcEvent> {

    @Override
    public void handle(BcEvent ev) throws Exception {
      FxPlatform.runLater(new Runnable() {

        @Override
        public void run() {
          try {
            stagePane.close();
            openButton.setDisable(false);
          } catch (Exception ex) {
            XdtsControlBasePane.this.handleException(ex, XdtsControlBasePane.this);
          }
        }
      });
      @SuppressWarnings("unchecked")
      List<Object> valueList = (List<Object>) ev.getUserObject();
      XdtsConditionModelToFx.getInstance().setValue(node, BcCsvUtil.toCsv(valueList));
    }

  }

  // // TempStagePane

  class TempStagePane extends XsysStagePane implements FxEventHandler {

    FxBorderPane borderPane = new FxBorderPane();

    public TempStagePane(XdtsOrderDataPane orderDataPane) throws Exception {
      borderPane.setCenter(orderDataPane);
      setParent(borderPane);
    }

    @Override
    protected Scene getScene() throws Exception {
      Scene scene = super.getScene();
      // Leaving the scene with the mouse only hides the stage and re-enables the button; stagePane
      // is kept until the next press closes and replaces it.
      scene.addEventHandler(MouseEvent.MOUSE_EXITED, (event) -> {
        try {
          getStage().hide();
          openButton.setDisable(false);
        } catch (Exception ex) {
          handleException(ex, this);
        }
      });
      return scene;
    }

    @Override
    protected Stage createStage() throws Exception {
      Stage stage = super.createStage();
      stage.setWidth(400);
      stage.setHeight(800);
      stage.initStyle(StageStyle.UTILITY);
      return stage;
    }

  }
}

/*
 * Edit pane for one SELECT context inside an extraction-condition edit pane. setup looks up the
 * context's control units by id, sorts them, and splits them into a display group (display order
 * above 0) and a hidden group. Each group goes in a titled pane, and the two are stacked in a
 * vertical split pane; an Add Control button is then added. Pressing it builds a VARCHAR control
 * context with display order 300, creates its unit and opens a control-options window. It then
 * appends the context and unit to the shared lists and asks the parent to repaint. setup must run
 * first, since the handler uses the lists it sets.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.stage.Window;

import jp.co.talrilia.base.event.BcEvent;
import jp.co.talrilia.base.event.BcEventHandler;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxTitledPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsSqlParserUtil;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.sql.SqlType;
import jp.co.talrilia.sql.SqlUtil;

/**
 *<pre>
 * 参照クエリ編集クラス
 *</pre>
 */
class XdtsSelectQueryEditPane extends FxDecoratePane {

	/** 親：抽出条件編集ペイン **/
	XdtsExtractionConditionEditPane parent;
	/** SELECT文コンテキスト **/
	XdtsSelectContext selectContext;
	/** コントロールユニットリスト **/
	List<XdtsControlUnit> controlUnitList;
	/** コントロール追加ボタン **/
	FxButton addControlButton;



	/**
	 *<pre>
	 * コンストラクタ
	 *</pre>
	 */
	public XdtsSelectQueryEditPane(XdtsExtractionConditionEditPane parent) throws Exception {
		super();
		this.parent = parent;

	}

	/**
	 *<pre>
	 * セットアップ処理
	 *</pre>
	 * @param selectContext SELECT文コンテキスト
	 * @param fxConditionBase コントロールベースリスト
	 */
	public void setup(XdtsSelectContext selectContext, XdtsFxCondition fxConditionBase) throws Exception {

		this.selectContext = selectContext;
		// Units are looked up by the context's id; this list, not the sorted one, is the one
		// actionPerformed appends new units to.
		controlUnitList = fxConditionBase.controlUnitMap1.get(selectContext.id);
		List<XdtsControlUnit> sortedControlUnitList = XdtsConditionModelToFx.sortControlUnit(controlUnitList, false);

		// コントロールユニットをペインに配置する
		FxFlowPane displayFlowPane = new FxFlowPane(11);
		FxFlowPane hiddenFlowPane = new FxFlowPane(11);

		for (XdtsControlUnit controlUnit : sortedControlUnitList) {

			// A display order of 0 or below puts the control in the hidden group; for example, 300
			// from the Add Control path puts it in the display group.
			if (controlUnit.controlContext.displayOrder > 0) {
				displayFlowPane.addNodeUnit(controlUnit.nodeUnit);
			} else {
				hiddenFlowPane.addNodeUnit(controlUnit.nodeUnit);
			}
		}

		FxTitledPane displayTitledPane = new FxTitledPane();
		displayTitledPane.setTitle(BcWords.getInstance().display);
		displayTitledPane.setContentNode(displayFlowPane);

		FxTitledPane hiddenTitledPane = new FxTitledPane();
		hiddenTitledPane.setTitle(BcWords.getInstance().hidden);
		hiddenTitledPane.setContentNode(hiddenFlowPane);

		SplitPane splitPane = new SplitPane();
		splitPane.setOrientation(Orientation.VERTICAL);
		splitPane.getItems().addAll(new Node[] {displayTitledPane, hiddenTitledPane});
		// The first divider sits at 0.4, so the display group starts with the upper part of the
		// height.
		splitPane.setDividerPositions(0.4f, 0.6f);

		// 分割ペインを配置する
		this.setCenter(splitPane);

		// コントロール追加ボタン
		addControlButton = new FxButton();
		addControlButton.setText("Add Control");
		addControlButton.setGraphic(FxImageHelper.createImageView_icon("cancel_64x64.png"));
		addControlButton.setOnAction(actionEventHandler);

		// The button goes into the decorated pane's control area through addControlNode, not into
		// the split pane.
		addControlNode(this.addControlButton);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {

		// コントロール追加
		if (ev.getSource() == addControlButton) {

			MmdField mmdField = new MmdField();
			// The type id must be set first, because the Java data class is derived from it by
			// SqlUtil.toJavaType.
			mmdField.sqlTypeId = SqlType.VARCHAR.id;
			mmdField.dataClass = SqlUtil.toJavaType(mmdField.sqlTypeId);
			mmdField.columnName = "Contorol-999";
			XdtsControlContext controlContext = XdtsSqlParserUtil.createGeneralContext(mmdField);
			// 300 is above 0, so the new control lands in the display group when the layout is
			// built again.
			controlContext.displayOrder = 300;

			// コントロールを作成する
			XdtsUserSetting userSetting = null;
			XdtsConditionModelToFx conditionModelToFx = new XdtsConditionModelToFx();
			// No user setting is passed, so the unit is created from the control context alone.
			XdtsControlUnit controlUnit = conditionModelToFx.createControlUnit(selectContext, controlContext, userSetting, true);

			XdtsControlOptionPane controlOptionPane = new XdtsControlOptionPane(null);
			controlOptionPane.setControlContext(controlUnit.controlContext);

			Window window = FxUtil.getWindow(this);
			final XdtsStagePane stagePane = new XdtsStagePane();
			stagePane.setCenter(controlOptionPane);

			// A local class captures the final stagePane, so the option pane's close event closes
			// exactly this window.
			class CloseEventHandler implements BcEventHandler<BcEvent> {

				@Override
				public void handle(BcEvent ev) throws Exception {
					stagePane.close();
				}
			}
			CloseEventHandler closeEventHandler = new CloseEventHandler();
			controlOptionPane.closeHandlerList.addEventHandler(closeEventHandler);
			stagePane.show(window, XdtsWords.getInstance().controlSettings.toPlain());

			BcLogUtil.debug("####:controlContext.name=" + controlContext.name);

			// Once show returns, the context is added to the SELECT context's list and the unit to
			// the list taken in setup, keeping model and layout in step before the parent
			// repaints.
			selectContext.controlContextList.add(controlContext);
			controlUnitList.add(controlUnit);
			this.parent.repaint();
		}
	}
}

/*
 * Lists handler configs as titled panes stacked in a scrolling flow pane, one per config, each
 * holding a condition pane and a delete button. addData picks the condition pane by the config's
 * concrete type. addPane wraps it and stores the node unit on the delete button, and
 * actionPerformed uses that link to remove the unit. getData asks each pane for its config in
 * display order, and reset recomputes the flow pane's height after each add or remove.
 */
package jp.co.talrilia.module.xfil.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Region;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.layout.FxTitledPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDefault;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;

class XfilFilerHandlerPane2 extends FxBorderPane {

	ScrollPane scrollPane = new ScrollPane();
	FxFlowPane flowPane = new FxFlowPane(11);

	public XfilFilerHandlerPane2() throws Exception {

		flowPane.rowSpace =16;
    	scrollPane.setContent(flowPane);
    	setCenter(scrollPane);
	}

	protected void setData(List<XfilAbstrractConfig> configList) throws Exception {
		for (XfilAbstrractConfig config : configList) {
			if (XfilConstants.FileHandlerDef.Video.code.equals(config.handlerCode)) {

			}
			addData(config);
		}
	}

	public List<XfilAbstrractConfig> getData() throws Exception {
		List<XfilAbstrractConfig> configList = new ArrayList<>();
		for (FxNodeUnit nodeUnit : flowPane.nodeUnitList) {
			// Both casts rely on the layout built in addPane: each unit's left node is a titled
			// pane whose content is a condition pane.
			FxTitledPane titledPane = (FxTitledPane)nodeUnit.getLeftNode();

			XfilAbstractConditionPane pane = (XfilAbstractConditionPane)titledPane.getContentNode();

			// The video pane builds a new config from its fields here instead of returning the one
			// it was loaded from.
			XfilAbstrractConfig config = pane.getData();
			configList.add(config);
		}
		return configList;
	}

	protected void addPane(XfilAbstractConditionPane pane) throws Exception {

		FxTitledPane titledPane = new FxTitledPane();
		titledPane.setContentNode(pane);
		titledPane.setTitle(pane.getHandlerCode());

		FxButton deleteButton = FxUtil.createCancelButton(BcWords.getInstance().delete, null);
		deleteButton.setOnAction(actionEventHandler);
		titledPane.topBorderPane.setRight(deleteButton);

		titledPane.setPrefWidth(XfilFileHandleConfigPane.width);
		titledPane.setPrefHeight(pane.getPrefHeight() + 20);

		FxNodeUnit nodeUnit = new FxNodeUnit(titledPane);
		flowPane.addNodeUnit(nodeUnit);

		// The delete button carries its own unit so actionPerformed knows which entry to remove.
		deleteButton.setUserData(nodeUnit);

		reset();
	}

	protected void reset() throws Exception {

		// パネルの追加・削除の度に flowPane のサイズを調整する
		double height = 0;
		// Height is each pane's preferred height plus rowSpace, summed, plus 40; for example two
		// 300-pixel panes give 2 × (300 + 16) + 40 = 672.
		for (FxNodeUnit nodeUnit : flowPane.nodeUnitList) {
			Region region = (Region)nodeUnit.getLeftNode();
			height += region.getPrefHeight();
			height += flowPane.rowSpace;
		}
		flowPane.setPrefSize(XfilFileHandleConfigPane.width, height + 40);

	}

	protected void addData(XfilAbstrractConfig config) throws Exception {

		// Video configs are checked first; a config of any other type adds no pane and is silently
		// left out of the list.
		if (config instanceof XfilConfigVideo) {
			XfilConfigVideo configVideo = (XfilConfigVideo)config;
			XfilVideoFileHandleConfigPane videoFileHandleConfigPane = new XfilVideoFileHandleConfigPane();
			videoFileHandleConfigPane.setData(configVideo);
			addPane(videoFileHandleConfigPane);

		} else if (config instanceof XfilConfigDefault) {
			XfilConfigDefault configDefault = (XfilConfigDefault)config;
			XfilDefaultFileHandleConfigPane configPane = new XfilDefaultFileHandleConfigPane();
			configPane.setData(configDefault);
			addPane(configPane);
		}
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		if (ev.getSource() instanceof Node) {
			Node node = (Node)ev.getSource();

			// In this class only the delete buttons set here carry a node unit as user data, so
			// other sources are ignored.
			if (node.getUserData() instanceof FxNodeUnit) {
				FxNodeUnit nodeUnit = (FxNodeUnit)node.getUserData();
				flowPane.removeNodeUnit(nodeUnit);

				flowPane.requestLayout();

				reset();
			}

		}
	}

}

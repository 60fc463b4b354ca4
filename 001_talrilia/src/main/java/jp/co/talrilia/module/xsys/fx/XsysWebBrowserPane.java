/*
 * Builds a decorated window whose centre holds a single non-closable tab containing a web pane,
 * with start and stop buttons below it and a close button in the decoration's control area. The
 * constructor assembles this layout once. All three buttons share one action handler, and
 * actionPerformed tells them apart by event source. createStage sizes the window and replaces its
 * icon.
 */
package jp.co.talrilia.module.xsys.fx;

import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.control.Tab;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxTabPane;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.fx.web.FxWebPane;

/**
 * Web参照画面.
 */
class XsysWebBrowserPane extends XsysStagePane {
	
	/** 内部コンポーネント */
	FxDecoratePane decoratePane = new FxDecoratePane();
	FxBorderPane borderPane = new FxBorderPane();
	FxTabPane tabPane = new FxTabPane();
	FxWebPane webPane = new FxWebPane();
	FxButton startButton = FxUtil.createStartButton();
	FxButton stopButton = FxUtil.createStopButton();
	FxButton closeButton = FxUtil.createCloseButton();
	
	public XsysWebBrowserPane() throws Exception {
		initComponant();
	}
	
	/**
	 * コンポーネントを初期化する.
	 * @throws Exception
	 */
	protected void initComponant() throws Exception {
		
		tabPane.setSide(Side.TOP);
		borderPane.setCenter(tabPane);
		
		Tab tab = new Tab();
		tab.setText(BcWords.getInstance().console);
		tab.setGraphic(FxImageHelper.createImageView_icon("console_64x64.png"));
		tab.setContent(webPane);
		tab.setClosable(false);
		
		tabPane.getTabs().add(tab);
		
		startButton.setOnAction(actionEventHandler);
		stopButton.setOnAction(actionEventHandler);
		
		FlowPane buttonPane = new FlowPane();
		buttonPane.setOrientation(Orientation.HORIZONTAL);
		buttonPane.setAlignment(Pos.CENTER);
		buttonPane.setHgap(8);
		buttonPane.getChildren().addAll(startButton, stopButton);
		buttonPane.setPrefHeight(40);
		
		borderPane.setBottom(buttonPane);
		
		decoratePane.setCenter(borderPane);
		decoratePane.underLineEnabled();
		
		closeButton.setOnAction(actionEventHandler);
		decoratePane.getControlPane().addControl(closeButton);
		
		// The stop button starts out disabled while the start button stays enabled.
		stopButton.setDisable(true);
		
		// These calls come last, after every child has already been placed inside decoratePane.
		setParent(decoratePane);
		FxUtil.defaultInitialize(decoratePane);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		// The superclass handler runs first for every event, before the source checks below.
		super.actionPerformed(ev);
		
		// Buttons are matched by reference against the fields, so only these exact instances are
		// routed.
		if(ev.getSource() == startButton) {
			
		}
		else if(ev.getSource() == stopButton){
			
		}
		else if (ev.getSource() == closeButton) {
			close();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Stage createStage() throws Exception {
		Stage stage = super.createStage();
		
		stage.setWidth(1200);
		stage.setHeight(960);
		
		stage.setResizable(true);
		
		// Clearing first drops any icons already set by super.createStage(), leaving only the web
		// icon.
		stage.getIcons().clear();
		stage.getIcons().add(FxImageHelper.getImage("web_64x64.png"));
		
		return stage;
	}
}

/*
 * Condition pane for video handlers. It adds six capture-condition rows from a condition set below
 * the base pane's fields and moves data between them and an XfilConfigVideo. In each direction the
 * parent handles its part before the condition set.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;

class XfilVideoFileHandleConfigPane extends XfilAbstractConditionPane {

	XfilCaptureConditionSet captureConditionSet = new XfilCaptureConditionSet();

	public XfilVideoFileHandleConfigPane() throws Exception {
		initComponent();
	}

	@Override
	protected void initComponent() throws Exception {

		super.initComponent();

		centerPane.addNodeUnit(captureConditionSet.resolutionUnit);
		centerPane.addNodeUnit(captureConditionSet.intervalUnit);
		centerPane.addNodeUnit(captureConditionSet.headMarginUnit);
		centerPane.addNodeUnit(captureConditionSet.tailMarginUnit);
		centerPane.addNodeUnit(captureConditionSet.capturingCountMaxUnit);
		centerPane.addNodeUnit(captureConditionSet.elapsedTimeUnit);

		// Grows the preferred height by 200 for the added rows; the list pane sizes each titled
		// pane from this value.
		setPrefHeight(getPrefHeight() + 200);
		FxUtil.defaultInitialize(this);
	}

	public void storeData(XfilConfigVideo configVideo) throws Exception {
		super.storeData(configVideo);
		captureConditionSet.storeData(configVideo);
	}

	public void setData(XfilConfigVideo configVideo) throws Exception {
		super.setData(configVideo);
		captureConditionSet.setData(configVideo);
	}

	@Override
	public XfilAbstrractConfig getData() throws Exception {
		// Each call returns a new config, so reading the pane never changes the object passed to
		// setData.
		XfilConfigVideo configVideo = new XfilConfigVideo();
		storeData(configVideo);
		return configVideo;
	}

}

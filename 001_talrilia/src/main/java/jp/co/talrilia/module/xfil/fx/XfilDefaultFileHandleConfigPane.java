/*
 * Condition pane for the default handler that adds no fields of its own. The constructor lays out
 * the shared controls, and getData returns a new XfilConfigDefault filled from them.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDefault;

class XfilDefaultFileHandleConfigPane extends XfilAbstractConditionPane {

	public XfilDefaultFileHandleConfigPane() throws Exception {

		initComponent();

	}

	@Override
	protected void initComponent() throws Exception {

		super.initComponent();

		// Raises the base height of 80 to 100.
		setPrefHeight(getPrefHeight() + 20.0);

		// default
		FxUtil.defaultInitialize(this);

	}

	//メモリに値を保存する.
	public void storeData(XfilConfigDefault config) throws Exception {
		// getData reaches this overload because its config is typed XfilConfigDefault; it adds
		// nothing to the base copy.
		super.storeData(config);
	}

	//メモリから画面に描画する.
	public void setData(XfilConfigDefault config) throws Exception {

		BcLogUtil.debug("config=" + config);
		BcLogUtil.debug("config=" + config.fileExtention);

		super.setData(config);

	}


	@Override
	public XfilAbstrractConfig getData() throws Exception {
		XfilConfigDefault config = new XfilConfigDefault();
		// store
		this.storeData(config);
		return config;
	}

}

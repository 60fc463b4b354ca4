/*
 * Base pane for editing the file conditions shared by handler configs: a minimum and maximum file
 * size, and a text area of extensions. The constructor builds nothing, so a subclass must call
 * initComponent itself. setData copies an XfilAbstrractConfig into the fields and storeData copies
 * them back, while each subclass supplies getData with its own config type.
 */
package jp.co.talrilia.module.xfil.fx;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxNumberField;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;

abstract class XfilAbstractConditionPane extends FxBorderPane {

	/**
	 * Not editable in the pane. storeData writes back unchanged the value that setData read, and
	 * it stays null if setData was never called.
	 */
	private String handlerCode;

	protected FxFlowPane topPane = new FxFlowPane(11);
	protected FxFlowPane centerPane = new FxFlowPane(11);

	protected FxTextArea fileExtentionTextArea = new FxTextArea();
	protected FxNumberField fileSizeMinField = new FxNumberField(-1, 0, false);
	protected FxNumberField fileSizeMaxField = new FxNumberField(-1, 0, false);

	public XfilAbstractConditionPane() throws Exception {

	}

	protected void initComponent() throws Exception {

		topPane.setPrefHeight(80.0);

		setTop(topPane);
		setCenter(centerPane);

		FxNodeUnit nodeUnit = null;

		// ファイルサイズ
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().fileSize.toPlain()), fileSizeMinField,
				new FxLabel("-"), fileSizeMaxField, new FxLabel("(KB)"));
		nodeUnit.arrangement = FxFlowPane.Arrangement.CONTINUE.value;
		topPane.addNodeUnit(nodeUnit);

		// 拡張子
		fileExtentionTextArea.setPrefColumnCount(120);
		fileExtentionTextArea.setPrefRowCount(2);
		nodeUnit = new FxNodeUnit(new FxLabel(BcWords.getInstance().fileExtension.toPlain()), fileExtentionTextArea);
		topPane.addNodeUnit(nodeUnit);

		// Subclasses may add to this height; the default subclass raises it to 100.
		setPrefHeight(80.0);

	}

	public void storeData(XfilAbstrractConfig config) throws Exception {
		config.handlerCode = handlerCode;
		// ファイルサイズ
		config.fileMinSize = fileSizeMinField.getBigDecimal().longValue();
		config.fileMaxSize = fileSizeMaxField.getBigDecimal().longValue();
		// 拡張子
		config.fileExtention = fileExtentionTextArea.getText();
	}

	public void setData(XfilAbstrractConfig config) throws Exception {
		this.handlerCode = config.handlerCode;
		// ファイルサイズ
		fileSizeMinField.setValue(config.fileMinSize);
		fileSizeMaxField.setValue(config.fileMaxSize);
		// 拡張子
		fileExtentionTextArea.setText(config.fileExtention);
	}

	public String getHandlerCode() throws Exception {
		return this.handlerCode;
	}
	
	public abstract XfilAbstrractConfig getData() throws Exception;
}

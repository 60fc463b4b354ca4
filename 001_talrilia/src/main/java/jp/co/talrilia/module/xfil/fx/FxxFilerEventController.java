package jp.co.talrilia.module.xfil.fx;

import javafx.scene.input.MouseEvent;

import jp.co.talrilia.module.xfil.model.XfilUriWrap;

/**
 * ファイラの一覧の操作を受け取る。
 */
public interface FxxFilerEventController {

	/** 一覧のファイルがクリックされた */
	void contentClicked(XfilUriWrap uriWrap, MouseEvent ev) throws Exception;
}

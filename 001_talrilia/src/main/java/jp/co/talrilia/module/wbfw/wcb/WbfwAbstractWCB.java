package jp.co.talrilia.module.wbfw.wcb;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.html.common.HtmlBuilder;

/**
 * 旧世代の画面（wcbx の WCB）の基底. 画面の HTML は getHtmlBuilder で書く.
 */
public abstract class WbfwAbstractWCB extends BcLoggableObject {

	/**
	 * @return HTML のビルダー
	 */
	public HtmlBuilder getHtmlBuilder() {
		return HtmlBuilder.getInstance();
	}
}

/*
 * Runs the text of a script pane through the shared ScriptHelper, sending both normal and error
 * output to the pane's own writer.
 */
package jp.co.talrilia.module.xdts.fx;

import java.io.Writer;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.scrp.fx.ScrpScriptPane;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.rydeen.script.ScriptHelper;

/**
 *<pre>
 * XDTSスクリプト実行クラス
 *</pre>
 */
class XdtsScrpScriptPane extends ScrpScriptPane {

	/**
	 *<pre>
	 * コンストラクタ
	 *</pre>
	 */
	public XdtsScrpScriptPane() throws Exception {
		super();
		title = XdtsWords.getInstance().scriptExecutionPane;
	}

	@Override
	public void execute() throws Exception {
		super.execute();
		// スクリプト実行用
		ScriptHelper temp = ScriptHelper.getInstance();
		Writer writer = getWriter();
		// The same writer is passed for both outputs so they appear together in one place;
		// super.execute has already run by this point.
		temp.executeScript(getText(), geEventHandler(), writer, writer, BcLogUtil.getDefaultLogger());
	}
}

package jp.co.talrilia.module.xweb.web;

import jp.co.talrilia.module.wbs1.wcb.Wbs1ErrorWCB;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * サイトのリソースのディレクトリが要求された場合の画面. ファイル管理の画面はこの版に無く、サイトの見つからないページを返す
 * （ディレクトリの中身は見せない）.
 */
class XwebFileManagerWCB {

	/**
	 * ディレクトリの要求.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void file(WbsArgument wcbArg) throws Exception {
		Wbs1ErrorWCB.forwardNotFound(wcbArg);
	}
}

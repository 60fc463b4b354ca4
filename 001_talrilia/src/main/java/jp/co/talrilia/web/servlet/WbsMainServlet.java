package jp.co.talrilia.web.servlet;

import java.io.File;
import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.module.wbfw.common.WbSessionTimeoutException;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * メインサーブレット. WbsFrontServlet から要求ごとに service が呼ばれる.
 * <p>
 * 基底の処理は、サイトのリソースディレクトリのファイルを返す（"/" は defaultPage、ディレクトリは fileList、
 * 無いものは notFound）。派生クラスが httpTrans で画面への振り分けを足す。
 */
public class WbsMainServlet extends BcLoggableObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 1 つの要求を処理する. 例外は sessionTimeoutOccurred / exceptionOccurred に渡し、終わりに引数を片付ける.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外の処理で起きた例外
	 */
	public void service(WbsArgument wcbArg) throws Exception {
		try {
			httpTrans(wcbArg);
		} catch (WbSessionTimeoutException ex) {
			sessionTimeoutOccurred(wcbArg, ex);
		} catch (Throwable th) {
			exceptionOccurred(wcbArg, th);
		} finally {
			wcbArg.desturuct();
		}
	}

	/**
	 * 要求の振り分け. "/" は defaultPage、それ以外はリソースのファイル.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	public void httpTrans(WbsArgument wcbArg) throws Exception {
		String servletPath = wcbArg.getRequest().getServletPath();
		if (servletPath == null || servletPath.isEmpty() || "/".equals(servletPath)) {
			defaultPage(wcbArg);
			return;
		}
		File file = WbfwUtil.getFile(wcbArg, servletPath);
		if (file == null || !file.exists()) {
			notFound(wcbArg);
		} else if (file.isDirectory()) {
			fileList(wcbArg, file);
		} else {
			fileOutput(wcbArg, file);
		}
	}

	/**
	 * ディレクトリが指定された場合. 基底では一覧を出さず、見つからない扱い.
	 *
	 * @param wcbArg 引数
	 * @param file ディレクトリ
	 * @throws Exception 例外
	 */
	protected void fileList(WbsArgument wcbArg, File file) throws Exception {
		notFound(wcbArg);
	}

	/**
	 * 見つからない場合. 404 を返す.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	protected void notFound(WbsArgument wcbArg) throws Exception {
		wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	/**
	 * "/" の場合. 基底では見つからない扱い.
	 *
	 * @param wcbArg 引数
	 * @throws Exception 例外
	 */
	protected void defaultPage(WbsArgument wcbArg) throws Exception {
		notFound(wcbArg);
	}

	/**
	 * ファイルを返す.
	 *
	 * @param wcbArg 引数
	 * @param file ファイル
	 * @throws Exception 例外
	 */
	protected void fileOutput(WbsArgument wcbArg, File file) throws Exception {
		WbfwUtil.outputFile(wcbArg, file);
	}

	/**
	 * セッション切れの場合. 基底では他の例外と同じ扱い.
	 *
	 * @param wcbArg 引数
	 * @param e 例外
	 * @throws Exception 例外
	 */
	public void sessionTimeoutOccurred(WbsArgument wcbArg, WbSessionTimeoutException e) throws Exception {
		exceptionOccurred(wcbArg, e);
	}

	/**
	 * 例外の場合. 記録して 500 を返す.
	 *
	 * @param wcbArg 引数
	 * @param throwable 例外
	 * @throws Exception 例外
	 */
	public void exceptionOccurred(WbsArgument wcbArg, Throwable throwable) throws Exception {
		getLogger().error(throwable);
		if (!wcbArg.getResponse().isCommitted()) {
			wcbArg.getResponse().sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}

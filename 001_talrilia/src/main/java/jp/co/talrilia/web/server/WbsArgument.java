/*
 * Carries one HTTP request through the web layer. It keeps the request, response and chosen site,
 * and creates the parsed parameters, output stream, writer and data-source session only on first
 * use. Each of these is built once and then reused. desturuct, at the end of the request, flushes
 * the writer and closes the session.
 */
package jp.co.talrilia.web.server;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionArgument;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.rmi.common.RmiMethodContext;

/**
 * Web の処理（WCB のメソッド）に渡す引数. 1 つの要求ごとに作られ、要求、応答、サイト、パラメータを持つ.
 */
public class WbsArgument extends DtsSessionArgument {

	private final HttpServletRequest httpReq;

	private final HttpServletResponse httpRes;

	private final WbsSiteContext siteContext;

	/** パラメータ（初めて使うときに解析する） */
	private WbsRequestParameter requestParameter;

	private ServletOutputStream os;

	private PrintWriter pw;

	/** getDtsSession で開いたセッション（desturuct で閉じる） */
	private DtsSession dtsSession;

	/** サーブレットパス（"/" で始まる） */
	public String servletPath;

	/** 呼び出し先（サーブレットパスから引いたもの） */
	public RmiMethodContext methodContext;

	/**
	 * @param httpReq 要求
	 * @param httpRes 応答
	 * @param siteContext 要求のサイト
	 */
	public WbsArgument(HttpServletRequest httpReq, HttpServletResponse httpRes, WbsSiteContext siteContext) {
		this.httpReq = httpReq;
		this.httpRes = httpRes;
		this.siteContext = siteContext;
		this.servletPath = httpReq.getServletPath();
	}

	public HttpServletRequest getRequest() {
		return httpReq;
	}

	public HttpServletResponse getResponse() {
		return httpRes;
	}

	public WbsSiteContext getSiteContext() {
		return siteContext;
	}

	/**
	 * パラメータを返す。初回に要求を解析する（アップロードのファイルはアプリの一時ディレクトリに置く）.
	 *
	 * @return パラメータ
	 * @throws Exception 例外
	 */
	public synchronized WbsRequestParameter getRequestParameter() throws Exception {
		// Parsing happens once, under the lock. Repeated calls return the same object, and
		// uploaded files are written to the temp directory only once.
		if (requestParameter == null) {
			File tempDir = AfbApplication.getInstance().getTempDir();
			requestParameter = WbfwUtil.parseRequestParameter(httpReq, tempDir);
		}
		return requestParameter;
	}

	/**
	 * 応答の出力ストリームを返す.
	 *
	 * @return 出力ストリーム
	 * @throws Exception 例外
	 */
	public ServletOutputStream getOutputStream() throws Exception {
		if (os == null) {
			os = httpRes.getOutputStream();
		}
		return os;
	}

	/**
	 * 応答に書く Writer を返す。一度作った後は同じもの（文字コードの指定は初回のみ効く）.
	 *
	 * @param characterEncoding 文字コード（空なら既定）
	 * @return Writer
	 * @throws Exception 例外
	 */
	public PrintWriter getWriter(String characterEncoding) throws Exception {
		if (pw == null) {
			if (BcStringUtil.isEmpty(characterEncoding)) {
				// With no encoding, the writer uses the platform default charset and the
				// response's character encoding is left unchanged.
				pw = new PrintWriter(new OutputStreamWriter(getOutputStream()));
			} else {
				// Setting the response encoding keeps the declared charset consistent with the
				// bytes the writer produces.
				httpRes.setCharacterEncoding(characterEncoding);
				pw = new PrintWriter(new OutputStreamWriter(getOutputStream(), characterEncoding));
			}
		}
		return pw;
	}

	/**
	 * サイトのデータソースのセッションを返す。初回に開き、要求の終わり（desturuct）に閉じる.
	 *
	 * @param owner セッションの所有者
	 * @return セッション
	 * @throws Exception データソースが無い場合
	 */
	public synchronized DtsSession getDtsSession(Object owner) throws Exception {
		if (dtsSession == null) {
			dtsSession = DtsSessionFactoryManegaer.getInstance().createSession(siteContext.getDataSourceName(), owner);
		}
		return dtsSession;
	}

	/**
	 * 要求の終わりの後始末. 書き残しを送り、開いたセッションを閉じる.
	 */
	@Override
	public void desturuct() throws Exception {
		super.desturuct();
		// Flushing sends any text still buffered in the writer. The stream itself is not closed
		// here.
		if (pw != null) {
			pw.flush();
		}
		if (dtsSession != null) {
			// The field is cleared before close, so a repeated desturuct, or one after a failed
			// close, does not close the same session again.
			DtsSession session = dtsSession;
			dtsSession = null;
			session.close();
		}
	}
}

/*
 * Carries the state of one web request as a session argument: the servlet request and response,
 * Web container, site context, HTTP session manager, servlet path and path info, RMI method
 * context and a free user object. Request parameters, the output stream and the writer are built
 * lazily on first demand and then cached in fields. Because they are built from the stored request
 * and response, setRequest and setResponse must run before those getters. desturuct releases the
 * base state and then drops the request-side references.
 */
package jp.co.talrilia.module.wbfw.container;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Calendar;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.datasource.DtsSessionArgument;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbfw.session.WbxSessionManager;
import jp.co.talrilia.rmi.common.RmiMethodContext;
import jp.co.talrilia.web.server.WbsContainer;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsSiteContext;

/**
 * <b>Webコンテナ引数クラス</b><br>
 * 
 */
public class WbfwWcbArgument extends DtsSessionArgument implements Serializable
{
	/**
	 *
	 */
	private static final long serialVersionUID = -8978329360183569163L;

	/**
	 * リクエスト
	 */
	private HttpServletRequest httpReq;

	/**
	 * レスポンス
	 */
	private HttpServletResponse httpRes;

	/**
	 * リクエストコンテキスト
	 */
	private WbsRequestParameter requestParameter;

	/** 処理開始日時 */
	public Calendar startDateTime;

	/** ServletOutputStream */
	private ServletOutputStream os;

	/** PrintWriter */
	private PrintWriter pw;

	/** Webコンテナ */
	private WbsContainer container;

	/** サイトコンテキスト */
	private WbsSiteContext siteContext;

	/** TerminalType */
	public WbfwConstants.TerminalType terminalType;

	/** HTTPセッションマネージャー */
	private WbxSessionManager httpSessionManager;

	/** サーブレットpath */
	public String servletPath;

	/** pathInfo */
	public String pathInfo;

	/*---------------------------------------------------------------
	 * RMIオプション
	 *---------------------------------------------------------------*/
	/** メソッドコンテキスト */
	public RmiMethodContext methodContext;

	/*---------------------------------------------------------------
	 * ユーザーオフジェクト
	 *---------------------------------------------------------------*/
	/** ユーザーオブジェクト */
	public Object userObject;

	/**
	 * @return the httpReq
	 */
	public HttpServletRequest getRequest()
	{
		return httpReq;
	}

	/**
	 * @param httpReq set the httpReq
	 */
	public void setRequest(HttpServletRequest httpReq)
	{
		this.httpReq = httpReq;
	}

	/**
	 * @return the httpRes
	 */
	public HttpServletResponse getResponse()
	{
		return httpRes;
	}

	/**
	 * @param httpRes set the httpRes
	 * @throws Exception 例外
	 */
	public void setResponse(HttpServletResponse httpRes) throws Exception
	{
		// レスポンスをセット
		this.httpRes = httpRes;
	}

	/**
	 * リクエストコンテキストを返します。
	 *
	 * @return リクエストコンテキスト
	 * @throws Exception 例外
	 */
	public WbsRequestParameter getRequestParameter() throws Exception
	{
		// Fast path without locking: once parsing has happened, every later call returns the same
		// parameter object.
		if(requestParameter != null)
		{
			return requestParameter;
		}
		// Locks on this instance so that two threads asking at the same time parse the request
		// body only once.
		synchronized(this)
		{
			// Checked again because another thread may have finished parsing while this one was
			// waiting for the lock.
			if(requestParameter != null)
			{
				return requestParameter;
			}

			// The application's temp directory is handed to the parser together with the stored
			// request, so httpReq must already be set.
			File tempDir = AfbApplication.getInstance().getTempDir();
			requestParameter = WbfwUtil.parseRequestParameter(httpReq, tempDir);
		}

		return requestParameter;
	}

	/**
	 * @return the container
	 */
	public WbsContainer getWebContainer()
	{
		return container;
	}

	/**
	 * @param webContainer set the container
	 */
	public void setWebContainer(WbsContainer webContainer)
	{
		this.container = webContainer;
	}

	/**
	 * HTTPセッションマネージャーを取得します。
	 *
	 * @return httpSessionManager HTTPセッションマネージャー
	 */
	public WbxSessionManager getHttpSessionManager()
	{
		return httpSessionManager;
	}

	/**
	 * HTTPセッションマネージャーをセットします。
	 *
	 * @param httpSessionManager HTTPセッションマネージャー
	 */
	public void setHttpSessionManager(WbxSessionManager httpSessionManager)
	{
		this.httpSessionManager = httpSessionManager;
	}

	/**
	 * サイトコンテキストを返します。
	 *
	 * @return サイトコンテキスト
	 */
	public WbsSiteContext getSiteContext()
	{
		return siteContext;
	}

	/**
	 * サイトコンテキストを設定します。
	 *
	 * @param siteContext サイトコンテキスト
	 */
	public void setSiteContext(WbsSiteContext siteContext)
	{
		this.siteContext = siteContext;
	}

	/**
	 * 出力ストリームを取得します。
	 *
	 * @return 出力ストリーム
	 * @throws Exception 例外
	 */
	public ServletOutputStream getOutputStream() throws Exception
	{
		// The response stream is fetched once and cached, so the writers below and direct callers
		// share one stream. If httpRes is null, for example after desturuct, this throws
		// NullPointerException.
		if(os == null)
		{
			os = httpRes.getOutputStream();
		}
		return os;
	}

	/**
	 * レスポンスに書き込むWriterを取得します。
	 *
	 * @param characterEncoding Writerの文字エンコーディング
	 * @return 出力ストリーム
	 * @throws Exception 例外
	 */
	public PrintWriter getWriter(String characterEncoding) throws Exception
	{
		// The first call fixes the encoding. For example, getWriter("UTF-8") followed by
		// getWriter("Shift_JIS") returns the same UTF-8 writer both times.
		if(pw != null)
		{
			return pw;
		}

		// 文字エンコーディング指定がなければ既定のエンコーディングで生成
		if(BcStringUtil.isEmpty(characterEncoding))
		{
			// With a null or empty name, OutputStreamWriter uses the platform default charset.
			pw = new PrintWriter(new OutputStreamWriter(getOutputStream()));
		}
		else
		{
			// An unknown encoding name throws UnsupportedEncodingException before pw is assigned,
			// so pw stays null and a later call can try again.
			pw = new PrintWriter(new OutputStreamWriter(getOutputStream(), characterEncoding));
		}
		return pw;
	}

	/**
	 * レスポンスに書き込むWriterを取得します。
	 *
	 * @return 出力ストリーム
	 * @throws Exception 例外
	 */
	public PrintWriter getWriter() throws Exception
	{
		// Passing null selects the platform default charset, unless a writer already exists, in
		// which case that writer is returned.
		return getWriter(null);
	}

	/**
	 * Cookieが使えるかどうかチェックします。
	 *
	 * @return Cookieが使える上の場合
	 */
	public boolean isUsableCookie()
	{
		// Returns false for every request, without looking at the stored request.
		return false;
	}


	@Override
	public void desturuct() throws Exception
	{
		// The base class is released first, then this class's own fields.
		super.desturuct();

		// After this, getOutputStream and getWriter fail, because httpRes is null. servletPath,
		// pathInfo, startDateTime, methodContext and userObject keep their values.
		httpReq = null;
		httpRes = null;
		requestParameter = null;
		container = null;
		httpSessionManager = null;
		siteContext = null;
		os = null;
		pw = null;
		terminalType = null;
		httpSessionManager = null;
	}

}

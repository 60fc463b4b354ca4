/*
 * Collects static helpers that a servlet-based web layer calls around each request: reading and
 * setting cookies, writing strings, JSON, HTML and files to the response, finding resource files
 * under the site's resource directories, parsing form and multipart parameters, and building URL
 * query strings. Controllers are looked up by class name and kept as shared instances, and their
 * methods that take one WbsArgument are called by reflection. File output runs from
 * outputFile(File), through an optional static byte cache, to outputFile(String, byte[]), which
 * sets headers and then either streams the bytes or re-sends them as HTML text. Parameter parsing
 * picks plain, mobile or multipart handling from the request headers, and multipart fields that
 * repeat or whose names end in "[]" become lists.
 */
package jp.co.talrilia.module.wbfw.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jp.co.talrilia.activation.BcMimeUtil;
import jp.co.talrilia.base.charset.BcCharsetNames;
import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcLangUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.io.BsStreamTransmitter;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.net.BsNetUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcObjectNotFoundException;
import jp.co.talrilia.base.util.BcReflectUtil;
import jp.co.talrilia.base.util.BsSharedObjectManager;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.base.yaml.BsYamlUtil;
import jp.co.talrilia.css.common.CssConstants;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.http.HttpConstants;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.mmdx.MmdxUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.web.server.WbsUrlParameterMap;
import jp.co.talrilia.web.session.WbsHttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * WEBフレームワーク共通ユーティリティ
 *
 * 機能
 * ・Cookie、レスポンス出力、リクエストパラメータ解析、URLクエリ作成などの共通処理
 */
public class WbfwUtil
{
	/**
	 * 内部処理用
	 */
	public static Class<?>[] paramTypeArray = new Class[]{WbsArgument.class};


	// for private
	private WbfwUtil()
	{
		// なにもしない
	}

	//--------------------------------------
	// Cookie

	/**
	 * CookieをHTTPレスポンスに設定
	 *
	 * @param servReq HTTPリクエスト
	 * @param httpRes HTTPレスポンス
	 * @param name Cookie名
	 * @param value 値
	 * @param maxAge 保存期間(秒)
	 */
	public static void setCookie(HttpServletRequest servReq, HttpServletResponse httpRes, String name, String value, int maxAge)
	{
		// Cookie path "/" makes it visible to the whole site; a negative maxAge, as getSession
		// passes, makes it a browser-session cookie under the servlet spec, and 0 deletes it.
		Cookie cookie = new Cookie(name, value);
		cookie.setMaxAge(maxAge);
		cookie.setPath("/");

		// Secure is set only when the request scheme is https, compared case-insensitively, so the
		// same call still works over plain http.
		if (BsNetUtil.Protocol.https.name().equalsIgnoreCase(servReq.getScheme()))
		{
			cookie.setSecure(true);
		}
		httpRes.addCookie(cookie);
	}

	/**
	 * Cookieを取得
	 *
	 * @param servReq
	 * @param name
	 * @return クッキー。存在しない場合はnull。
	 */
	public static Cookie getCookie(HttpServletRequest servReq, String name)
	{
		// getCookies returns null rather than an empty array when the request has no cookies,
		// hence the guard; the loop returns the first cookie whose name matches exactly, case
		// included.
		Cookie[] cookies = servReq.getCookies();
		if (cookies == null)
		{
			return null;
		}

		for (int idx = 0; idx < cookies.length; idx += 1)
		{
			Cookie cookie = cookies[idx];
			if (cookie.getName().equals(name))
			{
				return cookie;
			}
		}

		return null;
	}

	/**
	 * Cookieを取得
	 *
	 * @param servReq
	 * @param name
	 * @return Cookie値
	 */
	public static String getCookieValue(HttpServletRequest servReq, String name)
	{
		// A missing cookie and a request with no cookies both give null here, because getCookie
		// returns null in both cases.
		Cookie cookie = getCookie(servReq, name);
		if (cookie != null)
		{
			return cookie.getValue();
		}

		return null;
	}

	/**
	 * Cookieのダンプ
	 *
	 * @param servReq
	 */
	public static void cookieLog(HttpServletRequest servReq)
	{
		// Writes every cookie name and value at debug level and does nothing when there are none.
		Cookie[] cookies = servReq.getCookies();
		if (cookies == null)
		{
			return;
		}

		for (int idx = 0; idx < cookies.length; idx += 1)
		{
			Cookie cookie = cookies[idx];
			BcLogUtil.debug("cookie:"
					+ "name=" + cookie.getName()
					+ " value=" + cookie.getValue()
					);
		}
	}

	// Cookie
	//--------------------------------------

	/**
	 * レスポンスの設定
	 *
	 * @param wcbArg
	 * @param fileName
	 * @throws Exception
	 */
	public static void setResponseHeader(WbsArgument wcbArg, String fileName) throws Exception
	{
		// The content type comes from the file name alone, so callers such as outputHtml pass a
		// made-up name just to pick a type.
		String mimeType = BcMimeUtil.getMimeType(fileName);
		wcbArg.getResponse().setContentType(mimeType);
		// The file name is URL-encoded with BcConstants.charset, so spaces become "+" in the
		// header value.
		String fileName2 = URLEncoder.encode(fileName, BcConstants.charset.name());

		// Inline disposition asks the browser to show the content rather than save it; the encoded
		// name is wrapped in double quotes.
		wcbArg.getResponse().setHeader("Cache-Control", "public");
		wcbArg.getResponse().setHeader("Content-Disposition", "inline; filename=" + BcStringUtil.doubleQuotation(fileName2));
	}

	/**
	 * 文字列出力
	 *
	 * @param wcbArg
	 * @param str
	 * @throws Exception
	 */
	public static void output(WbsArgument wcbArg, String str) throws Exception
	{
		// The writer is fetched for a named charset, then printed to and flushed so the text
		// reaches the response; it is not closed here.
		PrintWriter printWriter = null;

		switch (WbfwConstants.TerminalType.Smartphone)
		{
		case CellularPhone:
			printWriter = wcbArg.getWriter(BcCharsetNames.SJIS.value);
			break;

		default:
			printWriter = wcbArg.getWriter(BcConstants.charset.name());
			break;
		}

		printWriter.print(str);
		printWriter.flush();
	}

	/**
	 * HTML出力
	 *
	 * @param wcbArg
	 * @param html
	 * @throws Exception
	 */
	public static void outputHtml(WbsArgument wcbArg, String html) throws Exception
	{
		// "dummy.html" only steers setResponseHeader to the HTML content type, and it also ends up
		// as the Content-Disposition file name.
		setResponseHeader(wcbArg, "dummy.html");
		output(wcbArg, html);
	}

	/**
	 * text出力
	 *
	 * @param wcbArg
	 * @param html
	 * @throws Exception
	 */
	public static void outputText(WbsArgument wcbArg, String html) throws Exception
	{
		// Unlike outputHtml, only the content type is set, with no Cache-Control or
		// Content-Disposition header.
		wcbArg.getResponse().setContentType(BcMimeUtil.MimeType.text_plain.value);
		output(wcbArg, html);
	}

	/**
	 * JSON出力
	 *
	 * @param wcbArg
	 * @param jsonStr
	 * @throws Exception
	 */
	public static void outputJsonStr(WbsArgument wcbArg, String jsonStr) throws Exception
	{
		wcbArg.getResponse().setContentType(BcMimeUtil.MimeType.application_json.value);
		output(wcbArg, jsonStr);
	}

	/**
	 * JSON出力
	 *
	 * @param wcbArg
	 * @param entity
	 * @throws Exception
	 */
	public static void outputJson(WbsArgument wcbArg, Object entity) throws Exception
	{
		String jsonStr = null;
		// A JsonNode already holds a JSON tree, so its toString is written; any other object is
		// serialized with the shared mapper from JacksonUtil.
		if (entity instanceof JsonNode)
		{
			JsonNode jsonNode = (JsonNode)entity;
			jsonStr = jsonNode.toString();
		}
		else
		{
			ObjectMapper objectMapper = JacksonUtil.getObjectMapper();
			jsonStr = objectMapper.writeValueAsString(entity);
		}

		outputJsonStr(wcbArg, jsonStr);
	}

	/**
	 * ファイル出力
	 *
	 * @param wcbArg
	 * @param fileName ファイル名
	 * @param bytes ファイル内容
	 * @throws Exception
	 */
	public static void outputFile(WbsArgument wcbArg, String fileName, byte[] bytes) throws Exception
	{
		// Headers are set before any body byte is written, because headers cannot change once the
		// response is committed.
		setResponseHeader(wcbArg, fileName);
		InputStream is = null;
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
		is = byteArrayInputStream;
		// The extension picks the branch: HTML goes through the text writer, while anything else
		// is copied byte for byte to the servlet output stream.
		String extention = BcFileUtil.getExtention(fileName);
		// HTML content is decoded with BcConstants.charset and re-sent through outputHtml. That
		// call sets the headers again from "dummy.html", replacing the ones set above.
		if (HtmlUtil.isHtml(extention))
		{
			StringBuilder html = new StringBuilder();

			html.append(BcStreamUtil.readAsString(is, BcConstants.charset));
			outputHtml(wcbArg, html.toString());

		}
		else
		{
			BcStreamUtil.transmit(is, wcbArg.getResponse().getOutputStream(), -1);
		}
	}

	/** 利用する場合、リソース置き場を絞っていなければならない */
	protected static boolean fileCashEnabled = false;
	/** 利用する場合、リソース置き場を絞っていなければならない */
	protected static Map<String, byte[]> fileMap = new HashMap<String, byte[]>();

	/**
	 * ファイル出力。キャッシュが有効な場合はファイル内容をキャッシュする。
	 *
	 * @param wcbArg
	 * @param file
	 * @throws Exception
	 */
	public static void outputFile(WbsArgument wcbArg, File file) throws Exception
	{
		// The cache key is file.getPath(), so one file reached through two different path strings
		// gets two entries, and cached bytes are served without checking that the file still
		// exists.
		byte[] bytes = null;

		if (fileCashEnabled)
		{
			bytes = fileMap.get(file.getPath());
		}
		if (bytes != null)
		{
			outputFile(wcbArg, file.getName(), bytes);
			return;
		}

		// A missing file and a directory both answer 404 and return before any header is set.
		if (!file.exists())
		{
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (file.isDirectory())
		{
			BcLogUtil.debug("File is directory.");
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		// The whole file is read into memory first so the bytes can be cached and handed to
		// outputFile; memory use grows with file size, and try-with-resources closes the stream
		// even when reading fails.
		try (InputStream is  = new BufferedInputStream(new FileInputStream(file)))
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			BcStreamUtil.transmit(is, byteArrayOutputStream, -1);
			// This class only ever adds to fileMap, so once cached, a file keeps being served from
			// memory after it changes on disk.
			if (fileCashEnabled)
			{
				fileMap.put(file.getPath(), byteArrayOutputStream.toByteArray());
			}
			bytes = byteArrayOutputStream.toByteArray();
		}
		catch (Exception ex)
		{
			throw ex;
		}

		outputFile(wcbArg, file.getName(), bytes);
	}

	/**
	 * ファイル出力
	 *
	 * @param wcbArg
	 * @param file
	 * @throws Exception
	 */
	public static void outputFile_Z(WbsArgument wcbArg, File file) throws Exception
	{
		// Same 404 checks as outputFile(File), but the file is then streamed straight from disk,
		// with no caching and no HTML re-decoding.
		if (!file.exists())
		{
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (file.isDirectory())
		{
			BcLogUtil.debug("File is directory.");
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		setResponseHeader(wcbArg, file.getName());

		try (InputStream is  = new BufferedInputStream(new FileInputStream(file)))
		{
			BcStreamUtil.transmit(is, wcbArg.getResponse().getOutputStream(), -1);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * リソース格納ディレクトリ毎にファイルを検索
	 *
	 * @param wcbArg
	 * @param path
	 * @return 見つかったファイル。無い場合はnull。
	 * @throws Exception
	 */
	protected static File getFile_0(WbsArgument wcbArg, String path) throws Exception
	{
		// Resource directories are tried in list order and the first that contains the path wins,
		// so earlier directories override later ones.
		WbsSiteContext siteContext = wcbArg.getSiteContext();
		File styleFile = null;

		for (File dir : siteContext.resourceDirList)
		{
			File file = new File(dir, path);
			// Candidates that resolve outside their directory are skipped; for example dir "/res"
			// with path "../etc/x" normalizes to "/etc/x" and is ignored.
			if (!isInsideDir(dir, file))
			{
				continue;
			}
			if (file.exists())
			{
				styleFile = file;
				break;
			}
		}

		return styleFile;
	}

	/**
	 * ファイルがディレクトリ配下にあるかを判定する
	 *
	 * @param dir ディレクトリ
	 * @param file ファイル
	 * @return true=ディレクトリ配下
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			// Both paths are made absolute and normalized so ".." segments collapse before the
			// compare; Path.startsWith compares whole name elements, so "/res2/a" does not count
			// as inside "/res".
			Path base = dir.toPath().toAbsolutePath().normalize();
			Path target = file.toPath().toAbsolutePath().normalize();
			return target.startsWith(base);
		}
		catch (InvalidPathException ex)
		{
			// A path the file system cannot represent counts as outside, so getFile_0 just moves
			// on to the next directory.
			return false;
		}
	}

	/**
	 * ファイルを検索
	 *
	 * @param wcbArg
	 * @param path
	 * @return 見つかったファイル。無い場合はnull。
	 * @throws Exception
	 */
	public static File getFile(WbsArgument wcbArg, String path) throws Exception
	{
		WbsSiteContext siteContext = wcbArg.getSiteContext();
		File styleFile = null;

		// Only paths ending in "/ext_color.css" take the theme branch; every other path resolves
		// through getFile_0 unchanged.
		if (path.endsWith("/ext_color.css"))// テーマカラーに応じたCSS
		{
			if (!BcStringUtil.isEmpty(siteContext.theme)) // テーマ指定がある場合のみ
			{
				// The "theme" directory is itself found through the resource directories, so the
				// same containment check applies to it.
				File themeDir = WbfwUtil.getFile_0(wcbArg, "theme");
				if (themeDir == null)
				{
					styleFile = null;
				}
				else
				{
					// 生成先のCSS
					File themedCssFile = new File(themeDir, siteContext.theme + "." + CssConstants.FileExtention.css);
					// The themed CSS is generated once and then reused for as long as it exists,
					// so edits to the YAML or to color.txt take effect only after "<theme>.css" is
					// deleted.
					if (!themedCssFile.exists())
					{
						File themeYamlFile = new File(themeDir, siteContext.theme + BsYamlUtil.EXTENTION_dot_yml);
						// The YAML root is cast to Map, so a theme file whose top level is not a
						// mapping fails with ClassCastException.
						Map<?, ?> color_map = (Map<?, ?>)BsYamlUtil.load(themeYamlFile);

						File colorTmplFile = new File(themeDir, "color.txt");
						byte[] bytes = BcStreamUtil.readWithClose(new FileInputStream(colorTmplFile));
						// The template bytes are decoded with the platform default charset,
						// because no charset is passed to the String constructor.
						String css = new String(bytes);

						// Each YAML key is turned into a placeholder by
						// BcStringUtil.toPlaceholder, and every occurrence is replaced with the
						// value's string form; keys that do not appear in the template change
						// nothing.
						for (Map.Entry<?, ?> mapEentry : color_map.entrySet())
						{
							css = css.replace(BcStringUtil.toPlaceholder(mapEentry.getKey().toString()), mapEentry.getValue().toString());
						}

						BcFileUtil.save(themedCssFile, css);
					}
					styleFile = themedCssFile;
				}
			}
			else // テーマ指定がない場合null
			{
				styleFile = null;
			}
		}
		else
		{
			styleFile = WbfwUtil.getFile_0(wcbArg, path);
		}

		return styleFile;
	}

	/**
	 * HTTPメソッドの指定がPOST指定かのチェック
	 *
	 * @param method
	 * @return true=POST指定
	 */
	public static boolean isPost(String method)
	{
		// The match ignores case, so "post" and "Post" also count as POST.
		return BcStringUtil.equalsIgnoreCase(method, "POST");
	}

	/**
	 * クライアントからのマルチパートデータか否かの判定
	 *
	 * @param contentType HTTP ヘッダーのContent-Type
	 *
	 * @return true:マルチパートデータ
	 */
	public static boolean isMultipartFormData(String contentType)
	{
		// A missing or empty Content-Type is not multipart; otherwise a case-sensitive prefix test
		// is used, which still matches values carrying "; boundary=..." after the type.
		if (BcStringUtil.isEmpty(contentType))
		{
			return false;
		}
		return contentType.startsWith("multipart/form-data");
	}

	/**
	 * ページ件数の算出<br>
	 * 全データ件数が1ページ当たりの表示件数で割り切れない場合、1加算される
	 * （1ページ当たりの表示件数が0以下の場合、-1とする）。
	 *
	 * @param rowCount 全データ件数
	 * @param rowCountAtPage 1ページ当たりの表示件数
	 *
	 * @return ページ件数
	 */
	public static int calcPageCount
		(
				int rowCount,
				int rowCountAtPage
		)
	{
		// A page size of zero or less returns -1 instead of reaching the division below.
		if (rowCountAtPage <= 0)
		{
			return -1;
		}

		// Example: 25 rows at 10 per page gives 25/10 = 2, and the remainder 5 adds one page, so
		// the result is 3; 20 rows give exactly 2 and 0 rows give 0.
		int pageCount = (rowCount / rowCountAtPage);

		// 1ページに表示する件数の倍数でない場合、表示ページ数に1加算。
		if (rowCount % rowCountAtPage > 0)
		{
			pageCount += 1;
		}

		return pageCount;
	}

	/**
	 * コントローラのメソッドを呼び出す
	 *
	 * @param className クラス名
	 * @param methodName メソッド名
	 * @param wcbArg WEBモジュール入力データ
	 * @throws Exception
	 */
	public static void invoke(String className, String methodName, WbsArgument wcbArg) throws Exception
	{
		// Controllers are kept in BsSharedObjectManager under their class name; this first read
		// takes no lock, to serve the usual case where the instance already exists.
		Object targetInstance = BsSharedObjectManager.getInstance().get(className);

		Class<?> clazz = null;
		if (targetInstance == null)
		{
			clazz = BcLangUtil.classForName(className);
			// Double-checked creation: the map is read again while holding the Class object's
			// lock, so two threads racing on a first request create only one instance.
			synchronized(clazz)
			{
				targetInstance = BsSharedObjectManager.getInstance().get(className);
				if (targetInstance == null)
				{
					targetInstance = BcReflectUtil.createInstance(clazz);

					BsSharedObjectManager.getInstance().put(className, targetInstance);
				}
			}
		}
		else
		{
			// For an instance that already exists, the class is taken from the instance itself,
			// not loaded by name.
			clazz = targetInstance.getClass();
		}

		if (clazz == null)
		{
			throw new BcObjectNotFoundException("Not Found. class=" + className);
		}

		// Both paths end in the instance overload, which does the method lookup and the call.
		invoke(targetInstance, methodName, wcbArg);
	}

	/**
	 * インスタンスのメソッドを呼び出す（スーパークラスも検索する）
	 *
	 * @param targetInstance インスタンス
	 * @param methodName メソッド名
	 * @param wcbArg WEBモジュール入力データ
	 * @throws Exception
	 */
	public static void invoke(Object targetInstance, String methodName, WbsArgument wcbArg) throws Exception
	{
		// The search walks from the runtime class up the superclass chain, so a subclass
		// declaration takes precedence over a parent's; only methods whose sole parameter is
		// WbsArgument, per paramTypeArray, match.
		Class<?> clazz = targetInstance.getClass();

		Method method = null;
		do
		{
			try
			{
				// getDeclaredMethod sees only methods declared on that exact class, including
				// non-public ones, which is why the loop climbs to the parents itself.
				method = clazz.getDeclaredMethod(methodName, paramTypeArray);
			}
			catch (NoSuchMethodException e)
			{
				// スーパークラスを検索する
			}
			if (method != null)
			{
				break;
			}

			clazz = clazz.getSuperclass();
		}
		while (clazz != null);

		if (method == null)
		{
			// The message names the runtime class and the method, for example "Foo#save".
			throw new BcObjectNotFoundException("Not Found. method=" + targetInstance.getClass().getName() + "#" + methodName);
		}

		Object[] paramArray = new Object[]{wcbArg};

		try
		{
			// Reflection wraps whatever the controller throws in InvocationTargetException; it is
			// unwrapped below so callers see the original exception.
			method.invoke(targetInstance, paramArray);
		}
		catch (InvocationTargetException ex)
		{
			// 呼び出し先で発生した例外を送出する（Exception以外はラップする）
			Throwable throwable = ex.getCause();
			// Checked and runtime exceptions are rethrown unchanged; Errors and other Throwables
			// are wrapped in a new Exception to fit the throws clause.
			if (Exception.class.isAssignableFrom(throwable.getClass()))
			{
				throw (Exception)throwable;
			}
			throw new Exception(throwable);
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * HTTPリクエストをパースして情報を返す
	 *
	 * @param httpReq HTTPリクエスト
	 * @param tempDir ファイルアップロード時に利用される一時フォルダ
	 *
	 * @return リクエスト情報
	 * @throws Exception
	 */
	public static WbsRequestParameter parseRequestParameter(HttpServletRequest httpReq, File tempDir) throws Exception
	{
		// Non-multipart requests fill only map; uploadContextList is assigned only on the
		// multipart path.
		WbsRequestParameter requestParameter = new WbsRequestParameter();

		boolean isMultiPart = isMultipartFormData(httpReq.getContentType());

		if (!isMultiPart)
		{
			// Plain form or query requests are decoded with BcConstants.charset, and the mobile
			// check happens inside extractParameters.
			requestParameter.map = extractParameters(httpReq, BcConstants.charset.name());
			return requestParameter;
		}

		// マルチパートの場合
		DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();

		// 一時フォルダが無い場合に作成
		BcFileUtil.mkdirs(tempDir);

		// Uploaded items too large to keep in memory are written by the factory into tempDir, so
		// the directory is created first.
		diskFileItemFactory.setRepository(tempDir);

		ServletFileUpload servletFileUpload = new ServletFileUpload(diskFileItemFactory);
		List<?> fileItemList = servletFileUpload.parseRequest(httpReq);

		requestParameter.map = new WbsUrlParameterMap();
		requestParameter.uploadContextList = new ArrayList<>();

		for (int idx = 0; idx < fileItemList.size(); idx += 1)
		{
			FileItem fileItem = (FileItem)fileItemList.get(idx);
			// Form fields are decoded with BcConstants.charset and stored by name, while file
			// parts go to the else branch.
			if (fileItem.isFormField())
			{
				final String itemValue = fileItem.getString(BcConstants.charset.name());
				List<String> valueList = null;
				// Example: fields "x=1" then "x=2" first store the String "1", then find it, turn
				// it into the list ["1","2"]; a single "tags[]=a" still becomes ["a"], because
				// "[]" names always get a list.
				Object existingValue = requestParameter.map.get(fileItem.getFieldName());
				if (existingValue instanceof List<?>)
				{
					valueList = (List<String>)existingValue;
				}
				else if (isArrayParam(fileItem.getFieldName()))
				{
					valueList = new ArrayList<String>();
					requestParameter.map.put(fileItem.getFieldName(), valueList);
				}
				else if(null != existingValue)
				{
					valueList = new ArrayList<String>();
					valueList.add(existingValue.toString());
					requestParameter.map.put(fileItem.getFieldName(), valueList);
				}

				if (null == valueList)
				{
					requestParameter.map.put(fileItem.getFieldName(), itemValue);
				}
				else
				{
					valueList.add(itemValue);
				}
			}
			else
			{
				// 入力エリアに値を入力しなかった場合ファイル名もBlankならば登録無
				if(!BcStringUtil.isEmpty(fileItem.getName()))
				{
					// A file input left blank arrives with an empty file name and is skipped;
					// every other file part is copied to a temp file and recorded.
					WbsUploadContext uploadContext = fileUpload(fileItem, tempDir);
					requestParameter.uploadContextList.add(uploadContext);
				}
			}
		}
		return requestParameter;
	}

	/**
	 * パラメータの配列指定の命名規則<br>
	 * （名前の後に、"[]"を付ける）
	 */
	public static final String SUFFUX_ARRAY = "[]";

	/**
	 * パラメータに置ける配列指定かのチェック
	 *
	 * @param paramName パラメータ名
	 * @return true = 配列指定。
	 */
	public static boolean isArrayParam(String paramName)
	{
		// The "[]" suffix marks an array parameter; toElementName appends the same suffix, so
		// names built there are parsed as lists.
		return paramName.endsWith(SUFFUX_ARRAY);
	}

	/**
	 * アップロードファイルを一時ファイルに保存する
	 *
	 * @param fileItem アップロード項目
	 * @param tempDir 一時ファイルのファイルディレクトリ
	 * @return アップロード情報
	 * @throws Exception
	 */
	public static WbsUploadContext fileUpload(FileItem fileItem, File tempDir) throws Exception
	{
		try (BufferedInputStream is = new BufferedInputStream(fileItem.getInputStream()))
		{
			// createTempFile picks a unique "upload_*.tmp" name in tempDir; this method never
			// deletes it, so whoever handles the returned context owns the file.
			File destfile = File.createTempFile("upload_", ".tmp", tempDir);

			try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(destfile)))
			{
				BsStreamTransmitter streamTransmitter = new BsStreamTransmitter();
				// The inner try-with-resources closes the output before the context is built, so
				// the temp file is complete when it is returned.
				streamTransmitter.transmit(is, os);
			}
			catch (Exception ex)
			{
				throw ex;
			}

			WbsUploadContext uploadContext = new WbsUploadContext();
			uploadContext.fieldName = fileItem.getFieldName();
			uploadContext.fileName = fileItem.getName();
			uploadContext.tempFile = destfile;
			return uploadContext;
		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	/**
	 * パラメータ取得
	 *
	 * @param httpReq
	 * @param encoding
	 * @return パラメータマップ
	 * @throws Exception
	 */
	public static WbsUrlParameterMap extractParameters(HttpServletRequest httpReq, String encoding) throws Exception
	{
		WbsUrlParameterMap parameterMap = null;

		// The User-Agent header decides the path: mobile agents get Windows-31J handling, all
		// others use the given encoding.
		String userAgent = httpReq.getHeader(HttpConstants.RequestHeader.User_Agent.value);
		boolean isMobile = HttpConstants.isMobile(userAgent);

		if (isMobile)
		{
			parameterMap = extractParametersMobile(httpReq);
		}
		else
		{
			parameterMap = new WbsUrlParameterMap();
			// Only POST and GET are read, and any other method returns an empty map; each name
			// keeps one value, because getParameter returns only the first.
			if ("POST".equalsIgnoreCase(httpReq.getMethod()))
			{
				// パラメータ読込前にエンコーディングを設定する
				httpReq.setCharacterEncoding(encoding);

				Enumeration<?> enumeration = httpReq.getParameterNames();

				while (enumeration.hasMoreElements())
				{
					String key = (String)enumeration.nextElement();

					String value = httpReq.getParameter(key);

					parameterMap.put(key, value);
				}
			}
			else if ("GET".equalsIgnoreCase(httpReq.getMethod()))
			{
				// As for POST, the encoding must be set before the first parameter is read, since
				// the container decodes the parameters on that first read.
				httpReq.setCharacterEncoding(encoding);

				Enumeration<?> enumeration = httpReq.getParameterNames();

				while (enumeration.hasMoreElements())
				{
					String key = (String)enumeration.nextElement();

					String value = httpReq.getParameter(key);

					parameterMap.put(key, value);
				}
			}
		}

		return parameterMap;
	}

	/**
	 * HTTPセッションを文字列化
	 *
	 * @param httpSession セション
	 * @return セション文字列
	 * @throws Exception
	 */
	public static String httpSessionInfo(WbsHttpSession httpSession) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		// Timestamps are formatted to the millisecond, and endTime is added only once the session
		// has an invalidated time.
		sb.append("id=" + httpSession.getId());
		sb.append(" creationTime=" + BcTimeUtil.toString(httpSession.getCreationTime(), "yyyy/MM/dd HH:mm:ss.SSS"));
		sb.append(" lastAccessedTime=" + BcTimeUtil.toString(httpSession.getLastAccessedTime(), "yyyy/MM/dd HH:mm:ss.SSS"));
		sb.append(" maxInactiveInterval(sec)=" + httpSession.getMaxInactiveInterval());
		sb.append(" attributeSize=" + httpSession.getAttributeMap().size());
		if (httpSession.getInvalidatedTime() != null)
		{
			sb.append(" endTime=" + BcTimeUtil.toString(httpSession.getInvalidatedTime(), "yyyy/MM/dd HH:mm:ss.SSS"));
		}

		return sb.toString();
	}

	/**
	 * モバイル端末のパラメータ取得
	 *
	 * @param httpReq HTTPリクエスト
	 * @return パラメータマップ
	 * @throws Exception
	 */
	public static WbsUrlParameterMap extractParametersMobile(HttpServletRequest httpReq) throws Exception
	{
		WbsUrlParameterMap parameterMap = new WbsUrlParameterMap();

		// Set before any parameter is read, so that POST bodies are decoded as Windows-31J.
		httpReq.setCharacterEncoding("Windows-31J");

		// POSTメソッドの場合
		if (BcStringUtil.equalsIgnoreCase(httpReq.getMethod(), "POST"))
		{
			Enumeration<?> enumeration = httpReq.getParameterNames();
			BcStringUtil.isEmpty(httpReq.getCharacterEncoding());

			while (enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();

				String value = httpReq.getParameter(key);
				if (BcStringUtil.isEmpty(httpReq.getCharacterEncoding()))
				{
					// エンコーディング未設定の場合、Windows-31Jとして再デコードする
					value = new String(value.getBytes("8859_1"), "Windows-31J");
				}

				parameterMap.put(key, value);
			}
		}
		else if (BcStringUtil.equalsIgnoreCase(httpReq.getMethod(), "GET"))
		{

			Enumeration<?> enumeration = httpReq.getParameterNames();

			while (enumeration.hasMoreElements())
			{
				String key = (String)enumeration.nextElement();

				String value = httpReq.getParameter(key);
				// Each GET value is turned back into bytes as ISO-8859-1 and read again as
				// Windows-31J, which recovers the sent text when the container decoded the query
				// string as ISO-8859-1.
				value = new String(value.getBytes("8859_1"), "Windows-31J");

				parameterMap.put(key, value);
			}
		}
		else
		{
			// Unlike extractParameters, any method other than GET or POST raises an exception that
			// names the method.
			throw new Exception("httpReq.getMethod()=" + httpReq.getMethod());
		}

		return parameterMap;
	}

	/**
	 * セッションを取得<br>
	 * セションがある場合、そのIDをCookieに設定する
	 *
	 * @param wcbArg WEBモジュール入力データ
	 * @param doCreate true=セションが無い場合に生成する
	 * @param doThrow true=セションが無い場合に例外を送出する
	 * 
	 * @return セション
	 * @throws Exception セション切れの場合
	 */
	public static HttpSession getSession(WbsArgument wcbArg, boolean doCreate, boolean doThrow) throws Exception
	{
		// getSession(false) never creates a session; doCreate takes precedence over doThrow, and
		// with both false the method returns null.
		HttpSession httpSession = wcbArg.getRequest().getSession(false);

		if (httpSession == null)
		{
			if (doCreate)
			{
				httpSession = wcbArg.getRequest().getSession(true);
			}
			else if (doThrow)
			{
				throw new WbSessionTimeoutException(BcWords.getInstance().Your_session_has_expired);
			}
		}

		if (httpSession != null)
		{
			// Each call sends the session id again in the sessionId cookie with maxAge -1, so the
			// cookie lasts until the browser closes.
			WbfwUtil.setCookie(
					wcbArg.getRequest(),
					wcbArg.getResponse(),
					WbfwConstants.CookieName.sessionId.name(),
					httpSession.getId(),
					-1
					);
		}

		return httpSession;
	}

	/**
	 * パラメータをセット
	 *
	 * @param map 設定先
	 * @param key キー文字列
	 * @param value 設定値
	 * @throws Exception
	 */
	public static void putMapEntry(Map<String, String> map, Object key, Object value) throws Exception
	{
		// The key goes through toString, so a null key throws NullPointerException; the value is
		// converted by BcStringUtil.toString.
		map.put(key.toString(), BcStringUtil.toString(value));
	}

	/**
	 * サーブレットの遷移パラメータ部分作成
	 *
	 * @param key パラメータ名
	 * @param values 値
	 * @return
	 * @throws Exception
	 */
	public static String createParameter(String key, Object... values) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		sb.append(key);
		// A null values array yields just the key with no "="; otherwise the values are joined by
		// BcCsvUtil, and nothing is URL-encoded here.
		if (values != null)
		{
			sb.append("=");
			sb.append(BcCsvUtil.toCsv(values));
		}

		return sb.toString();
	}

	/**
	 * サーブレットの遷移パラメータ部分作成
	 *
	 * @param aEnum パラメータ名
	 * @param values 値
	 * @return
	 * @throws Exception
	 */
	public static String createParameter(Enum aEnum, Object... values) throws Exception
	{
		// The enum constant's name is used as the parameter key.
		return createParameter(aEnum.name(), values);
	}

	/**
	 * urlパラメータリスト作成
	 *
	 * @param map パラメータマップ
	 * @return パラメータ文字配列
	 * @throws Exception
	 */
	public static List<String> createParameterList(Map<String, Object> map) throws Exception
	{
		List<String> parameterList = new ArrayList<>();
		for (Map.Entry<String, Object> mapEntry : map.entrySet())
		{
			// The value is passed as a single Object, so values is never null here. A null map
			// value is handed to BcCsvUtil.toCsv as an array of one null.
			parameterList.add(createParameter(mapEntry.getKey(), mapEntry.getValue()));
		}
		return parameterList;
	}

	/**
	 * クエリー部分(?以降)作成
	 *
	 * @param parameters 各パラメータ
	 * @return クエリー部分文字列
	 * @throws Exception 例外
	 */
	public static String createUrlQuery(String... parameters) throws Exception
	{
		StringBuilder sb = new StringBuilder();

		// Empty or null entries are skipped, the first kept entry gets "?" and the rest "&":
		// ("a=1", "", "b=2") gives "?a=1&b=2", and all-empty input gives "".
		for (int i = 0; i < parameters.length; i++)
		{
			String parameter = parameters[i];
			if(!BcStringUtil.isEmpty(parameter))
			{
				if (sb.length() == 0)
				{
					sb.append("?");
				}
				else
				{
					sb.append("&");
				}
				sb.append(parameter);
			}
		}

		return sb.toString();
	}

	/**
	 * クエリー部分(?以降)作成
	 *
	 * @param parameterList パラメータリスト
	 * @return クエリー部分文字列
	 * @throws Exception 例外
	 */
	public static String createUrlQuery(List<String> parameterList) throws Exception
	{
		// The list is turned into an array so the varargs overload does the joining.
		String[] parameters = parameterList.toArray(new String[]{});

		return createUrlQuery(parameters);
	}

	/**
	 * クエリー部分(?以降)作成
	 *
	 * @param map パラメータマップ
	 * @return クエリー部分文字列
	 * @throws Exception 例外
	 */
	public static String createUrlQuery(Map<String, Object> map) throws Exception
	{
		// Each map entry becomes a "key=value" string, and these are joined into one query; an
		// empty map gives "".
		List<String> parameterList = createParameterList(map);
		return createUrlQuery(parameterList);
	}

	/**
	 * 暗号化したパラメータ部分作成。
	 * 暗号文はparamパラメータにのみ設定する。
	 *
	 * @param map 暗号化するパラメータマップ
	 * @return
	 * @throws Exception
	 */
	public static String createEncryptQuery(WbsUrlParameterMap map)
			throws Exception
	{
		// The whole map is encrypted into one string, which is URL-encoded here because
		// createParameter does no encoding; the result is the UrlParam1.param name, "=", and the
		// encoded text.
		String encryptStr = WbsEncryptor.getInstance().encryptMap(map);
		encryptStr = URLEncoder.encode(encryptStr, BcConstants.charset.name());

		return createParameter(WbfwConstants.UrlParam1.param.name(), encryptStr);
	}

	/**
	 * 暗号化パラメータ復号化
	 *
	 * @param paramMap パラメータマップ
	 * @return 復号化パラメータ
	 * @throws Exception
	 */
	public static WbsUrlParameterMap getDecryptMap(Map<String, Object> paramMap)
			throws Exception
	{
		// The value under the UrlParam1.param name is read; if it is absent or empty, an empty map
		// is returned and nothing is decrypted.
		Object encryptStr = paramMap.get(WbfwConstants.UrlParam1.param.name());

		WbsUrlParameterMap map = null;
		if(BcStringUtil.isEmpty(encryptStr))
		{
			map = new WbsUrlParameterMap();
		}
		else
		{
			map = WbsEncryptor.getInstance().decryptMap(encryptStr.toString());
		}
		return map;
	}

	/**
	 * 時刻文字列変換
	 *
	 * @param hhmm
	 * @return 時刻文字列("hh:mm")
	 * @throws Exception
	 */
	public static String toTimeValue(Short hhmm) throws Exception
	{
		if (hhmm == null)
		{
			return null;
		}

		// The number is zero-padded to four digits and split in the middle: 930 becomes "0930" and
		// then "09:30", and 5 becomes "00:05".
		String tmpString = BcStringUtil.fillPrefix(Short.toString(hhmm), 4, '0');

		StringBuilder sb = new StringBuilder();
		sb.append(tmpString.substring(0, 2));
		sb.append(':');
		sb.append(tmpString.substring(2, 4));

		return sb.toString();
	}

	/**
	 * プレースホルダー用文字列生成
	 *
	 * @param name 名前
	 * @return プレースホルダー文字列
	 */
	public static String toPlaceHolder(String name)
	{
		// Example: "name" gives "${name}".
		return "${" + name + "}";
	}

	/**
	 * プレースホルダー用文字列生成
	 *
	 * @param aEnum enum
	 * @return プレースホルダー文字列
	 */
	public static String toPlaceHolder(Enum aEnum)
	{
		return toPlaceHolder(aEnum.name());
	}

	/**
	 * class名と、property名からJSPのエレメントの名前を算出する
	 *
	 * @param className class名
	 * @param fieldName property名
	 * @param isArray true=配列要素
	 *
	 * @return JSPのエレメント名
	 */
	public static String toElementName(String className, String fieldName, boolean isArray)
	{
		// Example: ("Foo", "bar", true) gives "Foo.bar[]", which isArrayParam treats as a list
		// name.
		StringBuilder sb = new StringBuilder();

		sb.append(className);
		sb.append('.');
		sb.append(fieldName);
		if (isArray)
		{
			sb.append(WbfwUtil.SUFFUX_ARRAY);// 配列指定
		}
		return sb.toString();
	}

	/**
	 * class名と、property名からJSPのエレメントの名前を算出する
	 *
	 * @param clazz Bean class
	 * @param fieldName フィールド
	 * @param isArray true=配列指定
	 *
	 * @return elementName
	 */
	public static String toElementName(Class<?> clazz, Enum fieldName, boolean isArray)
	{
		// The class part of the name comes from MmdxUtil.toElementName, and the enum constant's
		// name is the field part.
		return toElementName(MmdxUtil.toElementName(clazz), fieldName.name(), isArray);
	}

	/**
	 * httpReq関連
	 */

	/**
	 * リクエストURL作成。クエリ文字列がある場合は"?"で連結する。
	 *
	 * @param httpReq httpReq
	 * @return リクエストURL
	 */
	public static String createRequestUrl(HttpServletRequest httpReq)
	{
		StringBuilder sb = new StringBuilder();

		// getRequestURL leaves out the query string, so it is added back after "?" when present.
		sb.append(httpReq.getRequestURL());

		if (!BcStringUtil.isEmpty(httpReq.getQueryString()))
		{
			sb.append('?');
			sb.append(httpReq.getQueryString());
		}

		return sb.toString();
	}

	/**
	 * サーブレットパスを取得<br>
	 * 先頭のスラッシュを除いた最初のパス要素を返す
	 *
	 * @param httpReq リクエスト
	 * @return サーブレットパス
	 */
	public static String getServletPath(HttpServletRequest httpReq)
	{
		// "/a/b/c" loses its leading slash to become "a/b/c" and is cut to "a"; "/a" has no
		// further slash and stays "a".
		String servletPath = BcFileUtil.deleteTopSlash(httpReq.getServletPath());

		int idx = servletPath.indexOf("/");
		if (idx > 0)
		{
			servletPath = servletPath.substring(0, idx);
		}

		return servletPath;
	}

	/**
	 * サーブレットパス以外すべてのパスを取得<br>
	 * パラメータ文字列を検出に含めない。
	 *
	 * @param httpReq リクエスト
	 * @param servletPath サーブレットパス
	 * @return 余剰パス。無い場合はnull。
	 */
	public static String createPathInfo(HttpServletRequest httpReq, String servletPath)
	{
		// Expects servletPath without the leading slash that the request path has: "/a/b" with "a"
		// gives 4-1-1 = 2, so substring(3) returns "b", while "/a" gives 0 and returns null.
		int rest = httpReq.getServletPath().length() - servletPath.length() - 1;

		if (rest > 0)
		{
			return httpReq.getServletPath().substring(servletPath.length() + 2);
		}

		return null;
	}

	/**
	 * プロパティマップにキーの値が存在するかを判定する
	 * @param propertyMap
	 * @param key
	 * @return true=値が存在する
	 */
	public static boolean hasValue(Map<String, String> propertyMap, String key)
	{
		// True only when the key maps to a non-empty value; a missing key and an empty string both
		// give false.
		String value = propertyMap.get(key);
		return !BcStringUtil.isEmpty(value);
	}
}

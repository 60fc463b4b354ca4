/*
 * Singleton that picks the handler for a file. getFileHandler walks the handler settings from
 * getConfigList and skips entries whose handler code is unknown or whose size range and extension
 * globs do not fit. It returns the handler for the first setting that fits, reusing one instance
 * per code from the caller's map. Settings come from the stored file handle config. When the id is
 * 0 or below, the row is missing or its value is empty, they come from the default setting of
 * every handler instead.
 */
package jp.co.talrilia.module.xfil.server;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BsSortUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilConstants.FileHandlerDef;
import jp.co.talrilia.module.xfil.common.XfilFileHandlerConfigUtil;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilFileHandleConfigDAO;
import jp.co.talrilia.module.xfil.filehandler.XfilDefaultFileHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilFileHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilHtmlHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilImageFileHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilMsExcelHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilMsPowerPointHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilMsPublisherHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilMsVisioHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilMsWordHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilPdfFileHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilTextFileHandler;
import jp.co.talrilia.module.xfil.filehandler.XfilTikaHandler;
import jp.co.talrilia.module.xfil.model.XfilFileHandleConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;

/**
 * ファイルに合うファイルハンドラを選ぶ。<br>
 * ファイルハンドル設定 (無ければ全ハンドラの既定の設定) のハンドラ設定を優先度の順に見て、
 * 拡張子のグロブと大きさの範囲に合う最初のものを使う。
 */
public class XfilFileHandlerManager extends BcLoggableObject {

	private static final XfilFileHandlerManager instance = new XfilFileHandlerManager();

	private XfilFileHandlerManager() {
	}

	public static XfilFileHandlerManager getInstance() {
		return instance;
	}

	/**
	 * ファイルのハンドラ。ハンドラはコードごとに handlerMap に置いて使い回し、今回の設定を入れて返す。
	 * @param handleConfigId ファイルハンドル設定ID (0 以下か見つからなければ既定の設定)
	 * @return 合うハンドラが無ければ null
	 */
	public XfilFileHandler getFileHandler(DtsSession dtsSession, String name, long size, long handleConfigId,
			Map<String, XfilFileHandler> handlerMap) throws Exception {
		for (XfilAbstrractConfig config : getConfigList(dtsSession, handleConfigId)) {
			FileHandlerDef fileHandlerDef = FileHandlerDef.getByCode(config.handlerCode);
			// Order matters: the first fitting setting wins, so a broad glob listed earlier hides
			// later, narrower ones.
			if (fileHandlerDef == null || !matches(config, name, size)) {
				continue;
			}
			// Handlers are keyed by code in the caller's map, so one caller reuses a single
			// instance per handler kind across files.
			XfilFileHandler fileHandler = handlerMap.get(fileHandlerDef.code);
			if (fileHandler == null) {
				fileHandler = createFileHandler(fileHandlerDef);
				handlerMap.put(fileHandlerDef.code, fileHandler);
			}
			fileHandler.setLogger(getLogger());
			// The shared handler's config is overwritten on every call, so a handler returned
			// earlier from the same map now carries the latest setting.
			fileHandler.setFileHandlingConfig(config);
			fileHandler.setResource(null, dtsSession, XfilServerUtil.getInstance().getUriEntityDAO());
			return fileHandler;
		}
		return null;
	}

	/**
	 * ハンドラ設定のリスト (優先度の順)。設定が無いか空なら、全ハンドラの既定の設定。
	 */
	List<XfilAbstrractConfig> getConfigList(DtsSession dtsSession, long handleConfigId) throws Exception {
		if (handleConfigId > 0) {
			XfilFileHandleConfig fileHandleConfig = XfilFileHandleConfigDAO.getInstance().getById(dtsSession, handleConfigId);
			if (fileHandleConfig != null && !BcStringUtil.isEmpty(fileHandleConfig.value)) {
				return XfilFileHandlerConfigUtil.parseJson_v001(fileHandleConfig.value);
			}
			// After logging, control falls through to the defaults below, so an unknown id still
			// yields a usable list.
			getLogger().warning("No file handle config. id=" + handleConfigId);
		}
		List<XfilAbstrractConfig> configList = new ArrayList<>();
		for (FileHandlerDef fileHandlerDef : XfilUtil.createFileHandlerDefList()) {
			XfilAbstrractConfig config = XfilFileHandlerConfigUtil.createFileHandlerConfig(fileHandlerDef);
			// Handlers for which createFileHandlerConfig gives null get no default setting and can
			// never be chosen through the default list.
			if (config != null) {
				configList.add(config);
			}
		}
		BsSortUtil.sort(configList, true, "priority");
		return configList;
	}

	/**
	 * ファイルが設定の対象か: 名前が拡張子のグロブ (CSV、大文字小文字を区別しない) のどれかに合い、
	 * 大きさが範囲 (KB、0 以下は制限なし) に入る。グロブが空なら対象外。
	 */
	static boolean matches(XfilAbstrractConfig config, String name, long size) throws Exception {
		// Sizes are set in KB and compared with the byte size: fileMinSize 10 rejects files under
		// 10240 bytes. A value of 0 or below disables that bound.
		if (config.fileMinSize > 0 && size < config.fileMinSize * 1024) {
			return false;
		}
		if (config.fileMaxSize > 0 && size > config.fileMaxSize * 1024) {
			return false;
		}
		// Unlike the crawler's filter, an empty glob CSV here matches nothing, so a setting
		// without extensions is never chosen.
		if (BcStringUtil.isEmpty(config.fileExtention) || BcStringUtil.isEmpty(name)) {
			return false;
		}
		// Name and globs are both lowercased, so *.PDF matches report.pdf.
		Path namePath = Paths.get(name.toLowerCase());
		for (String glob : BcCsvUtil.parse(config.fileExtention, true, false, true)) {
			PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob.toLowerCase());
			if (matcher.matches(namePath)) {
				return true;
			}
		}
		return false;
	}

	/** ハンドラの種類のハンドラを作る */
	XfilFileHandler createFileHandler(FileHandlerDef fileHandlerDef) {
		// Any code without a case of its own falls back to XfilDefaultFileHandler.
		switch (fileHandlerDef) {
		case Video:
			return new XfilVideoFileHandler();
		case Image:
			return new XfilImageFileHandler();
		case Text:
			return new XfilTextFileHandler();
		case PDF:
			return new XfilPdfFileHandler();
		case MsExcel:
			return new XfilMsExcelHandler();
		case MsWord:
			return new XfilMsWordHandler();
		case MsPowerPoint:
			return new XfilMsPowerPointHandler();
		case MsPublisher:
			return new XfilMsPublisherHandler();
		case MsVisio:
			return new XfilMsVisioHandler();
		case HTML:
			return new XfilHtmlHandler();
		case Tika:
			return new XfilTikaHandler();
		default:
			return new XfilDefaultFileHandler();
		}
	}
}

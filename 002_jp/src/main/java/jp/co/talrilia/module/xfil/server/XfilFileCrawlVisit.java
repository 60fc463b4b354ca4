/*
 * Decides, while a crawl visits a file, whether that file should go on to handling, and fills in
 * the URI entity for storage when it should. visitFile finds a handler by the file's name and size
 * under the crawler's handle config, then checks that the handler's config allows index
 * registration. It then compares the file with any record already stored at the same directory and
 * name in the crawler's index group. Only a new file, or one that needs overwriting, gets stamped
 * with crawl and inspection data and returns true.
 */
package jp.co.talrilia.module.xfil.server;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcSIUnitUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.filehandler.XfilFileHandler;
import jp.co.talrilia.module.xfil.model.XfilCrawl;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;

/**
 * <pre>
 * ファイルクロールVISITアクション
 * </pre>
 *
 */
public class XfilFileCrawlVisit extends BcLoggableObject {

	/** ファイルハンドラMap */
	Map<String, XfilFileHandler> handlerMap = new ConcurrentHashMap<String, XfilFileHandler>();

	/**
	 * ファイル訪問時のURIエンティティ設定
	 * @param dtsSessionWk データソースセッション(ワーク用)
	 * @param uriEntityDao URIエンティティDAO
	 * @param uriEntity URIエンティティ
	 * @param path ファイルパス
	 * @param attrs 属性
	 * @param crawler クローラ
	 * @param crawl クロール
	 * @param note 備考
	 * @return ファイル処理対象の場合true
	 * @throws Exception 例外
	 */
	public boolean visitFile(DtsSession dtsSessionWk, XfilUriEntityDAO uriEntityDao, XfilUriEntity uriEntity, Path path, BasicFileAttributes attrs, XfilCrawler crawler, XfilCrawl crawl, String note) throws Exception {
		XfilFileHandlerManager fileHandlerManager = XfilFileHandlerManager.getInstance();

		// handlerMap is the same map on every visitFile call of this instance, so whatever the
		// manager keeps in it carries over between visits.
		XfilFileHandler fileHandler = fileHandlerManager.getFileHandler(dtsSessionWk, uriEntity.name, uriEntity.size, crawler.fileHandleConfigId, handlerMap);
		// No handler matches, so the file is logged as not applicable, with its size, and skipped.
		if (fileHandler == null) {
			String message = BcWords.getInstance().notApplicable + ":path=" + path + " size=" + BcSIUnitUtil.toByteString(uriEntity.size);
			getLogger().info(message);
			return false;
		}

		if (!fileHandler.getFileHandlingConfig().indexRegistration) {
			return false;
		}

		XfilUriEntity registeredEntity = null;
		// 既に登録されているか
		List<XfilUriEntity> list = uriEntityDao.getListByPath(dtsSessionWk, crawler.indexGroupId, uriEntity.directory, uriEntity.name, false);
		if (!BcCollectionUtil.isEmpty(list)) {
			registeredEntity = BcCollectionUtil.getFirst(list);
			String message = BcWords.getInstance().$_exists(BcStringUtil.singleQuotation(uriEntity.name));
			getLogger().debug(message);
			// Overwrite is decided in order: the crawler's overwrirte flag, then a stored
			// inspection status other than Existence.True, then any difference reported by
			// XfilUtil.diff. For example, an unchanged file whose status is True, on a crawler
			// without the flag, returns false.
			boolean overwrite = crawler.overwrirte;
			if (!overwrite) {
				overwrite = (registeredEntity.inspectionStatus != BcConstants.Existence.True.value);
			}
			if (!overwrite) {
				List<String> diffList = XfilUtil.diff(registeredEntity, uriEntity);
				getLogger().debug("diffList=" + diffList);
				overwrite = !BcCollectionUtil.isEmpty(diffList);
			}
			if (!overwrite) {
				// 上書き不要の場合は処理対象外
				return false;
			}
			// Copying the stored id and addTimestamp ties the incoming entity to the record
			// already registered.
			uriEntity.id = registeredEntity.id;
			uriEntity.addTimestamp = registeredEntity.addTimestamp;
		}

		uriEntity.indexGroupId = crawler.indexGroupId;
		uriEntity.handleConfigId = crawler.fileHandleConfigId;
		uriEntity.crawlId = crawl.id;
		uriEntity.inspectionTimestamp = BcTimeUtil.createCalendar();
		uriEntity.inspectionStatus = BcConstants.Existence.True.value;
		uriEntity.text02 = note;
		return true;
	}

}

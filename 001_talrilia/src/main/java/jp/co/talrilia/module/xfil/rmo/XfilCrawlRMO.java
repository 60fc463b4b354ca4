/*
 * Remote methods that queue a crawl of dropped files and folders and list the index groups and
 * crawlers. analysis2 stores a crawler built from the request, commits it and hands it to
 * XfilServerUtil, whose crawl task later walks its paths. The response only reports what was
 * queued.
 */
package jp.co.talrilia.module.xfil.rmo;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilVideoUtil;
import jp.co.talrilia.module.xfil.dao.XfilCrawlerDAO;
import jp.co.talrilia.module.xfil.dao.XfilIndexGroupDAO;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilAnalysisResult;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

/**
 * ファイルのクロール (インデックスへの登録) の RMO
 */
public class XfilCrawlRMO extends RmiAbstractRMO {

	/**
	 * Each constant's name is returned as the remote method name, so it must match a public method
	 * of this class exactly.
	 */
	public static enum Method implements RmiRemoteMethod {
		/** ドロップしたファイルとフォルダの登録 */
		analysis2,
		/** インデックスグループの一覧 */
		indexGroupList,
		/** クローラの一覧 */
		crawlerList,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * 要求: 条件 (登録先のインデックスグループとファイルハンドル設定)、ファイルとフォルダのエンティティのリスト。
	 * それらを対象にするクローラを保存してクロール待ちに加える (クロールとテキスト・サムネイルの作成は後で動く)。
	 * 応答: 受付結果
	 */
	@SuppressWarnings("unchecked")
	public void analysis2(RmiRmoArgument rmoArg) throws Exception {
		XfilAnalysisCondition analysisCondition = (XfilAnalysisCondition) rmoArg.getRequest().getData();
		List<XfilUriEntity> uriEntityList = (List<XfilUriEntity>) rmoArg.getRequest().getData();
		List<String> pathList = new ArrayList<>();
		for (XfilUriEntity uriEntity : uriEntityList) {
			// Absolute paths are stored so the crawl task does not resolve them against its own
			// working directory.
			pathList.add(XfilUtil.toFile(uriEntity).getAbsolutePath());
		}
		XfilCrawler crawler = XfilVideoUtil.createCrawlerDefault();
		crawler.indexGroupId = analysisCondition.indexGroupId;
		crawler.fileHandleConfigId = analysisCondition.fileHandleConfigId;
		// The paths are newline-joined, the format XfilDnDProcessingTask.toPathList splits back
		// into one path per line.
		crawler.targetPath = String.join("\n", pathList);
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		XfilCrawlerDAO.getInstance().putEntity(dtsSession, crawler);
		// The row is committed before queuing, so the crawler already exists in the database when
		// a crawl task polls it and records crawls under its id.
		dtsSession.commit();
		XfilServerUtil.getInstance().addCrawler(crawler);

		XfilAnalysisResult analysisResult = new XfilAnalysisResult();
		analysisResult.crawlerId = crawler.id;
		// This counts the dropped entries, not the files inside dropped folders: two folders give
		// 2 whatever they contain.
		analysisResult.targetCount = pathList.size();
		rmoArg.getRespons().addData(analysisResult);
	}

	/** 応答: 全てのインデックスグループ (ID の順) */
	public void indexGroupList(RmiRmoArgument rmoArg) throws Exception {
		rmoArg.getRespons().addData(XfilIndexGroupDAO.getInstance().getList(rmoArg.getDtsSession(this)));
	}

	/** 応答: 全てのクローラ (ID の順) */
	public void crawlerList(RmiRmoArgument rmoArg) throws Exception {
		rmoArg.getRespons().addData(XfilCrawlerDAO.getInstance().getList(rmoArg.getDtsSession(this)));
	}
}

/*
 * Background task that drains the crawler queue held by XfilServerUtil. For each crawler, crawl
 * writes an xfil_crawl record, walks every target path with Files.walkFileTree, hands each
 * matching regular file to XfilFileCrawlVisit and stores the entities it accepts. taskProcess then
 * starts the index tasks for that crawler's group. One work session serves every step and is
 * closed when the queue is empty or a step throws.
 */
package jp.co.talrilia.module.xfil.server;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.dao.XfilCrawlDAO;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilCrawl;
import jp.co.talrilia.module.xfil.model.XfilCrawler;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.task.TskAbstractCallable2;

/**
 * ドロップされたファイルやフォルダのクロール。クロール待ちのクローラを順に取り出し、対象のフォルダをたどって
 * 各ファイルをインデックスに登録する (XfilFileCrawlVisit)。1 つ終わるごとにそのインデックスグループの
 * 存在確認とテキスト・サムネイルの作成を始める。待ちが無くなれば終わる。
 */
public class XfilDnDProcessingTask extends TskAbstractCallable2 {

	/** フューチャ */
	public Future future;

	/** ワーク用データソースセッション */
	DtsSession dtsSessionWk;

	/** URIエンティティ DAO */
	XfilUriEntityDAO uriEntityDao;

	/** ファイル訪問 */
	XfilFileCrawlVisit fileCrawlVisit = new XfilFileCrawlVisit();

	@Override
	protected Object taskProcess() throws Exception {
		try {
			fileCrawlVisit.setLogger(getLogger());
			XfilCrawler crawler;
			while ((crawler = XfilServerUtil.getInstance().pollCrawler()) != null) {
				crawl(crawler);
				XfilServerUtil.getInstance().startIndexTasks(dtsSessionWk, crawler.indexGroupId);
			}
		} finally {
			// The session is closed in finally, so it is released even when a crawl throws.
			// Crawlers not yet polled stay queued.
			dtsSessionWk.close();
		}
		return null;
	}

	/**
	 * クローラの対象 (改行区切りのフォルダまたはファイル) をたどり、クロールの記録 (xfil_crawl) を残す。
	 * 除外のフォルダの下と、拡張子のグロブ (空なら全て) に合わないファイルは飛ばす。読めないファイルは数えて続ける。
	 * @return クロールの記録
	 */
	XfilCrawl crawl(XfilCrawler crawler) throws Exception {
		XfilCrawl crawl = new XfilCrawl();
		crawl.crawlerId = crawler.id;
		crawl.directory = crawler.targetPath;
		crawl.fileExtention = crawler.fileExtention;
		crawl.startTimestamp = BcTimeUtil.createCalendar();
		XfilCrawlDAO.getInstance().putEntity(dtsSessionWk, crawl);
		// The record is committed before the walk, so it is stored while files are processed. The
		// same entity is put again at the end with counts, end time and finished status.
		dtsSessionWk.commit();

		List<Path> exclusionList = toPathList(crawler.exclusionPath);
		List<PathMatcher> matcherList = new ArrayList<>();
		if (!BcStringUtil.isEmpty(crawler.fileExtention)) {
			// Each CSV entry becomes a lowercased glob matcher, and matches lowercases the file
			// name too, so the filter ignores case.
			for (String glob : BcCsvUtil.parse(crawler.fileExtention, true, false, true)) {
				matcherList.add(FileSystems.getDefault().getPathMatcher("glob:" + glob.toLowerCase()));
			}
		}
		for (Path targetPath : toPathList(crawler.targetPath)) {
			getLogger().info("crawl:targetPath=" + targetPath);
			Files.walkFileTree(targetPath, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					for (Path exclusion : exclusionList) {
						// Path.startsWith compares whole name elements of the normalized absolute
						// paths, so excluding /data/a skips /data/a/x but not /data/ab. Only
						// directories are tested, so a file listed directly as a target is never
						// excluded.
						if (dir.startsWith(exclusion)) {
							return FileVisitResult.SKIP_SUBTREE;
						}
					}
					// This counts each visited directory, including the target itself, but none
					// under an exclusion.
					crawl.directoryCount++;
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					if (!attrs.isRegularFile() || !matches(matcherList, file)) {
						return FileVisitResult.CONTINUE;
					}
					try {
						XfilUriEntity uriEntity = XfilUtil.toUriEntity(file, true);
						// Only entities the visit accepts are stored. Each is committed on its
						// own, so earlier files stay registered if a later one fails.
						if (fileCrawlVisit.visitFile(dtsSessionWk, uriEntityDao, uriEntity, file, attrs, crawler, crawl, null)) {
							uriEntityDao.putEntity(dtsSessionWk, uriEntity);
							dtsSessionWk.commit();
							crawl.fileCount++;
						}
					} catch (Exception ex) {
						getLogger().error(ex);
						// A failure on one file is logged and counted, and the walk goes on to the
						// next file.
						crawl.missingCount++;
					}
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException ex) throws IOException {
					getLogger().warning("visitFileFailed:" + file + " " + ex);
					// This is also reached when a target path does not exist or cannot be read, so
					// such a target shows up as one missing file.
					crawl.missingCount++;
					return FileVisitResult.CONTINUE;
				}
			});
		}
		crawl.endTimestamp = BcTimeUtil.createCalendar();
		crawl.statusId = XfilCrawl.Status.finished.id;
		XfilCrawlDAO.getInstance().putEntity(dtsSessionWk, crawl);
		dtsSessionWk.commit();
		getLogger().info("crawl finished. id=" + crawl.id + " directoryCount=" + crawl.directoryCount + " fileCount=" + crawl.fileCount + " missingCount=" + crawl.missingCount);
		return crawl;
	}

	/** 改行区切りのパスのリスト (空行は除く) */
	static List<Path> toPathList(String lines) {
		List<Path> pathList = new ArrayList<>();
		if (lines != null) {
			for (String line : lines.split("\\R")) {
				if (!line.trim().isEmpty()) {
					// \\R accepts LF, CRLF and other line breaks. A line " /data/x/../y " becomes
					// the absolute /data/y, the normalized form the exclusion check compares.
					pathList.add(Paths.get(line.trim()).toAbsolutePath().normalize());
				}
			}
		}
		return pathList;
	}

	/** 名前がグロブのどれかに合うか (グロブが無ければ全て合う) */
	static boolean matches(List<PathMatcher> matcherList, Path file) {
		if (matcherList.isEmpty()) {
			return true;
		}
		// Only the last name element is tested, so a glob containing a directory part never
		// matches here.
		Path name = Paths.get(file.getFileName().toString().toLowerCase());
		for (PathMatcher matcher : matcherList) {
			if (matcher.matches(name)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Shows whatever is selected in the file tree. The pane registers itself on the tree context's
 * handler list, and each tree-item event clears the view. A single file is then added directly;
 * for a directory, its entries are listed and handed to a background task. The task converts each
 * entry to an XfilUriWrap off the FX thread and adds it on the FX thread. The volatile currentTask
 * works as a token: a new selection replaces or nulls it, which makes any older task stop.
 */
package jp.co.talrilia.module.xfil.fx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import jp.co.talrilia.base.event.BcEvent;
import jp.co.talrilia.base.event.BcEventHandler;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.fx.viewer.FxxMultiTouchViewPane;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;

public class FxxExplorerPane extends FxBorderPane implements BcEventHandler {

	protected XfilFileTreeContext fileTreeContext;

	protected FxxMultiTouchViewPane multiTouchViewPane1 = new FxxMultiTouchViewPane();

	FxxFileControlMovie fileControlMovie = new FxxFileControlMovie();

	public FxxExplorerPane(XfilFileTreeContext fileTreeContext) throws Exception {
		this.fileTreeContext = fileTreeContext;

		// Registers the movie control under the key mp4 in the view pane's control map.
		multiTouchViewPane1.fileControlMap.put("mp4", fileControlMovie);

		setCenter(multiTouchViewPane1);

		fileTreeContext.getEventHandlerList().addEventHandler(this);

		FxUtil.defaultInitialize(this);
	}

	public void clear() throws Exception {
		multiTouchViewPane1.clear();
	}

	@Override
	public void handle(BcEvent ev) throws Exception {

		if (ev.getSource() instanceof FxTreeItem) {
			multiTouchViewPane1.clear();
			// Nulling the token first stops a task still loading the previous directory, even when
			// the new selection is a single file.
			currentTask = null;
			FxTreeItem treeItem = (FxTreeItem) ev.getSource();
			if (treeItem.getValue() instanceof XfilUriWrap) {
				XfilUriWrap uriWrap = (XfilUriWrap) treeItem.getValue();

				if (uriWrap.uriEntity.entityType == XfilConstants.FileType.directory.id) {
					Path path = Paths.get(uriWrap.uri);
					List<Path> pathList;
					// Only the directory's direct entries are listed, on the calling thread;
					// try-with-resources closes the directory stream.
					try (Stream<Path> pathStream = Files.list(path)) {
						pathList = pathStream.collect(Collectors.toList());
					}

					// ディレクトリ内のファイルはバックグラウンドで読み込む
					InnerTask task = new InnerTask();
					task.pathList = pathList;
					// The token is set before submitting, so the task's first check already sees
					// itself as current.
					currentTask = task;
					executorService.submit(task);
				} else {
					multiTouchViewPane1.addUri(uriWrap);
				}

			}
		}

	}

	ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * The task loading the currently selected directory; other tasks stop adding entries.
	 */
	volatile InnerTask currentTask;

	class InnerTask implements Callable {

		List<Path> pathList;
		
		@Override
		public final Object call() throws Exception {

			for (Path filePath : pathList) {
				// Checked before each entry so a stale task stops converting as soon as the
				// selection changes.
				if (currentTask != this) {
					return null;
				}
				XfilUriWrap fileWrap;
				try {
					XfilUriEntity uriEntity = XfilUtil.toUriEntity(filePath, true);
					fileWrap = XfilUtil.toUriWrap(uriEntity);
				} catch (Exception ex) {
					BcLogUtil.error(ex);
					// An entry that fails to convert is logged and skipped, and the remaining
					// entries still load.
					continue;
				}
				FxPlatform.runLater(new Runnable() {
					@Override
					public void run() {
						// Checked again on the FX thread because the selection may change between
						// scheduling this runnable and running it.
						if (currentTask != InnerTask.this) {
							return;
						}
						try {
							multiTouchViewPane1.addUri(fileWrap);
						} catch (Exception ex) {
							BcLogUtil.error(ex);
						}
					}
				});
			}

			return null;
		}

	}
}

/*
 * Fills a folder tree lazily. setup must run first: it stores the view and builds a root holding
 * the user's home folder and each filesystem root. Each folder item starts with one empty
 * placeholder child; treeItemExpanded swaps it for the real sub-folders and treeItemCollapsed puts
 * it back, so a collapsed folder is read again on its next expansion.
 */
package jp.co.talrilia.module.xfil.fx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.control.TreeItem;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.fx.tree.FxTreeItem;
import jp.co.talrilia.fx.tree.FxTreeView;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;

/**
 * ファイルツリーの根 (ホームフォルダとファイルシステムの根) と、展開したフォルダの子フォルダの読み込み。
 * 項目の値は XfilUriWrap。まだ読んでいないフォルダは空の子を 1 つ持ち、展開できるようにしておく。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FxxRootTreeHelper extends BcLoggableObject {

	/** ツリー */
	FxTreeView treeView;

	/** ツリーに根を置く */
	public void setup(FxTreeView treeView) throws Exception {
		this.treeView = treeView;
		FxTreeItem root = new FxTreeItem(null);
		// The root's value is a plain word, not an XfilUriWrap, so the expand and collapse
		// handlers skip it.
		root.setValue(XfilWords.getInstance().fileTree);
		root.getChildren().add(createItem(Paths.get(System.getProperty("user.home"))));
		for (File file : File.listRoots()) {
			root.getChildren().add(createItem(file.toPath()));
		}
		treeView.setRoot(root);
	}

	/** フォルダの項目 (子は空の項目 1 つ) */
	static FxTreeItem createItem(Path dir) throws Exception {
		FxTreeItem item = new FxTreeItem(null);
		item.setValue(XfilUtil.toUriWrap(XfilUtil.toUriEntity(dir, false)));
		// Without this placeholder the view would show no expand arrow for a folder whose children
		// have not been read yet.
		item.getChildren().add(new TreeItem());
		return item;
	}

	/** 展開したフォルダの子フォルダを読む (隠しフォルダは除き、名前の順) */
	public void treeItemExpanded(TreeItem.TreeModificationEvent ev) throws Exception {
		TreeItem treeItem = ev.getTreeItem();
		if (!(treeItem.getValue() instanceof XfilUriWrap)) {
			return;
		}
		XfilUriWrap uriWrap = (XfilUriWrap) treeItem.getValue();
		if (uriWrap.uriEntity.entityType != XfilConstants.FileType.directory.id) {
			return;
		}
		List<Path> dirList;
		// try-with-resources closes the directory stream that Files.list keeps open. Only folders
		// whose names do not start with a dot are kept, sorted by Path order.
		try (Stream<Path> stream = Files.list(Paths.get(uriWrap.uri))) {
			dirList = stream.filter(path -> Files.isDirectory(path) && !path.getFileName().toString().startsWith("."))
					.sorted().collect(Collectors.toList());
		} catch (Exception ex) {
			getLogger().warning(ex);
			// A listing failure is logged and treated as an empty folder, so the placeholder is
			// still removed below and the item shows no children.
			dirList = List.of();
		}
		treeItem.getChildren().clear();
		for (Path dir : dirList) {
			treeItem.getChildren().add(createItem(dir));
		}
	}

	/** 畳んだフォルダは次に展開したときに読み直す */
	public void treeItemCollapsed(TreeItem.TreeModificationEvent ev) throws Exception {
		TreeItem treeItem = ev.getTreeItem();
		if (treeItem.getValue() instanceof XfilUriWrap && treeItem != treeView.getRoot()) {
			// Resetting to a single placeholder discards the sub-folders read earlier; the root is
			// excluded so its home and filesystem-root entries stay.
			treeItem.getChildren().setAll(new TreeItem());
		}
	}

	/** ツリーを空にする */
	public void destruct() throws Exception {
		treeView.setRoot(null);
	}
}

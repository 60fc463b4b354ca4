/*
 * Builds a desktop window with a file tree on the left and an explorer pane on the right, split
 * horizontally, both given one shared context object. The first call to show builds the content
 * and the stage; later calls only reshow and raise the existing window.
 */
package jp.co.talrilia.module.xfil.fx;

import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.WindowEvent;

import jp.co.talrilia.fx.extension.FxxAbstractDesktopPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.module.xfil.common.XfilWords;

public class XfilFileTreePane extends FxxAbstractDesktopPane {

	protected BorderPane borderPane = new BorderPane();
	protected SplitPane splitPane = new SplitPane();
	protected XfilFileTreeView treeView;
	protected FxxExplorerPane explorerPane;

	/**
	 * One instance is passed to both child panes so they share its event handler list.
	 */
	protected XfilFileTreeContext fileTreeContext = new XfilFileTreeContext();

	@Override
	protected void init() throws Exception {
		treeView  = new XfilFileTreeView(fileTreeContext);
		explorerPane = new FxxExplorerPane(fileTreeContext);

		splitPane.setOrientation(Orientation.HORIZONTAL);
		splitPane.setMinWidth(240);
		splitPane.getItems().addAll(new Node[]{treeView, explorerPane});
		// The first divider sits at 20% of the width, giving the tree about a fifth.
		splitPane.setDividerPositions(0.2f, 0.8f);

		borderPane.setCenter(splitPane);

		setContentNode(borderPane);

		super.init();
	}

	/**
	 * Needs show to have created the stage first.
	 */
	public void close() {
		stage.close();
	}

	public void show() throws Exception {

		// A non-null stage means the window was already built, so init and createStage are not
		// repeated.
		if (stage != null) {
			stage.show();
			stage.toFront();
			return;
		}

		init();

		createStage();
		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent t) {
			}
		});
		stage.setWidth(1200);
		stage.setHeight(800);
		stage.setResizable(true);

		stage.setTitle(XfilWords.getInstance().crawl);
		FxImageHelper.setStageIcon(stage);

		stage.show();

	}
}

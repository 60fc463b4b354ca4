/*
 * Content pane for the filer's menu entry. Files or folders dropped on the pane become URI
 * entities and are submitted through XfilAnalysisStub.analysis2 on a background daemon thread, and
 * the outcome replaces the drop label's text back on the JavaFX thread. setMenu and setWindowMenu
 * add the menu items, and actionPerformed opens the configuration list, a reused file tree pane or
 * a single web server pane depending on the item clicked.
 */
package jp.co.talrilia.module.xfil.fx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;

import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.model.XfilAnalysisCondition;
import jp.co.talrilia.module.xfil.model.XfilAnalysisResult;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.stub.XfilAnalysisStub;
import jp.co.talrilia.module.xsys.common.XsysWords;
import jp.co.talrilia.module.xsys.fx.XsysWebServerPane;
import jp.co.talrilia.module.xsys.fx.XysMenuIF;

/**
 * ムービー/ドキュメントファイラのデスクトップの中身: ファイルやフォルダをドロップしてインデックスに登録する場所と、
 * ファイルハンドル設定の一覧、ファイルツリー、WEB サーバーを開くメニュー。
 */
public class XfilMenuPane extends FxBorderPane implements XysMenuIF {

	Menu filerMenu = new Menu(XfilWords.getInstance().appName);
	MenuItem fileHandlerConfigMenuItem = new MenuItem(XfilWords.getInstance().fileHandlerConfigList.toPlain());
	MenuItem fileTreeMenuItem = new MenuItem(XfilWords.getInstance().fileTree);

	MenuItem httpServerMenuItem = new MenuItem(XsysWords.getInstance().WEB_Server);

	/** ドロップする場所 (登録の受付結果も出す) */
	Label dropLabel = new Label(XfilWords.getInstance().Drop_folders_here_to_crawl);

	XsysWebServerPane webServerPane;

	XfilFileTreePane fileTreePane;

	public XfilMenuPane() throws Exception {
		dropLabel.setWrapText(true);
		dropLabel.setAlignment(Pos.CENTER);
		dropLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		dropLabel.setGraphic(FxImageHelper.createImageView_icon("folder_closed_64x64.png"));
		setCenter(dropLabel);
		setOnDragOver(ev -> {
			// Accepting COPY only when the dragboard carries files is what allows a drop; any
			// other drag is consumed but refused.
			if (ev.getDragboard().hasFiles()) {
				ev.acceptTransferModes(TransferMode.COPY);
			}
			ev.consume();
		});
		setOnDragDropped(this::dropped);
		FxUtil.defaultInitialize(this);
	}

	@Override
	public String getTitle() throws Exception {
		return XfilWords.getInstance().appName;
	}

	@Override
	public ImageView getImageView() throws Exception {
		return FxImageHelper.createImageView_icon("movie_64x64.png");
	}

	@Override
	public void setMenu(MenuBar menuBar) throws Exception {
		filerMenu.setGraphic(FxImageHelper.createImageView_icon("movie_64x64.png"));
		fileHandlerConfigMenuItem.setGraphic(FxImageHelper.createImageView_icon("table_view_64x64.png"));
		// All three items share actionEventHandler, and actionPerformed tells them apart by
		// comparing ev.getSource() with each item.
		fileHandlerConfigMenuItem.setOnAction(actionEventHandler);
		fileTreeMenuItem.setGraphic(FxImageHelper.createImageView_icon("folder_closed_64x64.png"));
		fileTreeMenuItem.setOnAction(actionEventHandler);
		filerMenu.getItems().addAll(fileHandlerConfigMenuItem, fileTreeMenuItem);
		menuBar.getMenus().add(filerMenu);
	}

	@Override
	public void setWindowMenu(Menu menu) throws Exception {
		httpServerMenuItem.setGraphic(FxImageHelper.createImageView_icon("web_64x64.png"));
		httpServerMenuItem.setOnAction(actionEventHandler);
		menu.getItems().add(httpServerMenuItem);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);
		if (ev.getSource() == fileHandlerConfigMenuItem) {
			XfilFxHelper.getInstance().openFileHandlerConfigList();
		} else if (ev.getSource() == fileTreeMenuItem) {
			// The file tree pane is created on first use, and the same instance is shown again
			// afterwards.
			if (fileTreePane == null) {
				fileTreePane = new XfilFileTreePane();
			}
			fileTreePane.show();
		} else if (ev.getSource() == httpServerMenuItem) {
			// WEB サーバーの画面は 1 つ (2 回目からは前に出す)
			if (webServerPane == null) {
				webServerPane = new XsysWebServerPane();
				webServerPane.show(null, XsysWords.getInstance().WEB_Server);
			} else {
				webServerPane.getStage().show();
				webServerPane.getStage().toFront();
			}
		}
	}

	/**
	 * ドロップしたファイルとフォルダを既定のインデックスグループに登録する (受け付けは別のスレッドで)。
	 */
	protected void dropped(DragEvent ev) {
		// The files are copied into an ArrayList so the background thread reads its own list
		// rather than the dragboard's.
		List<File> fileList = new ArrayList<>(ev.getDragboard().getFiles());
		// The drop counts as completed only when at least one file came with it.
		ev.setDropCompleted(!fileList.isEmpty());
		ev.consume();
		if (fileList.isEmpty()) {
			return;
		}
		// crawl runs off the JavaFX thread so the stub call does not block the UI, and a daemon
		// thread does not keep the JVM alive at exit.
		Thread thread = new Thread(() -> {
			String message;
			try {
				message = XfilWords.getInstance().crawlQueued + ": " + crawl(fileList);
			} catch (Exception ex) {
				handleException(ex);
				// On failure the label shows the exception's toString after handleException has
				// reported it.
				message = ex.toString();
			}
			// message is assigned in both try and catch, so it is not effectively final; this copy
			// is what the lambda captures.
			String text = message;
			// JavaFX controls must be changed on the FX thread, so the label update is posted back
			// with runLater. A success reads crawlQueued, a colon and the result's toString, such
			// as crawlerId=4 targetCount=2.
			FxPlatform.runLater(() -> dropLabel.setText(text));
		}, "XfilDrop");
		thread.setDaemon(true);
		thread.start();
	}

	/** ファイルとフォルダの登録を頼む */
	XfilAnalysisResult crawl(List<File> fileList) throws Exception {
		List<XfilUriEntity> uriEntityList = new ArrayList<>();
		for (File file : fileList) {
			uriEntityList.add(XfilUtil.toUriEntity(file.toPath(), true));
		}
		// A fresh condition carries its defaults: index group 1, file handle config -1, and no
		// keyword or dates.
		return XfilAnalysisStub.getInstance().analysis2(new XfilAnalysisCondition(), uriEntityList);
	}
}

/*
 * Base pane for dialogs that host their content in their own window. Each show() call gets a fresh
 * stage from createStage; if an owner window is given, the stage becomes window-modal to it. The
 * scene root is the parent set beforehand, or else this pane. showAndWait blocks the caller until
 * the window is hidden. Subclasses can override the shown and close-request hooks; by default a
 * close request simply closes the window.
 */
package jp.co.talrilia.module.xsys.fx;

import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;

public class XsysStagePane extends FxDecoratePane{

	/**
	 * This is replaced on every show() call and is null until show() or setStage runs; close()
	 * relies on it being set.
	 */
	private Stage stage;

	/** 設定されていればこのノードをシーンのルートにする */
	private Parent parent;

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	public Stage getStage() {
		return this.stage;
	}

	/** 表示に使うステージを置き換える (自分で作ったステージで show するサブクラス用) */
	public void setStage(Stage stage) {
		this.stage = stage;
	}
	public XsysStagePane() throws Exception{


	}

	
	
	
	
	protected Stage createStage() throws Exception {

		// The default is a 100x100, non-resizable window with the standard icon; subclasses
		// override this to size it differently.
		FxStage stage = new FxStage();
		stage.setWidth(100);
		stage.setHeight(100);
		stage.setResizable(false);
		FxImageHelper.setStageIcon(stage);

		return stage;
	}
	
	/**
	 * 処理に時間がかかるものはここでする。
	 */
	protected void onShown(WindowEvent ev) {

	}

	protected void onCloseRequest(WindowEvent ev) {
		// The default close request closes immediately and asks for no confirmation.
		this.close();
	}
	
	public void close(){
		this.stage.close();
	}
	
	/**
	 * 持ち主 (ノード、ウィンドウなど。FxUtil.getWindow で窓を求める) を指定して show(Window, String) で表示する。
	 */
	public void show(Object ownerObject, String title) throws Exception {
		// FxUtil.getWindow resolves the owner object to a Window.
		show(FxUtil.getWindow(ownerObject), title);
	}

	public  void show(Window ownerWindow, String title) throws Exception{
		
		this.stage = this.createStage();
		// With a null owner the stage is neither owned nor modal.
		if (ownerWindow != null) {
			// Modalにする
			this.stage.initModality(Modality.WINDOW_MODAL);
			this.stage.initOwner(ownerWindow);
		}

		this.stage.setOnShown(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				onShown(ev);
			}
		});

		this.stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent ev) {
				onCloseRequest(ev);
			}
		});
		
		
		// The parent, if set, becomes the root instead of this pane.
		FxScene scene = new FxScene(this.parent != null ? this.parent : this);
		this.stage.setScene(scene);
		this.stage.setTitle(title);
		// This blocks until the stage is hidden, so show() returns only after the dialog closes.
		this.stage.showAndWait();
		
	}

}

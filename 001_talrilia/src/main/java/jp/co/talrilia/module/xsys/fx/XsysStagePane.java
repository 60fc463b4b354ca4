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

/**
 * Base for small dialogs. Each show builds a new stage, makes it modal over the owner if one is
 * given, and blocks until it closes.
 */
public class XsysStagePane extends FxDecoratePane{

	private Stage stage;

	/** 設定されていればこのノードをシーンのルートにする */
	private Parent parent;

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	public Stage getStage() {
		return this.stage;
	}
	public XsysStagePane() throws Exception{


	}

	
	
	
	
	/**
	 * Override to change the default stage, which is 100 by 100 and not resizable.
	 */
	protected Stage createStage() throws Exception {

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

	/**
	 * The default is simply to close. Override this and consume the event to keep the window open.
	 */
	protected void onCloseRequest(WindowEvent ev) {
		this.close();
	}
	
	/**
	 * Works only after show, because show is what sets the stage field.
	 */
	public void close(){
		this.stage.close();
	}
	
	public  void show(Window ownerWindow, String title) throws Exception{
		
		this.stage = this.createStage();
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
		
		
		FxScene scene = new FxScene(this.parent != null ? this.parent : this);
		this.stage.setScene(scene);
		this.stage.setTitle(title);
		// Blocks the caller until the stage is hidden. Like any showAndWait, it must be called on
		// the JavaFX application thread.
		this.stage.showAndWait();
		
	}

}

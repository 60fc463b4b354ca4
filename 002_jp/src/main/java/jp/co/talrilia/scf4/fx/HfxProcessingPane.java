/*
 * A progress window shown while a server call runs, displaying elapsed time, the number of queued
 * data chunks and a console of received text. show builds the stage, and when the window appears
 * windowShown starts DrawSerivce, whose background task calls doConnect and then loopL1. loopL1
 * posts a UI update every 200 ms until successed or exceptionOccurred sets isTop to true. Those
 * callbacks close the window, show a result or error dialog on the FX thread, and then call
 * unLock, which subclasses override. The close button is ignored while isTop is false.
 */
package jp.co.talrilia.scf4.fx;

import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxTextField;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxFontUtil;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.rmi.common.RmiConstants;
import jp.co.talrilia.scf4.client.ScfAbstractProcessingMonitor;

/**
 * サーバ接続処理を行っている最中に表示されるウィンドウです。 スレッドを１つ起動します。
 *
 */
public class HfxProcessingPane extends ScfAbstractProcessingMonitor {

	/** 装飾ペイン */
	protected FxDecoratePane decoratePane = new FxDecoratePane();

	/** 下部のフローペイン */
	protected FlowPane bottomPane = new FlowPane();

	/** 経過時間を表すフィールド */
	protected FxTextField elapsedTimeField = new FxTextField();

	/** データの大きさを表すフィールド */
	protected FxTextField dataSizeField = new FxTextField();

	protected Pane rightPane = new Pane();

	/**
	 * Receives the text that loopL1 decodes from dataQueue, one line per chunk.
	 */
	public HfxConsolePane consolePane = new HfxConsolePane();




	/** 親ウィンドウ */
	protected Window ownerWindow;

	/** タイトル */
	protected String title;

	/** ステージ */
	protected Stage stage;

	/** 成功の時にメッセージを表示する */
	public boolean successfullyMessageEnable = true;

	/** 処理が終了した場合はtrue、実行中はfalse */
	boolean isTop;


	/*
	 * コンストラクタ
	 */

	/**
	 * デフォルトコンストラクタです。
	 * @throws Exception 例外が発生した場合
	 */
	public HfxProcessingPane() throws Exception {
		//コンポーネントの作成を行います。（その後にはこのクラスの要素として使用可能）
		initComponent();
	}

	/**
	 * Called from the constructor, so an override in a subclass runs before that subclass's own
	 * field initializers.
	 */
	protected void initComponent() throws Exception {
		//下部ペインを設定します。
		bottomPane.getChildren().add(elapsedTimeField);
		bottomPane.getChildren().add(dataSizeField);

		// 配置
		decoratePane.setBottom(bottomPane);
		decoratePane.setCenter(consolePane);

		// フォントを設定
		FxUtil.setFont(decoratePane, FxFontUtil.font_11b);

		// 通常時に編集不可
		FxUtil.setEditable(decoratePane, false);
	}

	/**
	 * 実行が成功した場合に呼ばれます。
	 */
	@Override
	protected void successed() {
		// Setting isTop right after the superclass call ends loopL1 on its next check, before the
		// dialog work is posted.
		super.successed();

		//繰り返しループを停止させます。
		isTop = true;

		//終了ポップアップを表示します。
		FxPlatform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                	successed_L2();
                } catch (Exception ex) {
            		getLogger().error(ex);
                }
            }
        });
	}

	/**
	 * 実行が成功した場合に呼ばれます。
	 * @throws Exception 例外が発生した場合
	 */
	protected void successed_L2() throws Exception {
		// The window is closed before any dialog appears, so the dialogs are owned by ownerWindow.
		close();

		//設定判断
		if (successfullyMessageEnable == false) {
			// Releases the lock before returning.
			unLock();
			// unLock is still called when messages are disabled, so the caller is released in this
			// case too.
			return;
		}

		//結果取得
		Object resultObj = rmiRes.getObject("result");
		if (resultObj == null) {
			// String.valueOf turns a null title into "null". For a title of "Import", the message
			// reads "Importを完了しました。".
			String msg = new StringBuilder(String.valueOf(title)).append("を完了しました。").toString();
			FxOptionPane.showMessageDialog(ownerWindow, msg, BcWords.getInstance().information, 1);

		} else if (resultObj instanceof BcResult) {
			//結果解析
			BcResult result = (BcResult)resultObj;
			// Errors use dialog type 0. Otherwise info messages come first and warnings after
			// them, in one information dialog.
			if (result.hasError()) {
				String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				FxOptionPane.showMessageDialog(ownerWindow, msg, BcWords.getInstance().error, 0);
			} else {
				List<Object> msgList = new ArrayList<Object>();
				if (result.hasInfo()) {
					msgList.addAll(result.getInfoList());
				}
				if (result.hasWarn()) {
					msgList.addAll(result.getWarnList());
				}
				String msg = BcMessageCreator.getInstance().createMessage(msgList).toString();
				FxOptionPane.showMessageDialog(ownerWindow, msg, BcWords.getInstance().information, 1);
			}

		} else {
			// Any other result object is shown through its string form.
			String msg = BcStringUtil.toStringNotNull(resultObj);
			FxOptionPane.showMessageDialog(ownerWindow, msg, BcWords.getInstance().information, 1);
		}

		//ロックを解除します。
		unLock();
	}

	/**
	 * 処理中の例外発生時
	 */
	@Override
	protected void exceptionOccurred(final Throwable throwable) {
		super.exceptionOccurred(throwable);

		//繰り返しを終了させます。
		isTop = true;

		FxPlatform.runLater(new Runnable() {
            @Override
            public void run() {
            	close();

            	// Only the throwable's toString, its class and message, is shown to the user.
            	Object message = throwable.toString();
        		FxOptionPane.showMessageDialog(ownerWindow, message, BcWords.getInstance().exception, 0);

            	unLock();
            }
        });
	}

	/**
	 * このウィンドウが消えるまでループします。 ループ中は通信で受け取ったデータは{@link #consolePane}に追加されます。
	 */
	protected void loopL1() {
        // Reset here so that a rerun loops again after an earlier success or failure.
        isTop = false;
		while (isTop == false) {

			// startTime and dataQueue come from ScfAbstractProcessingMonitor.
			final long elapsedTime = System.currentTimeMillis() - startTime;

            final String elapsedTimeStr = BcTimeUtil.toDurationString(elapsedTime);
            FxPlatform.runLater(new Runnable() {
	            @Override
	            public void run() {
	                // The count shows the queue length when the FX thread runs this, before the
	                // drain below.
	                dataSizeField.setText(Integer.toString(dataQueue.size()));
	                elapsedTimeField.setText(elapsedTimeStr);

	                // キューのデータをコンソールに追加します。
	        		while(true) {
	        			// Each tick drains every queued chunk. Each chunk is cast to byte[] and
	        			// decoded with RmiConstants.charset.
	        			Object data = dataQueue.poll();
	        			if (data == null) {
	        				break;
	        			}
	        			byte[] dataBytes = (byte[])data;
	        			String str = new String(dataBytes, RmiConstants.charset);

	        			consolePane.addLine(str);
	        		}
	            }
            });

			try {
				// 200 ms sets the refresh rate; each pass posts exactly one runnable to the FX
				// thread.
				Thread.sleep(200);
			} catch (Exception ex) {
        		getLogger().error(ex);
			}
		}
	}

	/**
	 * ウィンドウを閉じます。
	 */
	public void close() {
        // The stage field is cleared after closing, and show creates a new stage next time.
        stage.close();
        stage = null;
	}

	/**
	 * ロックを解除します。 サブクラスはこのメソッドを継承します。
	 */
	protected void unLock() {

	}

	/**
	 * ウィンドウを表示します。JavaFXのオブジェクトを操作する関係上、メインスレッドで呼ぶ必要があります。
	 * @param title タイトル
	 * @param ownerWindow 親ウィンドウ
	 * @param isWait ウィンドウが閉じられるまで待機する場合はtrue、待機しない場合はfalse
	 * @throws Exception 例外が発生した場合
	 */
	public void show(final String title, final Window ownerWindow, boolean isWait) throws Exception {

		this.title = title;
		this.ownerWindow = ownerWindow;

		stage = new FxStage(StageStyle.UTILITY);

		//親ウィンドウが存在する場合
		if (ownerWindow != null) {
			// With an owner, the owner cannot be used while processing; without one, the stage is
			// an ordinary window.
			stage.initModality(Modality.WINDOW_MODAL); // データ処理中は親画面を操作できない
			stage.initOwner(ownerWindow); // 親ウィンドウを設定
		}

		// ウィンドウ表示時のイベント
		stage.setOnShown(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
		        // 接続と描画を開始します。
	            try {
					// A failure while starting is treated like a processing failure: the window
					// closes and an exception dialog appears.
					windowShown();
				} catch (Exception ex) {
					exceptionOccurred(ex);
				}
			}
		});

		// ウィンドウの閉じるボタン
		stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// 実行中は終了不可
				if (isTop == false) {
					// Consuming the event keeps the window open until successed or
					// exceptionOccurred sets isTop.
					ev.consume();
				}
			}
		});


		FxScene scene = new FxScene(decoratePane);
		stage.setScene(scene);
		stage.setWidth(620);
		stage.setHeight(360);
		stage.setResizable(true);
		stage.setTitle(title);

		if (isWait) {
			// showAndWait blocks the caller until the window closes, so this path must be called
			// on the FX thread.
			stage.showAndWait(); // モーダル表示
		} else {
			stage.show();
		}

	}

	/**
	 * ウィンドウを表示します。JavaFXのオブジェクトを操作する関係上、メインスレッドで呼ぶ必要があります。
	 * @param title タイトル
	 * @param ownerWindow 親ウィンドウ
	 * @throws Exception 例外が発生した場合
	 */
	public void show(final String title, final Window ownerWindow) throws Exception {
		// Does not wait for the window to close.
		show(title, ownerWindow, false);
	}

	/**
	 * ウィンドウが表示された場合に呼ばれます。
	 */
	protected void windowShown() throws Exception {
        DrawSerivce drawSerivce = new DrawSerivce();
        // A new service is created for each showing, and restart starts its task on a background
        // thread.
        drawSerivce.restart();
	}

	/**
	 * 接続と描画ループを別スレッドで行うサービスです。
	 */
    public class DrawSerivce extends Service {

        /**
         * メインスレッドとは別スレッドで行う処理を実装します
         */
        protected Task createTask() {
            // doConnect runs before loopL1, so the refresh loop starts only after connect returns;
            // if doConnect throws, the task fails and loopL1 never runs.
            return new Task<Void>() {
                @Override
                protected Void call() throws Exception {
            		// 接続
            		doConnect();

            		// イベントループ
            		loopL1();

                    return null;
                }
            };
        }
    }



}

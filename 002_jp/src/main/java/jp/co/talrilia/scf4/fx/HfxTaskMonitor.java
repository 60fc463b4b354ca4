/*
 * Single window that lists every task held by TskTaskManager with its state, rebuilt once a second
 * while shown. The holder class creates the instance on the first getInstance, and the stage is
 * created on the first show. The timeline is tied to the stage's shown and hidden events, so
 * polling stops when the window is closed.
 */
package jp.co.talrilia.scf4.fx;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.ListView;
import javafx.util.Duration;

import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.task.TskCallableUnit;
import jp.co.talrilia.task.TskTaskManager;

/**
 * TskTaskManager に登録したタスクの一覧(名前と状態)を表示するウインドウ。1 秒ごとに更新する。
 */
public class HfxTaskMonitor {

	private static final class SingletonHolder {
		private static final HfxTaskMonitor instance = new HfxTaskMonitor();
	}

	private FxStage stage;

	private final ListView<String> listView = new ListView<String>();

	/**
	 * The key frame runs refresh each second, and with an indefinite cycle count it repeats until
	 * the window hides.
	 */
	private final Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(1), ev -> refresh()));

	private HfxTaskMonitor() {
		timeline.setCycleCount(Animation.INDEFINITE);
	}

	public static HfxTaskMonitor getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * ウインドウを表示する(FX スレッドから呼ぶ)。表示中は前に出す。
	 */
	public void show() {
		if (stage == null) {
			stage = new FxStage();
			stage.setScene(new FxScene(listView));
			stage.setTitle("Task Monitor");
			stage.setWidth(360);
			stage.setHeight(240);
			FxImageHelper.setStageIcon(stage);
			stage.setOnShown(ev -> timeline.play());
			stage.setOnHidden(ev -> timeline.stop());
		}
		// Refreshes at once, so the list is current before the first tick, even when the window
		// was already open.
		refresh();
		stage.show();
		stage.toFront();
	}

	private void refresh() {
		// The list is rebuilt from scratch on every tick.
		listView.getItems().clear();
		for (TskCallableUnit unit : TskTaskManager.getInstance().getCallableUnitList()) {
			listView.getItems().add(unit.getName() + " : " + getState(unit));
		}
	}

	private static String getState(TskCallableUnit unit) {
		Future<?> future = unit.getFuture();
		// A finished future is checked for cancellation first. Otherwise get returns at once and
		// separates success from failure, so a task that threw an IOException shows "failed
		// (java.io.IOException: ...)".
		if (!future.isDone()) {
			return "running";
		}
		if (future.isCancelled()) {
			return "canceled";
		}
		try {
			future.get();
			return "finished";
		} catch (CancellationException ex) {
			return "canceled";
		} catch (Exception ex) {
			return "failed (" + ex.getCause() + ")";
		}
	}
}

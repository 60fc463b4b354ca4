/*
 * Shows JVM heap figures in a single label that refreshes about once a second. start creates a
 * single-thread scheduler that runs LapTimeRunnable with a one-second delay between runs. Each run
 * reads the Runtime memory values, formats them and posts the label update to the FX thread. stop
 * cancels the task and shuts the executor down, after which start can begin again.
 */
package jp.co.talrilia.scf4.fx;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcSIUnitUtil;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.util.FxUtil;

/**
 * メモリ使用量を表示するペインです。
 */
public class HfxMemoryPane extends HBox {

	/** フィールド */
	Label logField = new Label();

    /** スケジュールされたタスク */
	ScheduledFuture scheduledFuture;

	/** タイマ用のエグゼキュータ */
	ScheduledExecutorService scheduledExecutorService;

	/**
	 * コストラクタ
	 */
	public HfxMemoryPane() throws Exception {
		//ラベルを追加し、余白を設定します。
		getChildren().add(logField);
		setPadding(new Insets(4, 4, 4, 4));

		setPrefSize(420, 26);

		// 編集不可を設定
		FxUtil.setEditable(this, false);
	}

	/**
	 * 処理を開始します。
	 */
	public void start() throws Exception {
		// While a task is scheduled, repeated start calls do nothing.
		if (scheduledFuture == null) {

			// タイマ処理を開始
			LapTimeRunnable lapTimeRunnable = new LapTimeRunnable();
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
			// A zero initial delay fills the label at once; with a fixed delay, each run starts
			// one second after the previous one ends.
			scheduledFuture = scheduledExecutorService.scheduleWithFixedDelay(lapTimeRunnable, 0L, 1L, TimeUnit.SECONDS);
		}
	}

	/**
	 * 処理を止めます。
	 */
	public void stop() throws Exception {
		if (scheduledFuture != null) {
			// スケジュールタスクをキャンセルします。
			if (scheduledFuture.isCancelled() == false) {
				// Passing true interrupts a run that is in progress.
				scheduledFuture.cancel(true);
			}
			// Both fields are reset to null, so a later start creates a fresh executor.
			scheduledFuture = null;
		}
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
			scheduledExecutorService = null;
		}
	}

	/**
	 * 定期的にメモリ使用量を表示します。
	 */
	class LapTimeRunnable implements Runnable {
		@Override
		public void run() {

			Runtime runtime = Runtime.getRuntime();
			  long heapMax = runtime.maxMemory();
  		      long heapTotal = runtime.totalMemory();
		      long heapFree = runtime.freeMemory();
		      // Usage and rate are measured against the currently reserved total, not the maximum.
		      // For example, a total of 256 MiB with 64 MiB free gives a usage of 192 MiB and a
		      // usageRate of 75.0.
		      long usage = heapTotal - heapFree;
		      double usageRate = (double)usage / (double)heapTotal * 100;

		      StringBuilder sb = new StringBuilder();
		      try {
			      sb.append(new StringBuilder("max:").append(BcSIUnitUtil.toByteString(heapMax)).toString());
			      sb.append(new StringBuilder("  total:").append(BcSIUnitUtil.toByteString(heapTotal)).toString());
			      sb.append(new StringBuilder("  usage:").append(BcSIUnitUtil.toByteString(usage)).toString());
			      sb.append(new StringBuilder("  free:").append(BcSIUnitUtil.toByteString(heapFree)).toString());
			      sb.append(new StringBuilder("  usageRate:").append(String.format("%.1f", usageRate)).append("%").toString());
		      } catch (Exception ex) {
		    	  BcLogUtil.error(ex);
		      }

			  // The text is built on the timer thread; only setText is handed to the FX thread.
			  FxPlatform.runLater(new Runnable() {

					@Override
					public void run() {
						logField.setText(sb.toString());
					}

			  });
		}
	}


}

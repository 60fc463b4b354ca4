/*
 * Checks that FxPlatform.runLater, called from a thread other than the FX thread before the
 * toolkit is running, runs each task on the FX application thread. It also checks that a second
 * call does not try to start the toolkit again, and that implicit exit is left off.
 */
package jp.co.talrilia.fx;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/**
 * FxPlatform.runLater は、ツールキットが動いていなければ一度だけ起動してから FX スレッドで実行する（暗黙終了なし）。
 */
class FxPlatformTest {

	@Test
	void runLaterStartsToolkitOnceAndRunsOnFxThread() throws Exception {
		// The latch waits for both tasks, and the array lets the lambdas record results, since
		// captured locals must be effectively final.
		CountDownLatch latch = new CountDownLatch(2);
		boolean[] onFxThread = new boolean[2];
		// メインスレッド（FX スレッドではない）から 2 回呼ぶ: 2 回目で起動し直そうとして失敗してはならない
		for (int i = 0; i < 2; i++) {
			// The lambda needs an effectively final copy of the loop index.
			int n = i;
			FxPlatform.runLater(() -> {
				onFxThread[n] = Platform.isFxApplicationThread();
				latch.countDown();
			});
		}
		// The 10-second bound makes a toolkit that never starts fail the test instead of hanging
		// it.
		assertTrue(latch.await(10, TimeUnit.SECONDS));
		assertTrue(onFxThread[0] && onFxThread[1]);
		// With implicit exit off, the JavaFX runtime stays up after its last window closes, so
		// later FX tests can still run.
		assertFalse(Platform.isImplicitExit());
	}
}

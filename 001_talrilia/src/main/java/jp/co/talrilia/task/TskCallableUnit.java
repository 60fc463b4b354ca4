/*
 * Pairs a submitted task with the Future from its submission so TskTaskManager can check
 * completion through the Future.
 */
package jp.co.talrilia.task;

import java.util.concurrent.Future;

/**
 * 実行中のタスクとその Future の組。TskTaskManager に登録して監視する。
 */
public class TskCallableUnit {

	/** タスク */
	private final TskAbstractCallable<?> callable;

	/** 実行結果 */
	private final Future<?> future;

	public TskCallableUnit(TskAbstractCallable<?> callable, Future<?> future) {
		this.callable = callable;
		this.future = future;
	}

	public TskAbstractCallable<?> getCallable() {
		return callable;
	}

	public Future<?> getFuture() {
		return future;
	}

	/**
	 * @return 表示用のタスク名
	 */
	public String getName() {
		// Named tasks report their own getName, others the class's simple name.
		if (callable instanceof TskAbstractCallable2) {
			return ((TskAbstractCallable2) callable).getName();
		}
		return callable.getClass().getSimpleName();
	}
}

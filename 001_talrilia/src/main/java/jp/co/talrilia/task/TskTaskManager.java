/*
 * Process-wide registry of submitted tasks; every method locks the instance, so registration,
 * listing and checks from different threads do not interleave.
 */
package jp.co.talrilia.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 実行中のタスクを登録して監視する(タスクモニターが一覧を表示する)。
 */
public class TskTaskManager {

	private static final class SingletonHolder {
		private static final TskTaskManager instance = new TskTaskManager();
	}

	/** 登録したタスク */
	private final List<TskCallableUnit> callableUnitList = new ArrayList<TskCallableUnit>();

	private TskTaskManager() {
	}

	public static TskTaskManager getInstance() {
		return SingletonHolder.instance;
	}

	public synchronized void addCallableUnit(TskCallableUnit callableUnit) {
		callableUnitList.add(callableUnit);
	}

	/**
	 * 登録したタスクの一覧を返す。終わったタスクは一覧に入れてから取り除く(最後の状態を一度は見せる)。
	 */
	public synchronized List<TskCallableUnit> getCallableUnitList() {
		List<TskCallableUnit> list = new ArrayList<TskCallableUnit>(callableUnitList);
		// Pruning after the copy means a finished task appears in exactly one returned list; until
		// this runs, finished units stay registered.
		callableUnitList.removeIf(unit -> unit.getFuture().isDone());
		return list;
	}

	/**
	 * @return タスクが登録されていて、まだ終わっていなければ true (一覧からは取り除かない)
	 */
	public synchronized boolean isRunning(TskAbstractCallable<?> callable) {
		for (TskCallableUnit unit : callableUnitList) {
			// Matched by identity, so only the very task object registered counts.
			if (unit.getCallable() == callable && !unit.getFuture().isDone()) {
				return true;
			}
		}
		return false;
	}
}

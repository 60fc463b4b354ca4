/*
 * Runs noun finding as a callable task. taskProcess builds a NufdNounFinderCsv that shares this
 * task's logger, calls setup and then find with the same condition, and passes the resulting file
 * to finished before returning it.
 */
package jp.co.talrilia.module.nufd.fx;

import java.io.File;
import java.util.concurrent.Future;

import jp.co.talrilia.module.nufd.common.NufdCondition;
import jp.co.talrilia.module.nufd.common.NufdNounFinderCsv;
import jp.co.talrilia.task.TskAbstractCallable;

/**
 * 人名検出を作業スレッドで実行するタスク. 条件のファイルから人名を探して CSV に書き、finished に CSV を渡す.
 */
class NufdNounFinderTask extends TskAbstractCallable<File> {

	public Future<File> future;

	public NufdCondition condition;

	@Override
	protected File taskProcess() throws Exception {
		NufdNounFinderCsv nounFinderCsv = new NufdNounFinderCsv();
		nounFinderCsv.setLogger(getLogger());
		nounFinderCsv.setup(condition);
		File destFile = nounFinderCsv.find(condition);
		// finished runs on the task thread before the file is returned, so an override that throws
		// makes the task fail.
		finished(destFile);
		return destFile;
	}

	/**
	 * CSV を書き終えたときに呼ばれる. 標準では出力先をログに出す.
	 *
	 * @param destFile 書いた CSV
	 */
	protected void finished(File destFile) throws Exception {
		getLogger().info(String.format("Created %s", destFile.getPath()));
	}
}

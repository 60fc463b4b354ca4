package jp.co.talrilia.script;

import jp.co.talrilia.base.log.BcLoggableObject;

/**
 * 画面に出す JavaScript を Closure Compiler で縮める入口。
 * <p>
 * 無効（既定）のときはスクリプトをそのまま返す。Java 17 で動く Closure Compiler は使えないため、
 * 有効にされたときも警告を 1 度だけ出してそのまま返す。
 */
public class SrpClosureCompiler extends BcLoggableObject {

	private static final class SingletonHolder {
		private static final SrpClosureCompiler instance = new SrpClosureCompiler();
	}

	public static SrpClosureCompiler getInstance() {
		return SingletonHolder.instance;
	}

	private volatile boolean enabled = false;
	private volatile boolean warned = false;

	/** web サーバー設定の closureCompile */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** スクリプトを返す（縮めずにそのまま） */
	public String compile(String script) {
		if (enabled && !warned) {
			warned = true;
			getLogger().warning("closureCompile is set, but no Closure Compiler runs on Java 17: scripts are sent unchanged.");
		}
		return script;
	}
}

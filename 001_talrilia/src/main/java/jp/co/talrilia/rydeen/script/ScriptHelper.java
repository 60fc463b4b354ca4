/*
 * Runs a JavaScript string on a fresh Rhino engine obtained through javax.script, exposes the
 * given logger and writers to the script, and passes the final expression value to a callback. The
 * single instance is created lazily through a nested holder class, and executeScript keeps no
 * state between calls.
 */
package jp.co.talrilia.rydeen.script;

import java.io.Writer;
import java.util.function.Consumer;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.SimpleScriptContext;

import org.mozilla.javascript.engine.RhinoScriptEngineFactory;

import jp.co.talrilia.base.log.BcLogger;

/**
 * JavaScript を実行する。エンジンは Mozilla Rhino（javax.script）。
 */
public class ScriptHelper {

	private static final class SingletonHolder {
		private static final ScriptHelper instance = new ScriptHelper();
	}

	private ScriptHelper() {
	}

	public static ScriptHelper getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * スクリプトを実行する。実行ごとに新しいエンジンを使うため、前の実行の変数は残らない。<br>
	 * print() の出力は writer に、エラー出力は errorWriter に書かれる。スクリプトからは
	 * logger（ロガー）、out、err（出力先）の名前で渡したオブジェクトを使える。
	 *
	 * @param script スクリプト
	 * @param eventHandler 実行が終わるとスクリプトの値（最後の式の値）を受け取る
	 * @param writer 出力先
	 * @param errorWriter エラー出力先
	 * @param logger ロガー
	 * @throws Exception スクリプトの構文エラー、実行時エラー
	 */
	public void executeScript(String script, Consumer<Object> eventHandler, Writer writer, Writer errorWriter, BcLogger logger) throws Exception {
		// A new engine on each call keeps the globals of one script out of the next.
		ScriptEngine engine = new RhinoScriptEngineFactory().getScriptEngine();

		ScriptContext context = new SimpleScriptContext();
		// Fresh engine bindings replace the context's defaults, so the attributes set below land
		// in the engine scope that the script reads.
		context.setBindings(engine.createBindings(), ScriptContext.ENGINE_SCOPE);
		context.setWriter(writer);
		context.setErrorWriter(errorWriter);
		context.setAttribute("logger", logger, ScriptContext.ENGINE_SCOPE);
		context.setAttribute("out", writer, ScriptContext.ENGINE_SCOPE);
		context.setAttribute("err", errorWriter, ScriptContext.ENGINE_SCOPE);

		logger.debug("executeScript:length=" + script.length());
		Object value;
		try {
			value = engine.eval(script, context);
		} finally {
			writer.flush();
			errorWriter.flush();
		}
		logger.debug("executeScript:value=" + value);
		eventHandler.accept(value);
	}
}

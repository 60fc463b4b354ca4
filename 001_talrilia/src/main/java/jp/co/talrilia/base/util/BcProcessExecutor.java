/*
 * Runs an external command to completion. It returns the exit code together with stdout and stderr
 * merged into one text, decoded with the JVM default charset.
 */
package jp.co.talrilia.base.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * 外部プロセス(ffmpeg 等)の実行です.
 */
public final class BcProcessExecutor {

	private BcProcessExecutor() {
	}

	/**
	 * プロセスの実行結果です.
	 */
	public static class BcProcessResult {
		/** 終了コード */
		public int exitValue;
		/** 標準出力と標準エラー出力をまとめた出力 */
		public String out;
	}

	/**
	 * コマンドを実行し、終了を待って結果を返します. 標準エラー出力は標準出力にまとめて読みます.
	 *
	 * @param command コマンドと引数
	 * @return 実行結果
	 * @throws java.io.IOException コマンドを起動できないとき
	 */
	public static BcProcessResult execute(List<String> command) throws Exception {
		ProcessBuilder processBuilder = new ProcessBuilder(command);
		// Merging stderr into stdout leaves one stream to drain, so the child cannot block on a
		// full, unread error pipe.
		processBuilder.redirectErrorStream(true);
		Process process = processBuilder.start();
		// Closing stdin at once gives the child end-of-input, so a command that reads input does
		// not wait forever.
		process.getOutputStream().close();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 出力を読み切ってから待つ(出力がバッファを埋めて止まらないように)
		try (InputStream is = process.getInputStream()) {
			is.transferTo(baos);
		}
		BcProcessResult result = new BcProcessResult();
		// Reached only after the output reaches end-of-stream; waitFor may still block until exit
		// or throw InterruptedException.
		result.exitValue = process.waitFor();
		result.out = baos.toString(Charset.defaultCharset());
		return result;
	}
}

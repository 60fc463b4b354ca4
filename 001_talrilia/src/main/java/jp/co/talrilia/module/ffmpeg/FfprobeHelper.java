package jp.co.talrilia.module.ffmpeg;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcProcessExecutor;
import jp.co.talrilia.base.util.BcResult;

/**
 * ffprobe で動画の情報を読む (Debian の ffmpeg パッケージの ffprobe)。コマンドの場所は setCommand で変える。
 */
public class FfprobeHelper extends BcLoggableObject {

	private static final FfprobeHelper instance = new FfprobeHelper();

	/** 実行するコマンド */
	private String command = "ffprobe";

	/** コマンドを確かめた結果 */
	private BcResult result;

	private FfprobeHelper() {
	}

	public static FfprobeHelper getInstance() {
		return instance;
	}

	/** 実行するコマンド (パスまたは PATH 上の名前) を変える */
	public synchronized void setCommand(String command) {
		this.command = command;
		this.result = null;
	}

	/** コマンドが使えるか ("-version" が正常に終わるか) の結果。結果は覚えておく */
	public synchronized BcResult getResult() {
		if (result == null) {
			result = FfmpegHelper.checkCommand(command, "-version");
		}
		return result;
	}

	/**
	 * ファイルの形式とストリームの情報を JSON で返す (ffprobe -print_format json -show_format -show_streams)。
	 * @throws Exception 読めない (動画でない、ファイルが無い) とき。メッセージは ffprobe の出力
	 */
	public String probe(String inputPath) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(command);
		cmd.add("-v");
		cmd.add("error");
		cmd.add("-print_format");
		cmd.add("json");
		cmd.add("-show_format");
		cmd.add("-show_streams");
		cmd.add(inputPath);
		BcProcessExecutor.BcProcessResult processResult = BcProcessExecutor.execute(cmd);
		if (processResult.exitValue != 0) {
			throw new Exception("ffprobe: exitValue=" + processResult.exitValue + " " + processResult.out);
		}
		return processResult.out;
	}
}

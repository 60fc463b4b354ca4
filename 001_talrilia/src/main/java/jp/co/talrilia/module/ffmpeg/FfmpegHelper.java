/*
 * Runs ffmpeg as an external process through one shared instance. getResult runs the command with
 * -version once and keeps the result until setCommand changes the command. createImage writes a
 * single frame, with optional scaling and text overlays built by createFilter. createHls
 * transcodes a video into an HLS playlist with segment files. Both builders start with the same
 * flags: -y overwrites output, and the log level is limited to errors.
 */
package jp.co.talrilia.module.ffmpeg;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcProcessExecutor;
import jp.co.talrilia.base.util.BcResult;

/**
 * ffmpeg のコマンドを組み立てて実行する (Debian の ffmpeg)。コマンドの場所は setCommand で変える (既定は PATH の "ffmpeg")。
 */
public class FfmpegHelper extends BcLoggableObject {

	/**
	 * Created eagerly when the class loads.
	 */
	private static final FfmpegHelper instance = new FfmpegHelper();

	/** 実行するコマンド */
	private String command = "ffmpeg";

	/** コマンドを確かめた結果 (getResult が作る) */
	private BcResult result;

	private FfmpegHelper() {
	}

	public static FfmpegHelper getInstance() {
		return instance;
	}

	/**
	 * 実行するコマンド (パスまたは PATH 上の名前) を変える。次の getResult で確かめ直す。
	 */
	public synchronized void setCommand(String command) {
		this.command = command;
		// Clearing the cached result makes the next getResult check the new command.
		this.result = null;
	}

	/**
	 * コマンドが使えるか ("-version" が正常に終わるか) の結果。エラーがあれば動画は扱えない。結果は覚えておく。
	 */
	public synchronized BcResult getResult() {
		if (result == null) {
			// synchronized, so the -version run happens once even when several threads ask at the
			// same time.
			result = checkCommand(command, "-version");
		}
		return result;
	}

	/** "コマンド 引数" を実行して、起動できないか正常に終わらなければエラーの結果にする */
	static BcResult checkCommand(String command, String arg) {
		BcResult res = new BcResult();
		try {
			List<String> cmd = new ArrayList<>();
			cmd.add(command);
			cmd.add(arg);
			BcProcessExecutor.BcProcessResult processResult = BcProcessExecutor.execute(cmd);
			// A non-zero exit becomes an error such as "ffmpeg: exitValue=1".
			if (processResult.exitValue != 0) {
				res.addError(command + ": exitValue=" + processResult.exitValue);
			}
		} catch (Exception ex) {
			// A failure to start, such as a missing executable, is recorded as an error instead of
			// being thrown.
			res.addError(command + ": " + ex.getMessage());
		}
		return res;
	}

	/**
	 * 動画の startTimeMillis の位置の 1 コマを outputPath へ画像で出力する (大きさと文字は param の指定)。
	 * @return 実行結果 (出力は ffmpeg のログ)
	 */
	public BcProcessExecutor.BcProcessResult createImage(FfpegParam param) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(command);
		cmd.add("-y");
		cmd.add("-hide_banner");
		cmd.add("-loglevel");
		cmd.add("error");
		// 入力の前の -ss は速いシーク
		cmd.add("-ss");
		cmd.add(toSeconds(param.startTimeMillis));
		cmd.add("-i");
		cmd.add(param.inputPath);
		cmd.add("-frames:v");
		// Stops after one video frame.
		cmd.add("1");
		String filter = createFilter(param);
		// With no scaling and no text, no -vf option is written at all.
		if (!filter.isEmpty()) {
			cmd.add("-vf");
			cmd.add(filter);
		}
		cmd.add(param.outputPath);
		getLogger().debug("cmd=" + cmd);
		return BcProcessExecutor.execute(cmd);
	}

	/**
	 * 動画を HLS (H.264/AAC、約 4 秒のセグメント) に変換し、dir に playlistName のプレイリストとセグメントを作る。
	 * @return 実行結果
	 */
	public BcProcessExecutor.BcProcessResult createHls(String inputPath, File dir, String playlistName) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(command);
		cmd.add("-y");
		cmd.add("-hide_banner");
		cmd.add("-loglevel");
		cmd.add("error");
		cmd.add("-i");
		cmd.add(inputPath);
		cmd.add("-map");
		cmd.add("0:v:0");
		// 音声は有れば
		cmd.add("-map");
		cmd.add("0:a:0?");
		cmd.add("-c:v");
		// Video is encoded with x264 at the veryfast preset in yuv420p pixel format, and audio as
		// AAC.
		cmd.add("libx264");
		cmd.add("-preset");
		cmd.add("veryfast");
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.add("-c:a");
		cmd.add("aac");
		cmd.add("-f");
		cmd.add("hls");
		cmd.add("-hls_time");
		// Target segment length in seconds; ffmpeg cuts at keyframes, so segments can run longer.
		cmd.add("4");
		cmd.add("-hls_playlist_type");
		// vod makes a complete playlist that lists every segment.
		cmd.add("vod");
		cmd.add("-hls_segment_filename");
		// Segments go into dir as segment_00000.ts, segment_00001.ts and so on, next to the
		// playlist.
		cmd.add(new File(dir, "segment_%05d.ts").getPath());
		cmd.add(new File(dir, playlistName).getPath());
		getLogger().debug("cmd=" + cmd);
		return BcProcessExecutor.execute(cmd);
	}

	/** ミリ秒を ffmpeg の秒 (例: 1500 は "1.500") */
	static String toSeconds(long millis) {
		// Example: 61005 gives "61.005"; a negative value such as -1500 gives "-1.-500".
		return String.format("%d.%03d", millis / 1000, millis % 1000);
	}

	/** 縮小と文字の -vf フィルタ (無ければ空) */
	static String createFilter(FfpegParam param) {
		List<String> filterList = new ArrayList<>();
		if (param.width > 0 || param.height > 0) {
			// -2 は縦横比を保った偶数の大きさ
			String w = param.width > 0 ? Integer.toString(param.width) : "-2";
			String h = param.height > 0 ? Integer.toString(param.height) : "-2";
			// Example: width 320 and height 0 give "scale=320:-2".
			filterList.add("scale=" + w + ":" + h);
		}
		if (param.ffpegTextList != null) {
			for (FfpegText text : param.ffpegTextList) {
				// The text is placed between single quotes exactly as given.
				StringBuilder sb = new StringBuilder("drawtext=text='").append(text.text).append("'");
				// x and y are passed as strings, so they can be numbers or ffmpeg expressions;
				// null means 0.
				sb.append(":x=").append(text.x == null ? "0" : text.x);
				sb.append(":y=").append(text.y == null ? "0" : text.y);
				if (text.fontSize > 0) {
					sb.append(":fontsize=").append(text.fontSize);
				}
				if (text.fontColor != null) {
					sb.append(":fontcolor=").append(toColor(text.fontColor));
				}
				if (text.borderw > 0) {
					sb.append(":borderw=").append(text.borderw);
					// The border color is written only when borderw is positive.
					if (text.borderColor != null) {
						sb.append(":bordercolor=").append(toColor(text.borderColor));
					}
				}
				filterList.add(sb.toString());
			}
		}
		// Scale comes before drawtext in the chain, so text positions refer to the scaled frame.
		return String.join(",", filterList);
	}

	/** ffmpeg の色 (例: 白は "0xFFFFFF") */
	static String toColor(Color color) {
		// Example: new Color(255, 128, 0) gives "0xFF8000"; alpha is ignored.
		return String.format("0x%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
	}
}

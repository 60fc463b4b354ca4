package jp.co.talrilia.base.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * メッセージを作る。単語クラスのメッセージの {0}, {1} ... の位置に値を埋め込み、
 * 複数のメッセージを画面表示用に1つにまとめる。
 */
public class BcMessageCreator {

	private static final BcMessageCreator instance = new BcMessageCreator();

	/** 埋め込み位置 {n} */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

	private BcMessageCreator() {
	}

	public static BcMessageCreator getInstance() {
		return instance;
	}

	/**
	 * メッセージを1行ずつ改行でつなぐ。
	 *
	 * @param messageList メッセージ
	 * @return まとめたメッセージ
	 */
	public String createMessage(List<?> messageList) {
		StringBuilder sb = new StringBuilder();
		for (Object message : messageList) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(message);
		}
		return sb.toString();
	}

	/**
	 * {n} を n 番目の引数で置き換える。一度に置き換えるので、値の中の {n} は置き換えない。
	 * 引数のない {n} はそのまま残す。
	 *
	 * @param message 埋め込み位置を含むメッセージ
	 * @param args 値
	 * @return 値を埋め込んだメッセージ
	 */
	public String bindMessage(String message, Object... args) {
		Matcher matcher = PLACEHOLDER.matcher(message);
		StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			String value = index < args.length ? String.valueOf(args[index]) : matcher.group();
			matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}

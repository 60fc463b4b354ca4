package jp.co.talrilia.base.util;

import java.io.File;
import java.util.List;

/**
 * 画面入力のチェック。誤りがあればその言語のメッセージをエラーリストに加える。
 */
public class BcInputValidator {

	private static final BcInputValidator instance = new BcInputValidator();

	private BcInputValidator() {
	}

	public static BcInputValidator getInstance() {
		return instance;
	}

	/**
	 * 必須入力。値が null か空白だけならエラー。
	 *
	 * @param label 項目名
	 * @param value 入力値
	 * @param errorList エラーリスト
	 */
	public void notNullable(String label, String value, List<String> errorList) {
		if (isBlank(value)) {
			errorList.add(BcMessageCreator.getInstance().bindMessage(BcWords.getInstance().$_is_required, label));
		}
	}

	/**
	 * ファイルの必須入力。パスが空ならエラー、mustExist のときはファイルが無くてもエラー。
	 *
	 * @param path 入力されたパス
	 * @param label 項目名
	 * @param errorList エラーリスト
	 * @param mustExist ファイルが存在しなければならないか
	 */
	public void fileRequired(String path, String label, List<String> errorList, boolean mustExist) {
		if (isBlank(path)) {
			errorList.add(BcMessageCreator.getInstance().bindMessage(BcWords.getInstance().$_is_required, label));
		} else if (mustExist && !new File(path).isFile()) {
			errorList.add(BcWords.getInstance().$_does_not_exists(label + " '" + path + "'"));
		}
	}

	/**
	 * 選択数のチェック。選択された数が min 未満ならエラー。
	 *
	 * @param items 選択肢の名前（メッセージに出す）
	 * @param selects 各選択肢が選ばれているか
	 * @param min 最小の選択数
	 * @param errorList エラーリスト
	 */
	public void select_$_or_more_$(String[] items, boolean[] selects, int min, List<String> errorList) {
		int count = 0;
		for (boolean select : selects) {
			if (select) {
				count++;
			}
		}
		select_$_or_more_$(items, count, min, errorList);
	}

	/**
	 * 選択数のチェック。選択された数 count が min 未満ならエラー。
	 *
	 * @param items 選択肢の名前（メッセージに出す）
	 * @param count 選択された数
	 * @param min 最小の選択数
	 * @param errorList エラーリスト
	 */
	public void select_$_or_more_$(String[] items, long count, long min, List<String> errorList) {
		if (count < min) {
			errorList.add(BcMessageCreator.getInstance().bindMessage(BcWords.getInstance().select_$_or_more_$, min,
					String.join(", ", items)));
		}
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}

package jp.co.talrilia.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Swing のダイアログ(JOptionPane と同じ引数、同じ戻り値)。
 */
public class SwgOptionPane {

	private SwgOptionPane() {
	}

	/**
	 * メッセージダイアログを表示する。
	 * @param messageType JOptionPane の種別(0 エラー、1 情報、2 警告 ...)
	 */
	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	/**
	 * 確認ダイアログを表示する。
	 * @param optionType JOptionPane の選択肢の種類(0 はい/いいえ ...)
	 * @return 選んだ答え(0 はい/OK)
	 */
	public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
		return JOptionPane.showConfirmDialog(parent, message, title, optionType);
	}
}

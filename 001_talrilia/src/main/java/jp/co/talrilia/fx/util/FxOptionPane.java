/*
 * Shows JavaFX Alert dialogs through JOptionPane-style calls and message codes. Each call builds
 * an Alert in createAlert, which maps the code to an alert type, makes the alert window-modal to
 * the owner's window when that window is showing, and puts the message in a wrapping label unless
 * it is already a node. showMessageDialog offers only OK. showConfirmDialog offers Yes and No and
 * maps the answer to 0, 1 or -1. Both block in showAndWait until the dialog closes.
 */
package jp.co.talrilia.fx.util;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Window;

/**
 * Swing の JOptionPane と同じ使い方のダイアログ（FX スレッドから呼ぶ）。<br>
 * メッセージ種別は JOptionPane と同じ値: 0 エラー、1 情報、2 警告、3 質問、-1 プレーン。
 * 表示中は呼び出し元を止め、閉じると戻る。
 */
public class FxOptionPane {

	/** はい／OK（JOptionPane.YES_OPTION） */
	static final int YES_OPTION = 0;
	/** いいえ（JOptionPane.NO_OPTION） */
	static final int NO_OPTION = 1;
	/** 閉じた（JOptionPane.CLOSED_OPTION） */
	static final int CLOSED_OPTION = -1;

	private FxOptionPane() {
	}

	/**
	 * 親を持たないメッセージダイアログを表示し、閉じるまで待つ。
	 */
	public static void showMessageDialog(Object message, String title, int messageType) {
		showMessageDialog(null, message, title, messageType);
	}

	/**
	 * メッセージダイアログを表示し、閉じるまで待つ。
	 *
	 * @param owner 親（Node、Scene、Window または null）
	 * @param message メッセージ（Node ならそのまま表示）
	 * @param title タイトル
	 * @param messageType メッセージ種別
	 */
	public static void showMessageDialog(Object owner, Object message, String title, int messageType) {
		Alert alert = createAlert(owner, message, title, messageType);
		// This replaces the alert type's default buttons, which for CONFIRMATION would include
		// Cancel.
		alert.getButtonTypes().setAll(ButtonType.OK);
		alert.showAndWait();
	}

	/**
	 * 「はい」「いいえ」の確認ダイアログを表示し、答えを返す。
	 *
	 * @return はい 0、いいえ 1、閉じた -1（JOptionPane と同じ）
	 */
	public static int showConfirmDialog(Object owner, Object message, String title, int messageType) {
		Alert alert = createAlert(owner, message, title, messageType);
		alert.getButtonTypes().setAll(ButtonType.YES, ButtonType.NO);
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isEmpty()) {
			return CLOSED_OPTION;
		}
		// Any result other than YES counts as NO.
		return result.get() == ButtonType.YES ? YES_OPTION : NO_OPTION;
	}

	private static Alert createAlert(Object owner, Object message, String title, int messageType) {
		Alert alert = new Alert(toAlertType(messageType));
		Window window = FxUtil.getWindow(owner);
		// Owner and window modality are set only for a showing window; otherwise the alert stands
		// alone with its default modality.
		if (window != null && window.isShowing()) {
			alert.initOwner(window);
			alert.initModality(Modality.WINDOW_MODAL);
		}
		alert.setTitle(title);
		// With no header, the message is the only text besides the title.
		alert.setHeaderText(null);
		if (message instanceof Node) {
			alert.getDialogPane().setContent((Node) message);
		} else {
			// 長い文も折り返して全部見えるようにする
			Label label = new Label(String.valueOf(message));
			label.setWrapText(true);
			alert.getDialogPane().setContent(label);
		}
		// The minimum height follows the preferred height, so long wrapped text is not cut off.
		alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		alert.setResizable(true);
		return alert;
	}

	private static Alert.AlertType toAlertType(int messageType) {
		// Codes 0 to 3 match JOptionPane's error, information, warning and question types; any
		// other value, including -1 for plain, gives NONE, which shows no icon.
		switch (messageType) {
		case 0:
			return Alert.AlertType.ERROR;
		case 1:
			return Alert.AlertType.INFORMATION;
		case 2:
			return Alert.AlertType.WARNING;
		case 3:
			return Alert.AlertType.CONFIRMATION;
		default:
			return Alert.AlertType.NONE;
		}
	}
}

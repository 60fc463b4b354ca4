/*
 * Shared Swing helpers: buttons labelled from BcWords, a scrollable message view, and one
 * exception handler instance that logs errors and shows them in a Swing dialog or hands them to
 * the FX side.
 */
package jp.co.talrilia.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.util.FxEventUtil;

/**
 * Swing 画面の共通処理。
 */
public class SwgUtil {

	/** 例外の標準処理 */
	private static final ExceptionHandler exceptionHandler = new ExceptionHandler();

	private SwgUtil() {
	}

	public static ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	/** 追加ボタン */
	public static SwgButton createAddButton() {
		return new SwgButton(BcWords.getInstance().add);
	}

	/** 開くボタン */
	public static SwgButton createOpenButton() {
		return new SwgButton(BcWords.getInstance().open);
	}

	/** 削除ボタン */
	public static SwgButton createDeleteButton() {
		return new SwgButton(BcWords.getInstance().delete);
	}

	/**
	 * メッセージを並べた表示部品(スクロールできる読み取り専用の文字)を作る。
	 * @param header 先頭の文(null なら無し)
	 * @param messageList メッセージ
	 */
	public static Component createMessageComponent(String header, List<?> messageList) {
		StringBuilder sb = new StringBuilder();
		if (header != null) {
			sb.append(header).append('\n');
		}
		sb.append(BcMessageCreator.getInstance().createMessage(messageList));
		JTextArea textArea = new JTextArea(sb.toString());
		textArea.setEditable(false);
		// Long lines wrap, so long messages scroll vertically only.
		textArea.setLineWrap(true);
		JScrollPane scrollPane = new JScrollPane(textArea);
		// The preferred size of 480 by 160 pixels bounds the component; longer text scrolls inside
		// it.
		scrollPane.setPreferredSize(new Dimension(480, 160));
		return scrollPane;
	}

	/**
	 * 例外の標準処理: ログに出し、エラーダイアログを表示する。
	 * src が Swing の部品ならその上に Swing のダイアログを、それ以外は FX のダイアログを出す。
	 */
	public static class ExceptionHandler {

		public void handleException(Throwable throwable, Object src) {
			// Anything that is not an AWT component, null included, goes to FxEventUtil, and this
			// method neither logs nor shows a dialog for it.
			if (!(src instanceof Component)) {
				FxEventUtil.handleException(throwable, src);
				return;
			}
			BcLogUtil.error(throwable);
			// Without a display, only the log entry is kept.
			if (GraphicsEnvironment.isHeadless()) {
				return;
			}
			// invokeLater runs the dialog on the event dispatch thread, so this may be called from
			// any thread; 0 is JOptionPane.ERROR_MESSAGE.
			SwingUtilities.invokeLater(() -> SwgOptionPane.showMessageDialog((Component) src, throwable.toString(),
					BcWords.getInstance().exception, 0));
		}
	}
}

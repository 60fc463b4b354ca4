/*
 * Singleton that opens the filer's configuration windows. openFileHandlerConfigPane runs on the
 * JavaFX thread and keeps panes for stored configurations in paneMap, so a second request for the
 * same id brings the existing window forward; remove must be called when such a pane closes.
 * openFileHandlerConfigList opens the Swing list on the Swing event thread.
 */
package jp.co.talrilia.module.xfil.fx;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.util.FxEventUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.swg.XfilFileHandlerConfigListPanel;
import jp.co.talrilia.swing.SwgUtil;

/**
 * ファイラの画面を開く。登録済みの設定の画面は設定ごとに 1 つにし、開いていれば前に出す。
 */
public class XfilFxHelper {

	private static final XfilFxHelper instance = new XfilFxHelper();

	/** 開いている設定の画面 ("クラス名#ID" から) */
	final Map<String, XfilFileHandlerConfigPane> paneMap = new ConcurrentHashMap<>();

	private XfilFxHelper() {
	}

	public static XfilFxHelper getInstance() {
		return instance;
	}

	static String toKey(Class<?> clazz, long entityId) {
		// For example, the config pane class with id 7 gives
		// "jp.co.talrilia.module.xfil.fx.XfilFileHandlerConfigPane#7".
		return clazz.getName() + "#" + entityId;
	}

	/**
	 * ファイルハンドル設定の画面を開く (FX のスレッドで。Swing の一覧からも呼べる)。
	 * @param entityId 設定ID (0 以下は新しい設定)
	 */
	public void openFileHandlerConfigPane(long entityId) throws Exception {
		FxPlatform.runLater(() -> {
			// New configurations, with id 0 or below, are never looked up or stored, so each such
			// request opens a separate pane.
			XfilFileHandlerConfigPane pane = entityId > 0 ? paneMap.get(toKey(XfilFileHandlerConfigPane.class, entityId)) : null;
			try {
				if (pane != null) {
					pane.stage.toFront();
					return;
				}
				pane = new XfilFileHandlerConfigPane();
				if (entityId > 0) {
					paneMap.put(toKey(XfilFileHandlerConfigPane.class, entityId), pane);
				}
				pane.show(entityId);
			} catch (Exception ex) {
				if (entityId > 0 && pane != null) {
					// The two-argument remove deletes the entry only while it still maps to this
					// pane, leaving any other pane under the same key in place.
					paneMap.remove(toKey(XfilFileHandlerConfigPane.class, entityId), pane);
				}
				FxEventUtil.handleException(ex, pane);
			}
		});
	}

	/** 閉じた画面を忘れる */
	public void remove(Class<?> clazz, long entityId) {
		paneMap.remove(toKey(clazz, entityId));
	}

	/** ファイルハンドル設定の一覧 (Swing) のウィンドウを開く */
	public void openFileHandlerConfigList() {
		// Each call builds a new list window without reusing an earlier one, and closing it
		// disposes the frame.
		SwingUtilities.invokeLater(() -> {
			try {
				XfilFileHandlerConfigListPanel listPanel = new XfilFileHandlerConfigListPanel();
				JFrame frame = new JFrame(XfilWords.getInstance().fileHandlerConfigList.toPlain());
				frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				frame.getContentPane().add(listPanel);
				frame.setSize(900, 600);
				frame.setLocationByPlatform(true);
				frame.setVisible(true);
			} catch (Exception ex) {
				SwgUtil.getExceptionHandler().handleException(ex, null);
			}
		});
	}
}

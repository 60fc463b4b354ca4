/*
 * Process-wide server container that holds the registered modules in a one-column table model and
 * owns the single ScfHandleManager. start calls init on every module and then start on every
 * module, both in registration order; end calls end in reverse order.
 */
package jp.co.talrilia.scf.server;

import javax.swing.table.DefaultTableModel;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.scf.common.ScfHandleManager;

/**
 * サーバー側のコンテナ。登録したモジュールを tableModel の列 0 に持ち、ハンドルを管理する。
 */
public class ScfServerContainer extends BcLoggableObject {

	private static final class SingletonHolder {
		private static final ScfServerContainer instance = new ScfServerContainer();
	}

	/** 登録したサーバーモジュール(列 0) */
	public final DefaultTableModel tableModel = new DefaultTableModel(new Object[] { "module" }, 0);

	private final ScfHandleManager handleManager = new ScfHandleManager();

	private ScfServerContainer() {
	}

	public static ScfServerContainer getInstance() {
		return SingletonHolder.instance;
	}

	public ScfHandleManager getHandleManager() {
		return handleManager;
	}

	public void addModule(ScfAbstractServerModule module) {
		tableModel.addRow(new Object[] { module });
	}

	/** 登録順に init、次に start を呼ぶ */
	public void start() throws Exception {
		// All inits finish before any start, so a module's start can rely on the others being
		// initialized; a failure in init or start stops the loop and propagates.
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			((ScfServerModule) tableModel.getValueAt(i, 0)).init();
		}
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			((ScfServerModule) tableModel.getValueAt(i, 0)).start();
		}
	}

	/** 逆順に end を呼ぶ */
	public void end() {
		for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
			// Each end call is isolated, so a failing module is logged and the rest still shut
			// down.
			try {
				((ScfServerModule) tableModel.getValueAt(i, 0)).end();
			} catch (Exception ex) {
				getLogger().error(ex);
			}
		}
	}
}

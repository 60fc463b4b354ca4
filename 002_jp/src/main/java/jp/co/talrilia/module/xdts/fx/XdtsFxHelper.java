/*
 * Opens the xdts panes for custom SQL, extraction conditions and timers through one shared
 * instance. Each method wraps the pane creation in a Runnable passed to FxPlatform.runLater and
 * returns once it is queued. Exceptions thrown while building or showing a pane cannot leave
 * run(), so they go to the Swing utility's exception handler.
 */
package jp.co.talrilia.module.xdts.fx;

import javafx.stage.Window;

import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.swing.SwgUtil;

public class XdtsFxHelper {

	/**
	 * The holder class is loaded on the first getInstance call, so the single instance is created
	 * then and not when XdtsFxHelper loads.
	 */
	private static final class SingletonHolder {
		private final static XdtsFxHelper instance = new XdtsFxHelper();
	}

	public static XdtsFxHelper getInstance() {
		return SingletonHolder.instance;
	}

	public void customSqlPane(final XdtsCustomSql customSql, final Window ownerWindow) throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					XdtsCustomSqlPane customSqlPane = new XdtsCustomSqlPane();
					// A null customSql opens the pane with no query set.
					if (customSql != null) {
			    		customSqlPane.setCustomQuery(customSql);
					}
					customSqlPane.show(ownerWindow);
				}
				catch (Exception ex) {
					// The source passed here is the Runnable, not the helper instance.
					handleException(ex, this);
				}
			}
		});
	}

	public void customSqlPane(final long dataSourceId, final String sql) throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					XdtsCustomSqlPane.show3(dataSourceId, sql);
				}
				catch (Exception ex) {
					handleException(ex, this);
				}
			}
		});
	}

	public void extractionCondition(final SqlContext sqlContext, final XdtsExtractionCondition extractionCondition) throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					XdtsExtractionConditionEditPane extractionConditionEditPane = new XdtsExtractionConditionEditPane();
					extractionConditionEditPane.conditionEdit1_L3(sqlContext, extractionCondition);
					extractionConditionEditPane.show();
				}
				catch (Exception ex) {
					handleException(ex, this);
				}
			}
		});
	}

	public void openTimerPane(final long timerId) throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					XdtsTimerPane timerPane = new XdtsTimerPane();
					timerPane.stagePane.show((Window)null, "aaa");
				}
				catch (Exception ex) {
					handleException(ex, this);
				}
			}
		});
	}

	/**
	 * Forwards to the exception handler that SwgUtil provides, passing the source unchanged.
	 */
	protected void handleException(Throwable throwable, Object src) {
		SwgUtil.getExceptionHandler().handleException(throwable, src);
	}
}

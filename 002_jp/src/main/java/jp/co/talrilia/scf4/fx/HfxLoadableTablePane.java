/*
 * Shows the result of a remote table request in a JavaFX table while the load task runs. doLoad
 * stores the request, builds a fresh InnerTableView through loadPreCommon, prepares the cached
 * load task, hands it the request and view, and starts it on the task scheduler. The pane
 * registers itself as the task's ScfTableLoadEventHandler, so the task reports back here. On start
 * a progress view with a cancel button becomes the main content, on column arrival the table
 * replaces it, and an error or general result swaps in its own region. Inner classes route column
 * creation, cell rendering and selection events back to overridable methods of the pane.
 */
package jp.co.talrilia.scf4.fx;

import java.util.Collection;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.table.BcTableContext;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.control.FxTextArea;
import jp.co.talrilia.fx.extension.FxxProgressIndicationPane;
import jp.co.talrilia.fx.extension.FxxUtil;
import jp.co.talrilia.fx.table.FxTableCell;
import jp.co.talrilia.fx.table.FxTableCellFactory;
import jp.co.talrilia.fx.table.FxTableColumn;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.table.FxTableViewEvent;
import jp.co.talrilia.fx.util.FxFontUtil;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.rmi.client.RmiLocalAgent;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf.client.ScfClientContainer;
import jp.co.talrilia.scf3.client.ScfTableLoadEventHandler;
import jp.co.talrilia.scf3.client.ScfTableLoadTask;
import jp.co.talrilia.scf3.stub.ScfDatabaseStub;
import jp.co.talrilia.scf4.client.ScfStandAloneHelper;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.swing.SwgTableViewUtil;
import jp.co.talrilia.task.Z_TskTaskScheduler;

/**
 * テーブルを読み込むビューの基底となるビューです。
 * テーブルを読み込みながらテーブルを描画します
 *
 */
public class HfxLoadableTablePane extends HfxTablePane implements ScfTableLoadEventHandler, FxTableViewEvent {

	/** 表示したテーブルのカラムモデル */
	protected BcTableColumnModel tableColumnModel;

	/** テーブル読込の付加情報 */
	protected BcTableContext tableContext;

	/** テーブル読込タスク */
	private HfxTableLoadTask tableLoadTask;

	/** テーブルのセルファクトリ */
	private InnerTableCellFactory tableCellFactory;

	/** ローカルで実行する場合はtrue、リモートで実行する場合はfalse */
	private boolean isLocal;

	/** オンラインモードで読み込む場合はtrue */
	private boolean isOnLine;

	/** 実行されている場合はtrueです。 */
	protected boolean isRun = false;

	protected boolean visualSaveEnavled = false;

	protected VBox vBox;

	/** キャンセルボタン */
	protected FxButton cancelButton;

	/** リクエスト */
	protected RmiRequest rmiReq;

	/** コンストラクタ */
	public HfxLoadableTablePane() throws Exception {
	}

	/**
	 * createTableLoadTask reads this flag when it picks the local agent, and it runs only when no
	 * task exists yet, so set it before the first doLoad; later changes do not reach the cached
	 * task.
	 */
	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public boolean isOnLine() {
		return isOnLine;
	}

	/**
	 * Like isLocal, this is read only when the task is first created; a value of true makes
	 * createTableLoadTask throw "Not supported online mode."
	 */
	public void setOnline(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}

	/**
	 * Returns the request given to the most recent doLoad, or null if none has run.
	 */
	public RmiRequest getRequest() {
		return rmiReq;
	}

	/**
	 * 指定したリクエストのデータを読み込みながら表示します。
	 * @param rmiReq リクエスト
	 * @throws Exception 例外が発生した場合
	 */
	public void doLoad(RmiRequest rmiReq) throws Exception {
		// Kept so getRequest can return it, including to executeQuery callers who never saw the
		// generated request.
		this.rmiReq = rmiReq;

		//前準備
		loadPreCommon();

		//データを読みます。
		getTableLoadTask().init();

		//リクエストを設定します
		tableLoadTask.setRequest(rmiReq);
		// This is the view that loadPreCommon has just created, so each load renders into a new
		// table with empty items instead of adding to the previous rows.
		tableLoadTask.setTableView(getTableView());

		//タスクを開始します
		Z_TskTaskScheduler.getInstance().startTask(tableLoadTask);
	}

	/**
	 * データ読み込みの前処理をします。
	 * テーブルビューを新規作成します。
	 */
	protected void loadPreCommon() throws Exception {
		//フラグの初期化
		isRun = false;

		//ビューを新規作成します
		TableView tableView = createTableView();

		// This must happen before the task setup, because doLoad passes getTableView() to the task
		// right after loadPreCommon returns.
		setTableView(tableView);

	}

	/**
	 * テーブルデータ読み込みタスクを取得します。
	 * @return テーブルデータ読み込みタスク
	 */
	protected ScfTableLoadTask getTableLoadTask() throws Exception {
		// タスクがなければ作成を行います。
		if (tableLoadTask == null) {
			// Created once and reused by every later doLoad, which also means the listener
			// registration below happens only once and callbacks are not duplicated.
			tableLoadTask = createTableLoadTask();
		}
		return tableLoadTask;
	}

	/**
	 * テーブルデータ読み込みタスクを作成します。
	 * @return テーブルデータ読み込みタスク
	 * @throws Exception
	 */
	protected HfxTableLoadTask createTableLoadTask() throws Exception {
		// The agent is derived from the container's agent and the isLocal flag at the moment of
		// creation.
		RmiLocalAgent localAgent = ScfStandAloneHelper.getInstance().getLocalAgent(ScfClientContainer.getInstance().getAgent(), isLocal);
		HfxTableLoadTask tableLoadTask = null;
		// This branch constructs the online task but then always throws, so only
		// InnerTableLoadTask is ever returned.
		if (isOnLine()) {
			tableLoadTask = new HfxTableLoadOnlineTask();
			//オンライン機能は利用できません。
			throw new Exception("Not supported online mode.");

		} else {
			tableLoadTask = new InnerTableLoadTask();
		}
		// The agent must be set before the task is started by doLoad, which happens only after
		// this method returns.
		tableLoadTask.setLocalAgent(localAgent);

		// イベントリスナーを追加
		tableLoadTask.getEventListenerList().add(ScfTableLoadEventHandler.class, this);
		// Registering this pane as a ScfTableLoadEventHandler is what routes the task's events to
		// tableLoadStarted, tableColumnReceived and the other callbacks below.
		return tableLoadTask;
	}

	/**
	 * テーブルビューを作成します。
	 * @return テーブルビュー
	 * @throws Exception
	 */
	protected TableView createTableView() throws Exception {
		// InnerTableView forwards row selection events to this pane's rowSelectionChanged and
		// rowSelected.
		FxTableView tableView = new InnerTableView();
		// Each new view starts with its own empty observable item list.
		tableView.setItems(FXCollections.observableArrayList());
		return tableView;
	}

	/*
	 * ScfTableLoadEventHandlerの実装
	 */

	@Override
	public void tableLoadStarted(final ScfTableLoadTask tableLoadTask) throws Exception {
		// loadPreCommon resets isRun to false on every load, so it is true only after the current
		// task has reported its start.
		isRun = true;

		// プログレスインジケーターを表示します。
		setPogressIndicator();
	}

	@Override
	public void tableColumnReceived(final ScfTableLoadTask tableLoadTask, final List<BcTableColumn> tableColumnList, final int rowCount, final BcTableContext tableContext) throws Exception {
		// The column model and context are kept in fields for subclasses; they are overwritten on
		// each load.
		tableColumnModel = BcTableUtil.createTableColumnModel(tableColumnList);

		// テーブルビューに表示するのでシステムとして読み込み専用にします。
		SwgTableViewUtil.setEditable(tableColumnModel, false);

		// テーブル読み込みコンテキストを設定
		this.tableContext = tableContext;

		// Scene changes are posted to the FX thread. Here the progress view set in
		// tableLoadStarted is replaced by the table view.
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
                try {
                	//テーブルビューを設定します
    				setMainContent(getTableView());
                } catch (final Exception ex) {
                	// A failure is only logged, so the previous content, usually the progress
                	// view, stays on screen.
                	BcLogUtil.error(ex);
                }
			}
		});

		if (tableLoadTask instanceof HfxTableLoadOnlineTask) {
			HfxTableLoadOnlineTask task = (HfxTableLoadOnlineTask) tableLoadTask;
		}
	}

	/**
	 * 指定したテーブルカラムリストが作成された場合に呼ばれます。
	 * 主に、セルファクトリを設定する場合に継承します。他のセルの変更などを行うと処理が重くなります
	 * @param tableColumnList テーブルカラムリスト
	 * @throws Exception 例外が発生した場合
	 */
	protected void tableColumnListCreated(List<FxTableColumn> tableColumnList) throws Exception {
		// One factory instance is shared by every column of this load and replaces the one from
		// any earlier load. A subclass that overrides this without calling super loses the
		// tempProc hook.
		tableCellFactory = new InnerTableCellFactory();
    	for (FxTableColumn tableColumn : tableColumnList) {
            tableColumn.setCellFactory(tableCellFactory);
    	}
	}

	/**
	 * Empty, so the base pane does no per-batch work when rows arrive; subclasses can override it.
	 */
	@Override
	public void rowListReceived(final ScfTableLoadTask tableLoadTask, final List<List> rowList) throws Exception {
		// 何もしません。
	}

	@Override
	public void tableLoadFinished(final ScfTableLoadTask tableLoadTask, final boolean eod) throws Exception {
		// 何もしません。
	}

	@Override
	public void loadedRowSizeChanged(final ScfTableLoadTask tableLoadTask, final int rowCount, final int loadedRowCount) throws Exception {
		// 何もしません。
	}

	/**
	 * A result that is not a table is turned into a region by FxxUtil.creatRegion and shown
	 * instead of the table.
	 */
	@Override
	public void generalResultReceived(final ScfTableLoadTask tableLoadTask, final Object generalResult) throws Exception {
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
                try {
    				Region region = FxxUtil.creatRegion(generalResult);

                    //フォームに追加します
    				setMainContent(region);
                } catch (final Exception ex) {
                	BcLogUtil.error(ex);
                }
			}
		});
	}

	@Override
	public void cancelStarted(final ScfTableLoadTask tableLoadTask, final Object source) throws Exception {

	}

	/**
	 * キャンセルされたイベントです。
	 */
	@Override
	public void canceled(final ScfTableLoadTask tableLoadTask) throws Exception {
	}

	/**
	 * 実行中に例外が発生した場合に呼ばれます。
	 */
	@Override
	public void tableLoadError(final ScfTableLoadTask tableLoadTask, final Throwable throwable) {
		// The error is shown as an exception pane in place of the main content, again posted to
		// the FX thread.
		FxPlatform.runLater(new Runnable() {
			@Override
			public void run() {
                try {
                	Region exceptionPane = FxxUtil.createExceptionPane(throwable);
                    //フォームに追加します
    				setMainContent(exceptionPane);
                } catch (final Exception ex) {
                	BcLogUtil.error(ex);
                }
			}
		});
	}

	/**
	 * 実行をキャンセルした場合に呼ばれます。
	 */
	protected void canceled() throws Exception {
		// Replaces the main content with a read-only text area; the task callback
		// canceled(ScfTableLoadTask) above is empty and does not call this.
		FxTextArea txetArea = new FxTextArea();
		txetArea.setEditable(false);
		txetArea.setText("Statement was canceled.");
		setMainContent(txetArea);
	}

	/**
	 * テーブルの作成中に表示されるコンポーネントのボタンを押した場合に呼び出されます。
	 * 通常、キャンセル処理を呼び出します。 <br>
	 * 失敗: throw Exception
	 * @throws Exception {@link Exception}
	 */
	@Override
	protected void actionPerformed(final ActionEvent ev) throws Exception {
		// Only the button created in setPogressIndicator_L3 cancels. The pane passes itself as the
		// source to the current task.
		if (ev.getSource() == cancelButton) {
			tableLoadTask.cancel(this);
		}
	}

	/**
	 * 待っている間表示する処理中マークをセットします。
	 * @throws Exception {@link Exception}
	 */
	protected void setPogressIndicator() throws Exception {
		// FXスレッドで実行します。
		FxPlatform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                	// setPogressIndicator only posts this call to the FX thread; a failure here
                	// goes to handleException.
                	setPogressIndicator_L2();
                } catch (Exception ex) {
                	handleException(ex);
                }
            }
        });
	}

	/**
	 * 待っている間表示する処理中マークをセットします。
	 * @throws Exception {@link Exception}
	 */
	protected void setPogressIndicator_L2() throws Exception {
		//Lv2です。
		if (vBox != null) {
			// 使いまわせばよいと思う
			setMainContent(vBox);
			// When vBox is set, it is shown again as the progress view and no new label or cancel
			// button is built.
			return;
		}

		// Otherwise a new progress pane is created and its inner vBox receives the searching label
		// and the cancel button.
		FxxProgressIndicationPane progressIndicationPane = new FxxProgressIndicationPane();
		setPogressIndicator_L3(progressIndicationPane.vBox);

		setMainContent(progressIndicationPane);
	}


	/**
	 * 待っている間表示する処理中マークをセットします。
	 * @throws Exception {@link Exception}
	 */
	protected void setPogressIndicator_L3(Pane pane) throws Exception {
		FxLabel searchingLabel = new FxLabel(BcWords.getInstance().searching);
		FxUtil.setFont(searchingLabel, FxFontUtil.font_12_black);
		pane.getChildren().addAll(searchingLabel);

		//停止させるボタンを作成します。
		cancelButton = new FxButton(BcWords.getInstance().cancel);
		cancelButton.setGraphic(FxImageHelper.createImageView_icon("sign_forbidden_64x64.png"));
		cancelButton.setOnAction(actionEventHandler);
		pane.getChildren().addAll(cancelButton);
	}


	/**
	 * Builds a generalList request for the data source and query object through ScfDatabaseStub,
	 * then loads it like any other request.
	 */
	public void executeQuery(String datasourceName, SqlSelectQuery selectQuery) throws Exception {
		RmiRequest rmiReq = ScfDatabaseStub.getInstance().generalList(datasourceName, selectQuery);
		this.doLoad(rmiReq);
	}

	/**
	 * Same as the overload above, but takes the query as SQL text.
	 */
	public void executeQuery(String datasourceName, String query) throws Exception {
		RmiRequest rmiReq = ScfDatabaseStub.getInstance().generalList(datasourceName, query);
		this.doLoad(rmiReq);
	}

	/**
	 * HfxTableLoadTask
	 * コレクションからテーブルカラムを作成します。
	 *
	 */
	protected class InnerTableLoadTask extends HfxTableLoadTask {
		public InnerTableLoadTask() throws Exception {
		}

		/**
		 * BcTableColumnをFxTableColumnに変換します。
		 * @param bcTableColumnCollection BcTableColumnコレクション
		 * @return FxTableColumn
		 * @throws Exception 例外が発生した場合
		 */
        @Override
        public List<FxTableColumn> covertTableColumn(Collection<? extends BcTableColumn> bcTableColumnCollection) throws Exception {
        	// After the base conversion, the pane's tableColumnListCreated installs the shared
        	// cell factory on the new columns before they are returned to the task.
        	List<FxTableColumn> tableColumnList = super.covertTableColumn(bcTableColumnCollection);

        	//作成結果に対する後処理
        	HfxLoadableTablePane.this.tableColumnListCreated(tableColumnList);

            return tableColumnList;
        }

	}

	/**
	 * テーブルビューです。
	 *
	 */
	public class InnerTableView extends FxTableView {
		/**
		 * Each selection callback first runs the FxTableView behaviour and then the pane's method
		 * of the same name, so pane subclasses can react without subclassing the view.
		 */
		public InnerTableView() throws Exception {
		}

        /**
         * 選択行が変化した場合に呼ばれます。
         * @param tableView FxTableView
         * @param rowIdList 選択全データリスト
         * @param prevRowId 変更前のリード行
         * @param nextRowId 変更後のリード行
         */
        @Override
        public void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList, int prevRowId, int nextRowId) throws Exception {
        	//表内で定義されている処理
        	super.rowSelectionChanged(this, rowIdList, prevRowId, nextRowId);

        	//実処理
        	HfxLoadableTablePane.this.rowSelectionChanged(this, rowIdList, prevRowId, nextRowId);
        }

        /**
         * 行が選択した場合に呼ばれます。
         * @param tableView FxTableView
         * @param tablePositionList 選択項目リスト
         * @param ev マウスイベント
         * @param doubleClicked ダブルクリックしたらtrue
         * @throws Exception Exception
         */
        @Override
        public void rowSelected(FxTableView tableView, ObservableList<TablePosition> tablePositionList, MouseEvent ev, boolean doubleClicked) throws Exception {
        	//表内で定義されている処理
        	super.rowSelected(tableView, tablePositionList, ev, doubleClicked);

        	//実処理
        	HfxLoadableTablePane.this.rowSelected(tableView, tablePositionList, ev, doubleClicked);
        }

	}

	/**
	 * テーブルカラムごとのセルファクトリです。
	 */
	class InnerTableCellFactory extends FxTableCellFactory {

		/**
		 * If cell construction fails, the exception goes to handleException and null is returned
		 * for that cell.
		 */
		@Override
		public FxTableCell call(FxTableColumn tableColumn) {
			FxTableCell tableCell = null;
			try {
				tableCell = new InnerTableCell(tableColumn);
		    } catch(Exception ex) {
				handleException(ex);
		    }

		    return tableCell;
		}
	}

	/**
	 * テーブルのセルです。
	 *
	 */
	class InnerTableCell extends FxTableCell {

		public InnerTableCell(FxTableColumn tableColumn) throws Exception {
			super(tableColumn);
		}

		/**
		 * Every cell delegates to the pane's tempProc, which gives subclasses one place to
		 * customise rendering for all columns.
		 */
		@Override
		protected void tempProc(Object cellValue, Node graphicNode, MmdField mmdField, boolean isEdit) throws Exception {
			HfxLoadableTablePane.this.tempProc(cellValue, graphicNode, mmdField, isEdit);
		}

	}

	/**
	 * Receives each cell's value, graphic node, field metadata and edit flag from InnerTableCell;
	 * empty in this class.
	 */
	protected void tempProc(Object cellValue, Node graphicNode, MmdField mmdField, boolean isEdit) throws Exception {
	}


}

/*
 * Base for search screens that stacks a title, a condition area and a button row above a result
 * table. The default button row's search button calls search. search runs validateCondition and
 * shows a warning dialog with the joined messages on error; otherwise it loads the table with
 * createRequest's request and passes the table view to the button row. Row selection events from
 * the inner table are forwarded to this pane's FxTableViewEvent methods, which subclasses
 * implement. A condition node appears only after setConditionNode or clearCondition.
 */
package jp.co.talrilia.scf6.fx;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.table.FxTableViewEvent;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf4.fx.HfxLoadableTablePane;

/**
 * 題名、検索条件、ボタン並び、結果の一覧を縦に並べた一覧画面の基底。<br>
 * 検索ボタンで validateCondition を確かめ、エラーが無ければ createRequest の要求を一覧に読み込む。
 * 一覧の行の選択は rowSelectionChanged と rowSelected に届く。
 */
public abstract class JfxAabstractDataViewPane extends FxBorderPane implements FxTableViewEvent {

	/** 条件を置く場所 */
	private final BorderPane conditionHolder = new BorderPane();

	/** ボタン並び */
	protected final JfxTableControlPane2 tableControlPane;

	/** 結果の一覧 */
	protected final InnerTablePane tablePane = new InnerTablePane();

	/**
	 * getTitle and createTableControlPane run inside this constructor, before any subclass fields
	 * are initialized, so overrides must not depend on them.
	 */
	public JfxAabstractDataViewPane() throws Exception {
		tableControlPane = createTableControlPane();
		setTop(new VBox(new Label(getTitle()), conditionHolder, tableControlPane));
		setCenter(tablePane);
	}

	/** 画面の題名 */
	public abstract String getTitle() throws Exception;

	/**
	 * 条件のノードを作る。
	 * @param preConditionNode 値を引き継ぐ前の条件のノード(null なら既定の値)
	 */
	protected abstract Node createConditionNode(Node preConditionNode) throws Exception;

	/** 検索の要求を作る(validateCondition の後に呼ばれる) */
	protected abstract RmiRequest createRequest() throws Exception;

	public void setConditionNode(Node conditionNode) {
		conditionHolder.setCenter(conditionNode);
	}

	public Node getConditionNode() {
		return conditionHolder.getCenter();
	}

	/**
	 * 条件を既定の値に戻す(条件のノードを作り直す)。
	 */
	public void clearCondition() throws Exception {
		// Passing null asks for defaults, whereas passing an existing node would carry its values
		// over.
		setConditionNode(createConditionNode(null));
	}

	/**
	 * 条件を確かめる。標準ではエラー無し。
	 */
	protected BcResult validateCondition() throws Exception {
		// Subclasses override this to report errors; a result without errors lets search continue.
		return new BcResult();
	}

	/**
	 * ボタン並びを作る(コンストラクタから呼ばれる)。
	 */
	protected JfxTableControlPane2 createTableControlPane() throws Exception {
		return new InnerTableControlPane();
	}

	/**
	 * 条件を確かめてから検索する。
	 */
	protected void search() throws Exception {
		BcResult result = validateCondition();
		if (result.hasError()) {
			String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
			FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning, 2);
			return;
		}
		// Each search hands the pane's current table view to the button row after the load starts.
		tablePane.doLoad(createRequest());
		tableControlPane.setTableView(tablePane.getTableView());
	}

	/**
	 * 検索ボタンで検索するボタン並び。
	 */
	protected class InnerTableControlPane extends JfxTableControlPane2 {

		public InnerTableControlPane() throws Exception {
		}

		@Override
		protected void actionPerformed(ActionEvent ev) throws Exception {
			// The base handler runs first, and the search button then also triggers search.
			super.actionPerformed(ev);
			if (ev.getSource() == searchButton) {
				search();
			}
		}
	}

	/**
	 * 結果の一覧。行の選択をこの画面に届ける。
	 */
	protected class InnerTablePane extends HfxLoadableTablePane {

		public InnerTablePane() throws Exception {
		}

		@Override
		public void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList, int prevRowId, int nextRowId) throws Exception {
			// The outer-class qualifier is needed because this class has a method of the same
			// name, and an unqualified call would recurse into itself.
			JfxAabstractDataViewPane.this.rowSelectionChanged(tableView, rowIdList, prevRowId, nextRowId);
		}

		@Override
		public void rowSelected(FxTableView tableView, ObservableList<TablePosition> tablePositionList, MouseEvent ev, boolean doubleClicked) throws Exception {
			JfxAabstractDataViewPane.this.rowSelected(tableView, tablePositionList, ev, doubleClicked);
		}
	}
}

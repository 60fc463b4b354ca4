/*
 * Table that turns selection changes, primary-button clicks and changes to the column list into
 * calls on overridable hooks: rowSelectionChanged and rowSelected from FxTableViewEvent, and
 * columnChanged. Each hook call is wrapped so that an exception goes to
 * FxEventUtil.handleException, which logs it and shows an error dialog, instead of escaping into
 * JavaFX event dispatch.
 */
package jp.co.talrilia.fx.table;

import javafx.collections.ListChangeListener;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.control.TableView;

import jp.co.talrilia.fx.util.FxEventUtil;

/**
 * 行（値のリスト）を表示するテーブル。列は FxTableColumn。<br>
 * 選択行の変化は rowSelectionChanged、行のクリックは rowSelected、列の変化は columnChanged で受け取れる。
 *
 * @param <S> 行の型
 */
public class FxTableView<S> extends TableView<S> implements FxTableViewEvent {

	public FxTableView() {
		getSelectionModel().selectedIndexProperty().addListener((prop, oldValue, newValue) -> {
			try {
				// The indices arrive as Numbers and are converted to int; -1 means no row is
				// selected.
				rowSelectionChanged(this, getSelectionModel().getSelectedIndices(), oldValue.intValue(), newValue.intValue());
			} catch (Exception ex) {
				FxEventUtil.handleException(ex, this);
			}
		});
		addEventHandler(MouseEvent.MOUSE_CLICKED, ev -> {
			// Only the primary button reaches rowSelected. A click count of exactly 2 marks a
			// double click, so a triple click does not count as one.
			if (ev.getButton() != MouseButton.PRIMARY) {
				return;
			}
			try {
				rowSelected(this, getSelectionModel().getSelectedCells(), ev, ev.getClickCount() == 2);
			} catch (Exception ex) {
				FxEventUtil.handleException(ex, this);
			}
		});
		getColumns().addListener((ListChangeListener.Change<?> change) -> {
			try {
				columnChanged(change);
			} catch (Exception ex) {
				FxEventUtil.handleException(ex, this);
			}
		});
	}

	/**
	 * 列が追加・削除・移動されたときに呼ばれる。標準では何もしない。
	 */
	protected void columnChanged(ListChangeListener.Change change) throws Exception {
	}
}

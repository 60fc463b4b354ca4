/*
 * Column that reads a row, which is a list of values, at a fixed columnIndex and shows it through
 * FxTableCell. The constructor copies the header text, editability and width from a BcTableColumn.
 * On edit commit it writes the new value back into the row list at the same index. A value that
 * maps to an MmdCellAttribute in the field's valueMap is shown as that attribute's text.
 */
package jp.co.talrilia.fx.table;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;

import jp.co.talrilia.base.mmd.MmdCellAttribute;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.html.util.HtmlToPlain;
import javafx.scene.control.TableColumn;

/**
 * FxTableView の列。行（値のリスト）の columnIndex 番目の値を表示・編集する。<br>
 * 見出し、幅（表示桁数）、編集可否は BcTableColumn から取る。セルは FxTableCellFactory が作る。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FxTableColumn extends TableColumn {

	/** 1 桁の幅（ピクセル） */
	static final double CHAR_WIDTH = 8;

	/** フィールド定義 */
	public MmdField mmdField;

	/** 行の中の値の位置 */
	public final int columnIndex;

	/**
	 * @param bcTableColumn 列の定義
	 * @param columnIndex 行の中の値の位置
	 */
	public FxTableColumn(BcTableColumn bcTableColumn, int columnIndex) {
		this.mmdField = bcTableColumn.getMmdField();
		this.columnIndex = columnIndex;
		Object header = bcTableColumn.getHeaderValue();
		// 見出しは Swing の表と同じ HTML ("<html><center>...") で来るので、文字だけにする
		setText(header == null ? "" : new HtmlToPlain().toPlain(header.toString()).toString());
		setEditable(bcTableColumn.isEditable);
		if (mmdField != null && mmdField.columnCount > 0) {
			// The width covers at least four characters: a columnCount of 2 gives 4 × 8 = 32
			// pixels, and a columnCount of 20 gives 160.
			setPrefWidth(Math.max(mmdField.columnCount, 4) * CHAR_WIDTH);
		}
		setCellValueFactory(param -> {
			List<Object> row = (List<Object>) ((CellDataFeatures) param).getValue();
			// A null row, or a row shorter than columnIndex + 1, shows null instead of throwing.
			return new SimpleObjectProperty<>(toDisplayValue(row != null && columnIndex < row.size() ? row.get(columnIndex) : null));
		});
		setCellFactory(new FxTableCellFactory());
		// 編集した値を行に書き戻す
		setOnEditCommit(ev -> {
			CellEditEvent editEvent = (CellEditEvent) ev;
			List<Object> row = (List<Object>) editEvent.getRowValue();
			// The row list must support set; for FxTableRowList rows this writes into the table
			// model.
			row.set(columnIndex, editEvent.getNewValue());
		});
	}

	/**
	 * フィールドの valueMap がコード値に表示属性 (MmdCellAttribute) を対応づけていれば、その文字列を値の代わりに出す。
	 */
	private Object toDisplayValue(Object value) {
		// Only an MmdCellAttribute entry replaces the value; a missing key or any other entry type
		// shows the raw value.
		Object attribute = mmdField == null || mmdField.valueMap == null ? null : mmdField.valueMap.get(value);
		return attribute instanceof MmdCellAttribute ? ((MmdCellAttribute) attribute).text : value;
	}
}

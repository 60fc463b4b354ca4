/*
 * Renders and edits one cell of an FxTableColumn whose rows are value lists. updateItem picks a
 * checkbox for Boolean values or Boolean-typed fields, a text field while editing, and a label
 * otherwise, then lets tempProc adjust that node before it becomes the graphic. Checkbox clicks
 * write straight into the row list at the column's columnIndex. Text edits go through startEdit,
 * commitText and toValue to commitEdit, whose event the column writes back into the row.
 * cancelEdit redraws the cell through updateItem.
 */
package jp.co.talrilia.fx.table;

import java.util.List;

import java.math.BigDecimal;
import java.math.BigInteger;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;

/**
 * FxTableColumn のセル。値をラベル（真偽値はチェックボックス）で表示し、編集できる列ではテキスト欄で編集する。<br>
 * 表示の直前に tempProc が呼ばれ、サブクラスは表示ノードを変えられる。
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class FxTableCell extends TableCell {

	/** 列 */
	protected final FxTableColumn tableColumn;

	public FxTableCell(FxTableColumn tableColumn) {
		this.tableColumn = tableColumn;
	}

	/** 真偽値の列なら true */
	boolean isBooleanColumn(Object item) {
		MmdField mmdField = tableColumn.mmdField;
		// A null item still counts as Boolean when the field's dataClass is Boolean, so an empty
		// Boolean value shows an unchecked box rather than a label.
		return item instanceof Boolean || (mmdField != null && mmdField.dataClass == Boolean.class);
	}

	/** このセルを編集できるなら true */
	boolean isCellEditable() {
		// A cell not yet attached to a table counts as read-only, and the table and the column
		// must both allow editing.
		return getTableView() != null && getTableView().isEditable() && tableColumn.isEditable();
	}

	@Override
	protected void updateItem(Object item, boolean empty) {
		super.updateItem(item, empty);
		// The text is cleared in every case because all content is shown through the graphic node.
		setText(null);
		if (empty) {
			setGraphic(null);
			return;
		}
		Node graphicNode;
		// The Boolean test comes before the editing test, so a Boolean cell never shows a text
		// field.
		if (isBooleanColumn(item)) {
			CheckBox checkBox = new CheckBox();
			checkBox.setSelected(Boolean.TRUE.equals(item));
			checkBox.setDisable(!isCellEditable());
			// チェックはそのまま行に書き戻す (チェックボックスの列は編集状態にならないので commitEdit は使えない)
			checkBox.setOnAction(ev -> {
				((List<Object>) getTableView().getItems().get(getIndex())).set(tableColumn.columnIndex, checkBox.isSelected());
			});
			setAlignment(Pos.CENTER);
			graphicNode = checkBox;
		} else if (isEditing()) {
			graphicNode = createTextField(item);
		} else {
			Label label = new Label(item == null ? "" : item.toString());
			// Numbers align right; strings, null and other values align left.
			setAlignment(item instanceof Number ? Pos.CENTER_RIGHT : Pos.CENTER_LEFT);
			graphicNode = label;
		}
		// If tempProc throws, the error is logged and the node built above is still shown.
		try {
			tempProc(item, graphicNode, tableColumn.mmdField, isEditing());
		} catch (Exception ex) {
			BcLogUtil.error(ex);
		}
		setGraphic(graphicNode);
	}

	/** 編集用のテキスト欄。Enter で確定、Esc で取り消し */
	private TextField createTextField(Object item) {
		TextField textField = new TextField(item == null ? "" : item.toString());
		// Pressing Enter fires the text field's action, which commits the text.
		textField.setOnAction(ev -> commitText(textField.getText()));
		textField.setOnKeyPressed(ev -> {
			if (ev.getCode() == KeyCode.ESCAPE) {
				cancelEdit();
			}
		});
		return textField;
	}

	/** 入力した文字を列のデータ型に直して確定する。直せなければ編集を取り消す */
	private void commitText(String text) {
		try {
			// toValue throws NumberFormatException for text that does not parse, such as "12a" in
			// an Integer column, so the edit is cancelled instead of a string being stored.
			commitEdit(toValue(text));
		} catch (NumberFormatException ex) {
			cancelEdit();
		}
	}

	/** 文字を列のデータ型の値にする。空は null */
	Object toValue(String text) {
		// Only truly empty text becomes null. Text of spaces only trims to "", which fails to
		// parse in numeric columns and cancels the edit.
		if (text == null || text.isEmpty()) {
			return null;
		}
		Class dataClass = tableColumn.mmdField == null ? null : tableColumn.mmdField.dataClass;
		// Parsing uses the trimmed text, so " 42 " becomes Integer 42.
		String s = text.trim();
		if (dataClass == Integer.class) {
			return Integer.valueOf(s);
		} else if (dataClass == Long.class) {
			return Long.valueOf(s);
		} else if (dataClass == Short.class) {
			return Short.valueOf(s);
		} else if (dataClass == Double.class) {
			return Double.valueOf(s);
		} else if (dataClass == Float.class) {
			return Float.valueOf(s);
		} else if (dataClass == BigDecimal.class) {
			return new BigDecimal(s);
		} else if (dataClass == BigInteger.class) {
			return new BigInteger(s);
		}
		// Other or unknown types get the original untrimmed text, so leading and trailing spaces
		// are kept.
		return text;
	}

	@Override
	public void startEdit() {
		// Edit mode is refused for read-only cells and Boolean cells, so a checkbox is never
		// replaced by a text field.
		if (!isCellEditable() || isBooleanColumn(getItem())) {
			return;
		}
		// super.startEdit sets the editing state first. The text field is then shown directly and
		// focused, so typing goes into it without waiting for updateItem.
		super.startEdit();
		TextField textField = createTextField(getItem());
		setGraphic(textField);
		textField.requestFocus();
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		// This rebuilds the non-editing graphic from the current item, because startEdit had
		// replaced it with a text field.
		updateItem(getItem(), isEmpty());
	}

	/**
	 * 表示の直前に呼ばれる。標準では何もしない。
	 *
	 * @param cellValue セルの値
	 * @param graphicNode 表示するノード（ラベル、チェックボックス、編集中はテキスト欄）
	 * @param mmdField 列のフィールド定義
	 * @param isEdit 編集中なら true
	 */
	protected void tempProc(Object cellValue, Node graphicNode, MmdField mmdField, boolean isEdit) throws Exception {
	}
}

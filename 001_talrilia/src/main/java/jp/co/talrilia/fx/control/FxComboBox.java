/*
 * ComboBox whose displayed text comes from overridable methods. The cell factory uses
 * toStringForList for list rows, and the converter routes editor text through toString and
 * fromString. Setting columnCount sets the preferred width from a character count.
 */
package jp.co.talrilia.fx.control;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.util.StringConverter;

/**
 * 画面共通のコンボボックス。<br>
 * 一覧の文字は toStringForList、選択中（編集欄）の文字は toString で決まり、サブクラスで変えられる。
 * 幅は columnCount（文字数）で指定できる。
 *
 * @param <T> 項目の型
 */
public class FxComboBox<T> extends ComboBox<T> {

	/** 1 文字の幅（ピクセル） */
	static final double CHAR_WIDTH = 8;

	/** ボタン部分の幅（ピクセル） */
	static final double ARROW_WIDTH = 30;

	/** 幅（文字数）。0 以下なら内容に合わせる */
	public final IntegerProperty columnCount = new SimpleIntegerProperty(0);

	public FxComboBox() {
		// Each list cell asks toStringForList, so a subclass can show different text in the
		// drop-down than in the editor; empty cells get null text.
		setCellFactory(listView -> new ListCell<T>() {
			@Override
			protected void updateItem(T item, boolean empty) {
				super.updateItem(item, empty);
				setText(empty ? null : toStringForList(item));
			}
		});
		setConverter(new StringConverter<T>() {
			@Override
			public String toString(T item) {
				return FxComboBox.this.toString(item);
			}

			@Override
			public T fromString(String text) {
				return FxComboBox.this.fromString(text);
			}
		});
		// A positive count gives count * 8 + 30 pixels, so 10 columns is 110. Zero or less
		// restores the computed size. The listener fires only on change, so the initial 0 does
		// nothing.
		columnCount.addListener((prop, oldValue, newValue) -> setPrefWidth(
				newValue.intValue() > 0 ? newValue.intValue() * CHAR_WIDTH + ARROW_WIDTH : USE_COMPUTED_SIZE));
	}

	/**
	 * 一覧に表示する文字。標準では toString と同じ。
	 */
	public String toStringForList(T item) {
		return toString(item);
	}

	/**
	 * 選択中の項目（編集欄）に表示する文字。標準では項目の文字列。
	 */
	public String toString(T item) {
		return item == null ? null : item.toString();
	}

	/**
	 * 編集欄の文字から項目を求める。同じ文字を表示する項目が無ければ文字そのものを項目とする（文字列の項目の場合）。
	 */
	@SuppressWarnings("unchecked")
	T fromString(String text) {
		// Linear search returns the first item whose editor text equals the typed text.
		for (T item : getItems()) {
			String s = toString(item);
			if (s != null && s.equals(text)) {
				return item;
			}
		}
		return (T) text;
	}
}

/*
 * Cell factory that gives each FxTableColumn a plain FxTableCell; subclasses override call to
 * supply another cell.
 */
package jp.co.talrilia.fx.table;

import javafx.util.Callback;

/**
 * FxTableColumn のセルを作る。サブクラスで call を変えると独自のセルにできる。
 */
public class FxTableCellFactory implements Callback<FxTableColumn, FxTableCell> {

	@Override
	public FxTableCell call(FxTableColumn tableColumn) {
		return new FxTableCell(tableColumn);
	}
}

/*
 * Turns found nouns into a table with eight columns. It fills a row per noun, sorts the rows by
 * cell position and offset, and then numbers them.
 */
package jp.co.talrilia.module.nufd.common;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.table.BcTableUtil;
import jp.co.talrilia.nlp.model.NlpNoun;
import jp.co.talrilia.poi.excel.PiexCellPosition;

public final class NufdUtil {

    private NufdUtil() {
    }

    /**
     * nounList must not be null; an empty list yields a table with only the header.
     */
    public static BcTableModel toTableModel(List<NlpNoun> nounList) throws Exception {
        BcTableModel tableModel = BcTableUtil.createTableModelByHeaderValues(
                "No.",
                "Begin Index",
                "End Index",
                "Text",
                "Reading",
                "Sheet Index",
                "Row Index",
                "Column Index");

        for (int i = 0; i < nounList.size(); i++) {
            NlpNoun noun = nounList.get(i);
            List row = new ArrayList<>();
            // The "No." column is left empty here and filled only after sorting.
            row.add(null);
            row.add(noun.beginIndex);
            row.add(noun.endIndex);
            row.add(noun.text);
            row.add(noun.reading);
            // Only nouns found in Excel cells carry a position; nouns from plain text get three
            // nulls.
            if (noun.userObject instanceof PiexCellPosition) {
                PiexCellPosition cellPosition = (PiexCellPosition) noun.userObject;
                row.add(cellPosition.sheetIndex);
                row.add(cellPosition.rowIndex);
                row.add(cellPosition.columnIndex);
            } else {
                row.add(null);
                row.add(null);
                row.add(null);
            }
            tableModel.addRow(row);
        }
        // Sorted on sheet, row, column and then begin index, which are columns 5, 6, 7 and 1.
        BcTableUtil.sort(tableModel, true, new int[] {
                5, 6, 7, 1
        });
        // Numbering runs after the sort so "No." follows the sorted order: the first row gets 1,
        // the second gets 2, and so on.
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            tableModel.setValueAt(i + 1, i, 0);
        }
        return tableModel;
    }

}

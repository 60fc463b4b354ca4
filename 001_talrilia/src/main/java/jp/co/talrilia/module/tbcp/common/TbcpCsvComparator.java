/*
 * Compares two CSV files in three stages. readRows turns each file into rows with trailing empty
 * values trimmed. createDiffMap aligns the rows and collects the differences in file order, and
 * the workbook and difference-CSV writers both render that one map. The rows are aligned twice
 * with the same match routine: first exact rows are paired as anchors, then the leftover rows
 * between consecutive anchors are paired by how many values agree. The key "row1,row2,column" and
 * the -1 markers tell changed cells, deleted rows and added rows apart for every writer.
 */
package jp.co.talrilia.module.tbcp.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.table.BcCsvToTable;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcDifference;
import jp.co.talrilia.module.xsys.common.XsysConstants;
import jp.co.talrilia.scf.common.ScfConstants;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 2つのCSVファイルを行とセルの単位で比較し、条件の結果ファイルを出力ディレクトリ(${APP}export/)に作成します.
 * <p>
 * 行の対応: 同じ行(末尾の空の値を除いて値が全て等しい行)を順序を保って最大限対応させ、その間に残った行どうしは
 * 半分以上の値が等しいものを変更された行として対応させます. 対応しない行は削除(ファイル1だけ)または追加(ファイル2だけ)です.
 * 空の値と値の無い列は等しいとみなします.
 * <ul>
 * <li>workbook: ファイルごとのExcelブック. 異なるセルは黄色、片方だけの行は赤(削除)または緑(追加)で、
 * comment のときは比較対象の値をセルのコメントにします.</li>
 * <li>csv: 差異の一覧のCSVファイル(1差異1行、行と列は1始まり).</li>
 * </ul>
 */
public class TbcpCsvComparator extends BcLoggableObject {

	/** 設定条件 */
	public TbcpCondition condition;

	/** 差異の一覧CSVの見出し */
	static final String[] RESULT_HEADER = {
		"No.", "Difference", "File1 Row", "File2 Row", "Column", "File1 Value", "File2 Value"
	};

	/** 差異の種類(一覧CSVの Difference 列) */
	static final String CHANGED = "Changed", DELETED = "Deleted", ADDED = "Added";

	/**
	 * 比較して、条件の結果ファイルを作成します.
	 *
	 * @param file1 比較元
	 * @param file2 比較先
	 * @throws Exception ファイルが無い、読めない、書けないとき
	 */
	public void compare(File file1, File file2) throws Exception {
		BcFileUtil.notEexistsException(file1);
		BcFileUtil.notEexistsException(file2);

		getLogger().info(String.format("Reading '%s'...", file1.getName()));
		List<List<String>> rows1 = readRows(file1);
		getLogger().info(String.format("Reading '%s'...", file2.getName()));
		List<List<String>> rows2 = readRows(file2);

		getLogger().info("Comparing...");
		Map<String, BcDifference> diffMap = createDiffMap(rows1, rows2);
		// The kind follows the -1 markers: a column index means a changed cell; otherwise a
		// missing file-2 row means a deleted row, and anything else an added row. createResultCsv
		// applies the same rule.
		int changed = 0, deleted = 0, added = 0;
		for (BcDifference diff : diffMap.values()) {
			if (diff.columnIndex >= 0) {
				changed++;
			} else if (diff.rowIndex2 < 0) {
				deleted++;
			} else {
				added++;
			}
		}
		getLogger().info(String.format("Differences: %d changed cells, %d deleted rows, %d added rows.", changed, deleted, added));

		File exportDir = new File(AfbApplication.getInstance().toReal(ScfConstants.DIR_export));
		if (condition.workbook) {
			// ファイルごとに1ブック(同じ名前のファイルどうしでも重ならないよう番号を付ける)
			File[] files = { file1, file2 };
			// Index i picks this file's rows and 1 - i the other file, and i == 0 tells the
			// workbook it is file 1, so each workbook reads the other side's values from the
			// shared map.
			List<List<List<String>>> rowLists = List.of(rows1, rows2);
			for (int i = 0; i < files.length; i++) {
				File destFile = BcFileUtil.add_yyyyMMdd_HHmmssSSS(
					BcFileUtil.getBaseName(files[i].getName()) + "_" + (i + 1) + ".xlsx", exportDir);
				XSSFWorkbook workbook = createWorkbook(files[i], rowLists.get(i), files[1 - i], i == 0, diffMap);
				writeWorkbook(workbook, destFile);
			}
		}
		if (condition.csv) {
			File destFile = BcFileUtil.add_yyyyMMdd_HHmmssSSS(
				BcFileUtil.getBaseName(file1.getName()) + "_diff." + BcCsvUtil.FileExtention.csv, exportDir);
			createResultCsv(diffMap, destFile);
		}
	}

	/**
	 * CSVファイルを読み、行ごとの値(null は空文字、末尾の空の値は除く)にします.
	 */
	private List<List<String>> readRows(File file) throws Exception {
		BcTableModel tableModel = BcCsvToTable.getInstance().csvToTable(file, 0);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			List<String> row = new ArrayList<>();
			for (Object value : tableModel.getRow(i)) {
				row.add(value == null ? "" : value.toString());
			}
			// Trimming makes "a,b," equal to "a,b", and a row holding only empty values becomes an
			// empty list.
			while (!row.isEmpty() && row.get(row.size() - 1).isEmpty()) {
				row.remove(row.size() - 1);
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * 行を対応させ、差異をファイルの並び順に集めます(キーは "ファイル1の行,ファイル2の行,列"、0始まりで無いものは -1).
	 */
	private Map<String, BcDifference> createDiffMap(List<List<String>> rows1, List<List<String>> rows2) throws Exception {
		// Each row's CSV form serves as its key for exact equality, so stage 1 compares strings
		// instead of lists.
		String[] keys1 = toKeys(rows1);
		String[] keys2 = toKeys(rows2);
		// 1.同じ行の対応(前後の共通部分は先に除く)
		int head = 0;
		// Equal leading and trailing runs are paired directly, which shrinks the n by m table that
		// match builds.
		while (head < keys1.length && head < keys2.length && keys1[head].equals(keys2[head])) {
			head++;
		}
		int tail = 0;
		// The bound tail < length - head keeps the tail from overlapping the head. For example,
		// keys1 = [A,B] and keys2 = [A,B,B] give head 2 and tail 0, and the last B of file 2
		// becomes an added row.
		while (tail < keys1.length - head && tail < keys2.length - head
			&& keys1[keys1.length - 1 - tail].equals(keys2[keys2.length - 1 - tail])) {
			tail++;
		}
		final int offset = head;
		List<int[]> same = new ArrayList<>();
		for (int i = 0; i < head; i++) {
			same.add(new int[] { i, i });
		}
		// Middle rows score 1 when their keys are equal, so match returns a longest common
		// subsequence of equal rows, shifted back to real indexes by offset.
		for (int[] pair : match(keys1.length - head - tail, keys2.length - head - tail,
			(i, j) -> keys1[offset + i].equals(keys2[offset + j]) ? 1 : 0)) {
			same.add(new int[] { offset + pair[0], offset + pair[1] });
		}
		for (int i = tail; i > 0; i--) {
			same.add(new int[] { keys1.length - i, keys2.length - i });
		}
		// A sentinel anchor one past both ends makes the loop below also handle the rows after the
		// last real anchor.
		same.add(new int[] { keys1.length, keys2.length });

		// 2.同じ行の間に残った行を、等しい値の多いものどうし対応させる
		Map<String, BcDifference> diffMap = new LinkedHashMap<>();
		int start1 = 0, start2 = 0;
		for (int[] anchor : same) {
			final int s1 = start1, s2 = start2;
			// A gap covers the rows from start1 and start2 up to but not including the anchor. Its
			// rows are paired so that the total count of equal values is as large as possible.
			List<int[]> pairs = match(anchor[0] - s1, anchor[1] - s2,
				(i, j) -> similarity(rows1.get(s1 + i), rows2.get(s2 + j)));
			int i1 = s1, i2 = s2;
			// Appending the anchor as the last pair makes the loop emit the gap's trailing
			// unpaired rows. The anchor itself is then skipped, because i1 has reached anchor[0].
			pairs.add(new int[] { anchor[0] - s1, anchor[1] - s2 });
			for (int[] pair : pairs) {
				// Rows of file 1 before the pair's row are deletions and rows of file 2 before it
				// are additions; each is recorded with its whole row as CSV.
				for (; i1 < s1 + pair[0]; i1++) {
					addDifference(diffMap, i1, -1, -1, BcCsvUtil.toCsv(rows1.get(i1)), null);
				}
				for (; i2 < s2 + pair[1]; i2++) {
					addDifference(diffMap, -1, i2, -1, null, BcCsvUtil.toCsv(rows2.get(i2)));
				}
				// This is false only for the appended anchor pair, whose rows are equal or are the
				// sentinel past the end.
				if (i1 < anchor[0]) {
					// 変更された行: 異なるセルごとの差異
					List<String> row1 = rows1.get(i1), row2 = rows2.get(i2);
					// Columns run to the longer row, and missing values read as empty, so only
					// cells that really differ are recorded.
					for (int c = 0; c < Math.max(row1.size(), row2.size()); c++) {
						String value1 = cellValue(row1, c), value2 = cellValue(row2, c);
						if (!value1.equals(value2)) {
							addDifference(diffMap, i1, i2, c, value1, value2);
						}
					}
					i1++;
					i2++;
				}
			}
			start1 = anchor[0] + 1;
			start2 = anchor[1] + 1;
		}
		return diffMap;
	}

	private static String[] toKeys(List<List<String>> rows) throws Exception {
		String[] keys = new String[rows.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = BcCsvUtil.toCsv(rows.get(i));
		}
		return keys;
	}

	private static String cellValue(List<String> row, int columnIndex) {
		return columnIndex < row.size() ? row.get(columnIndex) : "";
	}

	/**
	 * 等しい値の数. 半分未満のときは 0 (対応させない).
	 */
	private static int similarity(List<String> row1, List<String> row2) {
		int length = Math.max(row1.size(), row2.size());
		int equal = 0;
		for (int c = 0; c < length; c++) {
			if (cellValue(row1, c).equals(cellValue(row2, c))) {
				equal++;
			}
		}
		// For example, [a,b,c] and [a,x] give length 3 and one equal value; 2 is less than 3, so
		// the score is 0 and the rows stay unpaired. Two empty rows give length 0 and also score
		// 0.
		return equal * 2 >= length ? equal : 0;
	}

	/**
	 * 2つの並び(長さ n と m)を順序を保って対応させ、score の合計が最大の対応を返します(score 0 の組は対応させない).
	 *
	 * @return 対応する組 {i, j} の昇順の変更可能なリスト
	 */
	private static List<int[]> match(int n, int m, IntBinaryOperator score) {
		// total[i][j]: i 以降と j 以降の対応の score の合計の最大
		int[][] total = new int[n + 1][m + 1];
		// The table is filled backwards from the ends, so each cell can use the cells below and to
		// its right; row n and column m stay 0.
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				int s = score.applyAsInt(i, j);
				// A pair can only add to the total when its score is positive, which is how a
				// score of 0 keeps rows apart.
				total[i][j] = Math.max(Math.max(total[i + 1][j], total[i][j + 1]), s > 0 ? total[i + 1][j + 1] + s : 0);
			}
		}
		List<int[]> pairs = new ArrayList<>();
		int i = 0, j = 0;
		// The walk from (0,0) retraces the table. It takes the pair when the pair accounts for the
		// total, otherwise skips an item of the first list if that keeps the total, and otherwise
		// skips one of the second, so pairs come out in ascending order.
		while (i < n && j < m) {
			int s = score.applyAsInt(i, j);
			if (s > 0 && total[i][j] == total[i + 1][j + 1] + s) {
				pairs.add(new int[] { i++, j++ });
			} else if (total[i][j] == total[i + 1][j]) {
				i++;
			} else {
				j++;
			}
		}
		return pairs;
	}

	private static void addDifference(Map<String, BcDifference> diffMap, int rowIndex1, int rowIndex2, int columnIndex,
		String value1, String value2) {
		BcDifference diff = new BcDifference();
		diff.rowIndex1 = rowIndex1;
		diff.rowIndex2 = rowIndex2;
		diff.columnIndex = columnIndex;
		diff.value1 = value1;
		diff.value2 = value2;
		// Each key stands for one cell or one whole-row difference, and the LinkedHashMap keeps
		// insertion order, so the output follows the order in which the differences were found.
		diffMap.put(rowIndex1 + "," + rowIndex2 + "," + columnIndex, diff);
	}

	/**
	 * 1つのファイルのブックを作成します. 差異のあるセルと片方だけの行に色を付け、条件によりコメントを付けます.
	 *
	 * @param file このブックのファイル
	 * @param rows このファイルの行
	 * @param otherFile 比較対象のファイル(コメントに名前を出す)
	 * @param first このファイルがファイル1か
	 */
	private XSSFWorkbook createWorkbook(File file, List<List<String>> rows, File otherFile, boolean first,
		Map<String, BcDifference> diffMap) throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		XsysConstants.setWorkbookProperties(workbook, file.getName());
		Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(file.getName()));
		for (int r = 0; r < rows.size(); r++) {
			Row row = sheet.createRow(r);
			List<String> values = rows.get(r);
			for (int c = 0; c < values.size(); c++) {
				row.createCell(c).setCellValue(values.get(c));
			}
		}

		CellStyle changedStyle = createFillStyle(workbook, IndexedColors.YELLOW);
		// Rows only in file 1 are rose in its workbook, and rows only in file 2 are light green in
		// its workbook.
		CellStyle onlyStyle = createFillStyle(workbook, first ? IndexedColors.ROSE : IndexedColors.LIGHT_GREEN);
		CreationHelper helper = workbook.getCreationHelper();
		Drawing<?> drawing = sheet.createDrawingPatriarch();
		for (BcDifference diff : diffMap.values()) {
			// Each workbook uses its own row index. Differences that hold -1 for this side, such
			// as additions in file 1's workbook, are skipped.
			int r = first ? diff.rowIndex1 : diff.rowIndex2;
			if (r < 0) {
				continue;
			}
			String text;
			Cell cell;
			if (diff.columnIndex >= 0) {
				cell = getCell(sheet, r, diff.columnIndex);
				cell.setCellStyle(changedStyle);
				text = otherFile.getName() + ": " + (first ? diff.value2 : diff.value1);
			} else {
				// この行は比較対象に無い
				for (int c = 0; c < Math.max(1, rows.get(r).size()); c++) {
					getCell(sheet, r, c).setCellStyle(onlyStyle);
				}
				cell = getCell(sheet, r, 0);
				text = "Not in " + otherFile.getName();
			}
			if (condition.comment) {
				ClientAnchor anchor = helper.createClientAnchor();
				// The comment box starts one column to the right of the cell and spans three
				// columns and three rows from the cell's row.
				anchor.setCol1(cell.getColumnIndex() + 1);
				anchor.setCol2(cell.getColumnIndex() + 4);
				anchor.setRow1(r);
				anchor.setRow2(r + 3);
				Comment comment = drawing.createCellComment(anchor);
				comment.setString(helper.createRichTextString(text));
				cell.setCellComment(comment);
			}
		}
		return workbook;
	}

	private static CellStyle createFillStyle(XSSFWorkbook workbook, IndexedColors color) {
		CellStyle style = workbook.createCellStyle();
		style.setFillForegroundColor(color.getIndex());
		style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		return style;
	}

	private static Cell getCell(Sheet sheet, int rowIndex, int columnIndex) {
		Row row = sheet.getRow(rowIndex);
		Cell cell = row.getCell(columnIndex);
		return cell != null ? cell : row.createCell(columnIndex);
	}

	/**
	 * ブックをファイルに書いて閉じます(既存のファイルは置き換える).
	 */
	protected void writeWorkbook(XSSFWorkbook workbook, File destFile) throws Exception {
		getLogger().info(String.format("Creating workbook. file=%s", destFile.getCanonicalFile().getPath()));
		BcFileUtil.makeParent(destFile);
		try (workbook; OutputStream out = new FileOutputStream(destFile)) {
			workbook.write(out);
		}
	}

	/**
	 * 差異の一覧CSVを作成します(既存のファイルは置き換える).
	 */
	protected void createResultCsv(Map<String, BcDifference> diffMap, File destFile) throws Exception {
		getLogger().info(String.format("Creating Differences CSV. file=%s", destFile.getCanonicalFile().getPath()));
		BcFileUtil.makeParent(destFile);
		// The file is written in BcConstants.charset with CRLF line ends. The values of a
		// whole-row difference are that row's CSV text, placed in a single field.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(destFile), BcConstants.charset)) {
			writer.write(BcCsvUtil.toCsv(RESULT_HEADER));
			writer.write("\r\n");
			int no = 0;
			for (BcDifference diff : diffMap.values()) {
				String kind = diff.columnIndex >= 0 ? CHANGED : (diff.rowIndex2 < 0 ? DELETED : ADDED);
				writer.write(BcCsvUtil.toCsv(Arrays.asList(++no, kind, number(diff.rowIndex1), number(diff.rowIndex2),
					number(diff.columnIndex), diff.value1, diff.value2)));
				writer.write("\r\n");
			}
		}
	}

	/** 0始まりの番号を1始まりにします(-1 は空) */
	private static String number(int index) {
		return index < 0 ? "" : Integer.toString(index + 1);
	}
}

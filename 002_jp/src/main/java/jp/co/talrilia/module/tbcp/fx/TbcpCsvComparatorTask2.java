/*
 * Runs one CSV comparison as a background task, using a TbcpCsvComparator subclass whose two
 * overridden hooks record each workbook and the result CSV it writes into this task's fields.
 * After compare returns, the recorded files are opened if the condition's fileOpen flag is set.
 * Whether the task finishes or fails, the owning instruction pane's execute button is re-enabled,
 * and failures are also passed to that pane.
 */
package jp.co.talrilia.module.tbcp.fx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcDifference;
import jp.co.talrilia.module.tbcp.common.TbcpCondition;
import jp.co.talrilia.module.tbcp.common.TbcpCsvComparator;
import jp.co.talrilia.task.TskAbstractCallable;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

class TbcpCsvComparatorTask2 extends TskAbstractCallable {

	public Future future;
	// ファイル１
	public File file1;
	// ファイル２
	public File file2;
	// 作成されたExcelファイル
	public List<File> destFileList = new ArrayList<>();
	// 作成されたCSVファイル
	public File resultCsvFile;
	// 設定条件
	public TbcpCondition condition;

	public TbcpInstructionPane instructionPane;

	@Override
	public Object taskProcess() throws Exception {
		// file1, file2, condition, the logger and instructionPane must all be set before
		// submission, as TbcpInstructionPane does.
		InnerCsvComparator csvComparator = new InnerCsvComparator();
		csvComparator.setLogger(getLogger());
		csvComparator.condition = condition;
		csvComparator.compare(file1, file2);

		if (condition.fileOpen) {
			// 作成したファイルを開く
			if (!BcCollectionUtil.isEmpty(destFileList)) {
				for (File file : destFileList) {
					getLogger().info(String.format("Opening result file '%s'...", file.getName()));
					AwtUtil.openFile(file);
				}
			}
			if (resultCsvFile != null) {
				getLogger().info(String.format("Opening result file '%s'...", resultCsvFile.getName()));
				AwtUtil.openFile(resultCsvFile);
			}
		}

		getLogger().info("Finished.");

		return null;
	}

	@Override
	protected void taskFinished() {
		// 実行ボタンを有効にする
		instructionPane.executeButton.setDisable(false);
	}

	@Override
	protected void handleException(Throwable ex) {
		// 実行ボタンを有効にする
		instructionPane.executeButton.setDisable(false);
		// エラー処理を指示パネルに委譲
		instructionPane.handleException(ex);
	}

	/**
	 * 内部で使用するCsv比較
	 *
	 */
	class InnerCsvComparator extends TbcpCsvComparator {

		@Override
		protected void writeWorkbook(XSSFWorkbook workbook, File destFile) throws Exception {
			super.writeWorkbook(workbook, destFile);

			// The file is added only after the superclass write returns, so a write that throws is
			// never listed.
			destFileList.add(destFile);
		}

		@Override
		protected void createResultCsv(Map<String, BcDifference> diffMap, File destFile) throws Exception {
			// 比較結果CSVを作成
			resultCsvFile = destFile;
			// The path is recorded before the superclass call, so it is kept even if writing the
			// CSV throws.
			super.createResultCsv(diffMap, destFile);
		}

	}
}

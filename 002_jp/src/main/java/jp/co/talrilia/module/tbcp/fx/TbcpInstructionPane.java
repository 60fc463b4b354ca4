/*
 * Main comparison screen, made of two file panes, the condition pane, a one-line log label, and
 * Execute and Close buttons. Execute reads the condition, validates the inputs, and on success
 * hands a TbcpCsvComparatorTask2 to a new thread pool. The execute button stays disabled until the
 * task re-enables it on finish or failure. Task output goes through logger1, which is bound to a
 * TbcpLogger that writes each message into the log label.
 */
package jp.co.talrilia.module.tbcp.fx;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.tbcp.common.TbcpCondition;
import jp.co.talrilia.module.tbcp.common.TbcpUtil;
import jp.co.talrilia.module.tbcp.common.TbcpWords;

/**
 * CSV比較の実行メインパネル
 *
 */
public class TbcpInstructionPane extends FxDecoratePane {

	VBox vBox = new VBox();

	/**
	 * These labels (the file word followed by "1" or "2") also name the fields in validation
	 * messages.
	 */
	String label1 = BcWords.getInstance().file + "1";
	String label2 = BcWords.getInstance().file + "2";
	TbcpFilePane filePane1 = new TbcpFilePane(label1);
	TbcpFilePane filePane2 = new TbcpFilePane(label2);
	TbcpConditionPane conditionPane = new TbcpConditionPane();
	FxLabel logLabel = new FxLabel();

	Button executeButton;
	Button closeButton;

	BcInputValidator inputValidator = BcInputValidator.getInstance();

	// ロガー設定
	TbcpLogger tbcpLogger;
	BcLogger logger1;

	public TbcpInstructionPane() throws Exception {
		initComponent();

		// ロガーの設定
		tbcpLogger = new TbcpLogger();
		tbcpLogger.textField = logLabel;

		// ロガーを生成してラベル表示用ロガーにバインド
		logger1 = BcLogUtil.createLogger("csv-diffex-" + hashCode(), false, false);
		logger1.bind(tbcpLogger);
	}

	protected void initComponent() throws Exception {

		vBox.setSpacing(10);

		// file1
		vBox.getChildren().add(filePane1);

		// file2
		vBox.getChildren().add(filePane2);

		{
			// 設定条件
			TbcpCondition condition = TbcpUtil.createCondition();

			// Loaded through setCondition so the comment controls' enabled state follows the
			// default workbook setting.
			conditionPane.setCondition(condition);
			vBox.getChildren().add(conditionPane);
		}

		{
			// ログ表示ラベル
			vBox.getChildren().add(logLabel);
		}

		// 実行ボタン
		executeButton = FxUtil.createExecuteButton();
		addButton(executeButton);
		// 閉じるボタン
		closeButton = FxUtil.createCloseButton();
		addButton(closeButton);

		this.setCenter(vBox);

		// 文字に下線を有効にする
		underLineEnabled();
		FxUtil.defaultInitialize(this);
	}

	/**
	 * Collects all errors instead of stopping at the first one: both paths are required, the two
	 * paths must differ, and at least one of workbook or CSV output must be selected.
	 */
	protected BcResult validate(TbcpCondition condition) throws Exception {
		BcResult result = new BcResult();

		// ファイルは必須入力
		inputValidator.fileRequired(filePane1.filePathField.getText(), label1, result.getErrorList(), true);
		inputValidator.fileRequired(filePane2.filePathField.getText(), label2, result.getErrorList(), true);

		// ファイルパスが同一か判定
		if (BcFileUtil.isSamePath(filePane1.filePathField.getText(), filePane2.filePathField.getText())) {
			result.addError(TbcpWords.getInstance().you_cannot_set_the_same_file);
		}

		// 出力形式は1つ以上選択必須
		{
			String[] items = {
				TbcpWords.getInstance().excel_workbook,
				TbcpWords.getInstance().csv_file,
			};
			boolean[] selects = {
				condition.workbook,
				condition.csv
			};
			// items and selects are matched by index; 1 is the minimum number that must be
			// selected.
			inputValidator.select_$_or_more_$(items, selects, 1, result.getErrorList());
		}

		return result;
	}

	@Override
	protected void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		if (ev.getSource() == executeButton) {
			// 実行
			executeButton.setDisable(true);

			TbcpCondition condition = conditionPane.getCondition();

			// 入力値をチェックする
			BcResult result = validate(condition);
			if (result.hasError()) {
				String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
				FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning, 2);
				executeButton.setDisable(false);
				return;
			}

			// タスク生成
			TbcpCsvComparatorTask2 csvComparatorTask = new TbcpCsvComparatorTask2();
			csvComparatorTask.file1 = new File(filePane1.filePathField.getText());
			csvComparatorTask.file2 = new File(filePane2.filePathField.getText());
			csvComparatorTask.condition = condition;
			csvComparatorTask.setLogger(logger1);
			csvComparatorTask.instructionPane = this;
			// タスク実行
			ExecutorService executorService = Executors.newCachedThreadPool();
			csvComparatorTask.future = executorService.submit(csvComparatorTask);
			executorService.shutdown();

		} else if (ev.getSource() == closeButton) {
			exitAction();
		}
	}

	/**
	 * 終了処理
	 *
	 */
	protected void exitAction() throws Exception {

	}

	@Override
	protected void handleException(Throwable ex) {
		// 例外をログに出力する
		logger1.info(ex);
		// The exception is written to the log label before the superclass handles it.
		super.handleException(ex);
	}

}

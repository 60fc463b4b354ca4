/*
 * A form for one name-finder run: a file picker on top, language and option settings in the
 * middle, and a log line at the bottom, with execute and close buttons. Execute reads the
 * settings, points output at the export folder, and validates the entry. It then disables itself
 * and hands the settings to a NufdNounFinderTask on a background thread. The task's finished and
 * failure hooks enable the button again, and finished opens the result when asked. closeRequested
 * is an empty hook that hosts override.
 */
package jp.co.talrilia.module.nufd.fx;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcMessageCreator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.control.FxLabel;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.nufd.common.NufdCondition;
import jp.co.talrilia.module.nufd.common.NufdConstants;
import jp.co.talrilia.module.xsys.fx.XsysFileSetteingPane;
import jp.co.talrilia.module.xsys.fx.XsysLoggerLabel;
import jp.co.talrilia.scf.common.ScfConstants;

public class NufdInstructionPane extends FxDecoratePane {

    FxBorderPane borderPane = new FxBorderPane();

    FxFlowPane topPane = new FxFlowPane(11);

    FxFlowPane centerPane = new FxFlowPane(11);

    XsysFileSetteingPane fileSetteingPane = new XsysFileSetteingPane(BcWords.getInstance().file);

    /**
     * The condition pane is given this pane as its owner.
     */
    NufdConditionPane conditionPane = new NufdConditionPane(this);

    FxLabel logLabel = new FxLabel();

    Button executeButton;

    Button closeButton;

    BcInputValidator inputValidator = BcInputValidator.getInstance();

    XsysLoggerLabel loggerLabel;

    BcLogger logger;

    /**
     * Each pane gets its own logger, named with its hash code and bound to the log label, so task
     * messages appear at the bottom of the form.
     */
    public NufdInstructionPane() throws Exception {
        initComponent();
        loggerLabel = new XsysLoggerLabel();
        loggerLabel.label = logLabel;
        logger = BcLogUtil
                .createLogger("name-finer-" + hashCode(), false, false); //$NON-NLS-1$
        logger.bind(loggerLabel);
    }

    protected void initComponent() throws Exception {
        fileSetteingPane.setPrefHeight(76);
        borderPane.setTop(fileSetteingPane);
        FxNodeUnit nodeUnit = new FxNodeUnit(conditionPane);
        centerPane.addNodeUnit(nodeUnit);
        borderPane.setCenter(centerPane);

        HBox hBox = new HBox();
        hBox.setPadding(new Insets(4));
        hBox.getChildren().add(logLabel);
        borderPane.setBottom(hBox);

        setCenter(borderPane);
        executeButton = FxUtil.createExecuteButton();
        addButton(executeButton);

        closeButton = FxUtil.createCloseButton();
        addButton(closeButton);

        underLineEnabled();
        FxUtil.defaultInitialize(this);

        // Seeds the condition pane with the defaults from NufdConstants.createCondition(true).
        NufdCondition condition = NufdConstants.createCondition(true);
        conditionPane.setCondition(condition);
    }

    /**
     * Collects errors rather than throwing: the file path must be filled in, and at least one of
     * the Japanese and English switches must be on.
     */
    protected BcResult validate(NufdCondition condition) throws Exception {
        BcResult result = new BcResult();
        inputValidator.fileRequired(fileSetteingPane.filePathField.getText(),
                BcWords.getInstance().file, result.getErrorList(), true);
        inputValidator.select_$_or_more_$(new String[] {
                BcWords.getInstance().language
        }, new boolean[] {
                condition.jp, condition.en
        }, 1, result.getErrorList());
        return result;
    }

    @Override
    protected void actionPerformed(ActionEvent ev) throws Exception {
        super.actionPerformed(ev);
        if (ev.getSource() == executeButton) {
            NufdCondition condition = conditionPane.getCondition();
            // The output folder is always the application's export directory, resolved to a real
            // path before validation.
            condition.outputDir = new File(AfbApplication.getInstance().toReal(
                    ScfConstants.DIR_export));
            BcResult result = validate(condition);
            if (result.hasError()) {
                String msg = BcMessageCreator.getInstance().createMessage(result.getErrorList());
                // 2: warning message type
                FxOptionPane.showMessageDialog(this, msg, BcWords.getInstance().warning, 2);
                // Keeps the button usable after a failed check so the user can correct the form
                // and try again.
                executeButton.setDisable(false);
                return;
            }
            // Stays disabled until the task calls finished or handleException.
            executeButton.setDisable(true);
            // The input file is taken from the path field only after validation has passed.
            condition.inputFile = new File(fileSetteingPane.filePathField.getText());
            logger.debug("inputFile=" + condition.inputFile.getPath());

            innerNounFinderTask nounFinderTask = new innerNounFinderTask();
            nounFinderTask.setLogger(logger);
            nounFinderTask.condition = condition;
            // A new pool is created on each click. shutdown right after submit lets the running
            // task finish but accepts no more work. The returned future is kept on the task.
            ExecutorService executorService = Executors.newCachedThreadPool();
            nounFinderTask.future = executorService.submit(nounFinderTask);
            executorService.shutdown();
        } else if (ev.getSource() == closeButton) {
            closeRequested(ev);
        }
    }

    /**
     * Ties the background task's completion and failure hooks back to this pane's button and
     * logger.
     */
    class innerNounFinderTask extends NufdNounFinderTask {
        @Override
        protected void finished(File destFile) throws Exception {
            NufdInstructionPane.this.executeButton.setDisable(false);
            // destFile is opened with the desktop's default application only when the fileOpen
            // setting is on.
            if (condition.fileOpen) {
                NufdInstructionPane.this.logger.info(String.format("Opening the file. %s", destFile.getPath()));
                AwtUtil.openFile(destFile);
            }
            NufdInstructionPane.this.logger.info(null);
        }

        @Override
        protected void handleException(Throwable throwable) {
            // Runs the base failure handling first and then enables the button again, so a failed
            // run does not leave the form locked.
            super.handleException(throwable);
            NufdInstructionPane.this.executeButton.setDisable(false);
        }
    }

    /**
     * Does nothing here; NufdDesktopPane overrides it to close its window.
     */
    protected void closeRequested(Object src) throws Exception {
    }

    @Override
    public void handleException(Throwable throwable, Object src) {
        // The exception goes to the pane's logger, and so to its log label, before the base
        // handling runs.
        logger.info(throwable);
        super.handleException(throwable, src);
    }

}

package jp.co.talrilia.module.nufd.common;

import java.io.File;
import java.util.List;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.table.BcTableModel;
import jp.co.talrilia.nlp.model.NlpNoun;
import jp.co.talrilia.poi.PoiCsvWriter4Table;
import jp.co.talrilia.poi.PoiUtil;
import jp.co.talrilia.poi.excel.PiexExportCondition;

/**
 * Writes the names found in one input file to a CSV. Call setup once, then find for each file.
 */
public class NufdNounFinderCsv extends BcLoggableObject {

    NufdNounFinder nufdNounFinder;

    /**
     * @param condition 処理対象の設定値
     * @throws Exception
     */
    public void setup(NufdCondition condition) throws Exception {
        nufdNounFinder = new NufdNounFinder();
        nufdNounFinder.setLogger(getLogger());
        nufdNounFinder.setup(condition.jp, condition.en);
    }

    /**
     * @param condition 処理対象の設定値
     * @return 出力先ファイル
     * @throws Exception
     */
    public File find(NufdCondition condition) throws Exception {
        List<NlpNoun> nounList = nufdNounFinder.finfdNoun(condition.inputFile);
        BcTableModel tableModel = NufdUtil.toTableModel(nounList);

        File outputFile = null;
        if (condition.outputFile != null) {
            outputFile = condition.outputFile;
        } else {
            String fileName = BcFileUtil.getBaseName(condition.inputFile.getName()) + ".csv"; //$NON-NLS-1$
            // Without an explicit outputFile, the name is built from the input's base name plus
            // ".csv", e.g. "list.xlsx" gives "list.csv". BcFileUtil then adds a timestamp, and the
            // file goes in outputDir.
            outputFile = BcFileUtil.add_yyyyMMdd_HHmmssSSS(fileName, condition.outputDir);
        }
        outputCsv(tableModel, outputFile);
        return outputFile;
    }

    protected void outputCsv(BcTableModel tableModel, File outputFile) throws Exception {
        PiexExportCondition exportCondition = PoiUtil.createExportCondition();

        // Execute
        PoiCsvWriter4Table csvWriter4Table = new PoiCsvWriter4Table();
        getLogger().info(String.format("Creating Differences CSV. file=%s", outputFile
                .getCanonicalFile().getPath()));
        // Any existing file is removed and missing parent directories are created before writing.
        BcFileUtil.deleteIfExists(outputFile);
        BcFileUtil.makeParent(outputFile);
        csvWriter4Table.writeTable(exportCondition, tableModel.getTableColumnModel(), tableModel,
                outputFile);
        getLogger().info(String.format("Finished."));
    }
}

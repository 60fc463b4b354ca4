/*
 * Finds person names in one file at a time. setup must run first: it creates a Tika parser and a
 * list of name finders, Japanese then English, as the flags ask, each optionally built from a user
 * dictionary under the application directory. finfdNoun then picks a route by file extension.
 * Excel workbooks are walked cell by cell through the inner traverser, which tags each hit with
 * its sheet, row and column. Any other file is turned into plain text by Tika and searched as a
 * whole. The finder list and traverser are shared between calls, and the traverser reads the outer
 * list directly.
 */
package jp.co.talrilia.module.nufd.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.base.core.BcConstants;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.nlp.misc.NlpAbstractNounFinder;
import jp.co.talrilia.nlp.misc.NlpFinderBuilder_EN;
import jp.co.talrilia.nlp.misc.NlpFinderBuilder_JA;
import jp.co.talrilia.nlp.misc.NlpNounFinder_EN;
import jp.co.talrilia.nlp.misc.NlpNounFinder_JA;
import jp.co.talrilia.nlp.misc.NlpUtil;
import jp.co.talrilia.nlp.model.NlpNoun;
import jp.co.talrilia.poi.excel.PiexCellPosition;
import jp.co.talrilia.poi.excel.PiexCellTraverser;
import jp.co.talrilia.poi.excel.PiexWorkbookUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.tika.Tika;

public class NufdNounFinder extends BcLoggableObject {

    /**
     * These three fields stay null until setup runs, and finfdNoun depends on all of them.
     */
    Tika tika;
    List<NlpAbstractNounFinder> nounFinderList;
    InnerCellTraverser cellTraverser;

    /**
     * 操作を始める前に必ず呼び出してください。（初期化）
     * @param ja 日本語を検索対象にするか否か
     * @param en 英語を検索対象にするか否か
     * @throws Exception
     */
    public void setup(boolean ja, boolean en) throws Exception {
        getLogger().info("Setting up 'Tika'...");
        tika = new Tika();
        nounFinderList = new ArrayList<>();
        if (ja) {
            getLogger().info("Setting up 'Noun Finder(JP)'...");
            // Stays null when the dictionary folder is absent or its text is empty, so the builder
            // then gets no user dictionary.
            InputStream userDicIs = null;
            File dir = new File(AfbApplication.getInstance().getAppDirectry(), "dictionary/ja/person_name"); //$NON-NLS-1$
            if (dir.exists()) {
                // The dictionary text is read into memory and re-encoded with BcConstants.charset
                // into an in-memory stream for the builder.
                StringBuilder sb = NlpUtil.readAsString(dir, BcConstants.charset, getLogger());
                if (!BcStringUtil.isEmpty(sb)) {
                    userDicIs = new ByteArrayInputStream(sb.toString()
                            .getBytes(BcConstants.charset));
                }
            }

            NlpFinderBuilder_JA finderBuilder_JA = new NlpFinderBuilder_JA();
            // Only the Japanese builder is handed this object's logger; the English builder below
            // is not.
            finderBuilder_JA.setLogger(getLogger());
            NlpNounFinder_JA nounFinder = finderBuilder_JA.buildPersonNameFinder(userDicIs);

            nounFinderList.add(nounFinder);
        }
        if (en) {
            getLogger().info("Setting up 'Noun Finder(EN)'...");
            InputStream userDicIs = null;
            File dir = new File(AfbApplication.getInstance().getAppDirectry(), "dictionary/en/person_name"); //$NON-NLS-1$
            if (dir.exists()) {
                StringBuilder sb = NlpUtil.readAsString(dir, BcConstants.charset, getLogger());
                if (!BcStringUtil.isEmpty(sb)) {
                    userDicIs = new ByteArrayInputStream(sb.toString()
                            .getBytes(BcConstants.charset));
                }
            }

            NlpFinderBuilder_EN finderBuilder_EN = new NlpFinderBuilder_EN();
            NlpNounFinder_EN nounFinderEN = finderBuilder_EN.buildPersonNameFinder(userDicIs);

            // The list order is Japanese first, then English, so results from both languages are
            // appended in that order.
            nounFinderList.add(nounFinderEN);
        }
        // Built once here and reused by every finfdNoun call, which is why its result list is
        // reset per call.
        cellTraverser = new InnerCellTraverser();
    }

    /**
     * {@link #setup(boolean, boolean)}を先に呼び出しておいてください。
     * @param inputFile テキストコンバーターのサポートしているテキストファイル、またはEXCELファイルを指定します。
     * @return 人名が含まれている場合のみ、人名のリストを返します。
     * @throws Exception
     * @see jp.co.talrilia.module.nufd.fx.NufdNounFinderTask
     */
    public List<NlpNoun> finfdNoun(File inputFile) throws Exception {
        // Guards against calling before setup, when no finders exist.
        if (nounFinderList == null) {
            throw new Exception("nounFinderList == null"); //$NON-NLS-1$
        }
        String extention = BcFileUtil.getExtention(inputFile);
        List<NlpNoun> nounList = null;
        // The Excel route is chosen only from the file extension, not from the file content.
        if (XfilConstants.isTargetExtention(XfilConstants.FileCategory.MsExcel, extention)) {
            // The workbook is opened with no password and in read-only mode.
            Workbook workbook = WorkbookFactory.create(inputFile, null, true);
            try {
                // Without this reset, hits from the previous workbook would carry over into this
                // result.
                cellTraverser.nounList = null; // 前回の結果をリセット
                cellTraverser.traverse(workbook);
                nounList = cellTraverser.nounList;
            } finally {
                workbook.close();
            }
        } else {
            // Every finder searches the whole extracted text, so offsets in the results refer to
            // that text.
            String text = XfilUtil.reformString(tika.parseToString(inputFile));
            if (!BcStringUtil.isEmpty(text)) {
                for (NlpAbstractNounFinder nounFinder : nounFinderList) {
                    List<NlpNoun> found = nounFinder.find(text);
                    if (!BcCollectionUtil.isEmpty(found)) {
                        // The list is created only on the first non-empty hit, so the method
                        // returns null, never an empty list, when nothing is found.
                        if (BcCollectionUtil.isEmpty(nounList)) {
                            nounList = new ArrayList<>();
                        }
                        nounList.addAll(found);
                    }
                }
            }
        }
        // Null when the text was empty, no finder matched, or no cell held a match.
        return nounList;
    }

    /**
     * Per-cell callback of the workbook traversal; it collects hits into nounList, which finfdNoun
     * resets and reads around each traversal.
     */
    class InnerCellTraverser extends PiexCellTraverser {

        List<NlpNoun> nounList;

        @Override
        public void traverse(Cell cell) throws Exception {
            String str = PiexWorkbookUtil.getInstance().getCellValueAsString(cell);
            getLogger().debug("traverse:str=" + str); //$NON-NLS-1$
            // Empty cells are skipped before any finder runs.
            if (BcStringUtil.isEmpty(str)) {
                return;
            }
            for (NlpAbstractNounFinder nounFinder : NufdNounFinder.this.nounFinderList) {
                List<NlpNoun> found = nounFinder.find(str);
                if (BcCollectionUtil.isEmpty(found)) {
                    continue;
                }
                // The sheet index is found by looking up the cell's sheet name in its workbook.
                int sheetIndex = cell.getSheet().getWorkbook()
                        .getSheetIndex(cell.getSheet().getSheetName());
                for (NlpNoun n : found) {
                    // Each hit records where its cell is; NufdUtil.toTableModel reads this to fill
                    // the sheet, row and column columns. The begin and end offsets refer only to
                    // this cell's string.
                    n.userObject = new PiexCellPosition(sheetIndex, cell.getRowIndex(),
                            cell.getColumnIndex());
                }
                if (BcCollectionUtil.isEmpty(nounList)) {
                    nounList = new ArrayList<>();
                }
                nounList.addAll(found);
            }
        }
    }
}

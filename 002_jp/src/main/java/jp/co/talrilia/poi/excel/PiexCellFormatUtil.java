/*
 * Turns a Date into the text of a spreadsheet cell date format chosen by its number format index,
 * falling back to yyyy/MM/dd for unknown indexes. Each CellDateFormat constant pairs an index with
 * one SimpleDateFormat, and formt applies it and then rewrites era text.
 */
package jp.co.talrilia.poi.excel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil_JP;
import jp.co.talrilia.base.log.BcLogUtil;

public final class PiexCellFormatUtil {

    enum CellDateFormat {
        /**
         * Each constant holds one SimpleDateFormat instance that every call to formt shares.
         */
        NONE(-1, new SimpleDateFormat("yyyy/MM/dd"))
        , FORMAT_14(14, new SimpleDateFormat("yyyy/M/d"))
        , FORMAT_56(56, new SimpleDateFormat("M月d日", locale))
        , FORMAT_57(57, new SimpleDateFormat("GGGGyy/M/d", locale))
        , FORMAT_58(58, new SimpleDateFormat("GGGGyy年M月d日", locale))
        , FORMAT_176(176, new SimpleDateFormat("GGGGyy/M/d", locale))
        , FORMAT_178(178, new SimpleDateFormat("yyyy年M月d日"))
        ;

        private int formatNo;
        private DateFormat dateFormat;

        private CellDateFormat(int formatNo, DateFormat dateFormat) {
            this.formatNo = formatNo;
            this.dateFormat = dateFormat;
        }

        public DateFormat getDateFormat() {
            return dateFormat;
        }

        public int getFormatNo() {
            return formatNo;
        }
    }

    private PiexCellFormatUtil() {
    }

    /**
     * Linear search over the constants; any unmatched id yields NONE, so callers always get a
     * format.
     */
    public static CellDateFormat getFormt(int formatId) {
        for (CellDateFormat elm : CellDateFormat.values()) {
            if (elm.getFormatNo() == formatId) {
                return elm;
            }
        }
        return CellDateFormat.NONE;
    }

    /**
     * Also true for -1, since NONE carries that number.
     */
    public static boolean contains(int formatNo) {
        for (CellDateFormat cellDateFormat : CellDateFormat.values()) {
            if (cellDateFormat.getFormatNo() == formatNo) {
                return true;
            }
        }
        return false;
    }

    public static String formt(Date date, int formatNo) {
        BcLogUtil.debug("formt:.date=" + date + " formatNo=" + formatNo);
        CellDateFormat cellDateFormat = getFormt(formatNo);
        DateFormat dateFormat = cellDateFormat.getDateFormat();
        String str = dateFormat.format(date);
        BcLogUtil.debug("str=" + str);
        // For each Era constant whose name occurs in the formatted text, all slashes become
        // periods; the name is then replaced by getCode for every constant, matched or not.
        for (BcTimeUtil_JP.Era era : BcTimeUtil_JP.Era.values()) {
            if (str.indexOf(era.name()) >= 0) {
                str = BcStringUtil.replace(str, BcStringUtil.solidus_str, BcStringUtil.period_str).toString();
            }
            str = BcStringUtil.replace(str, era.name(), era.getCode()).toString();
        }
        return str;
    }

    /**
     * The JP variant of ja_JP selects the Japanese imperial calendar in Java, so GGGG gives an era
     * name and yy the year within that era.
     */
    static Locale locale = new Locale("ja", "JP", "JP");
}

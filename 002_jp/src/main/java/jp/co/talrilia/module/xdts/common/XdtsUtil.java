/*
 * Static helpers for the xdts module, with no instances. Most methods build Swing table column
 * models: each column is a BcTableColumn carrying an MmdField with its header text, data class,
 * columnCount and sometimes alignment. The others convert between name lists and XdtsSchemaObject
 * lists, and look up logical names through a DtsWordManager in the default locale's language. They
 * also work out default values and option lists for input controls from an XdtsControlContext and
 * an optional XdtsUserSetting, check how many statements an SQL text holds, and normalise
 * slash-separated paths. The only shared state is one HtmlToPlain converter used by
 * getLogicalName.
 */
package jp.co.talrilia.module.xdts.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.SwingConstants;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcUnicode;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdUtil;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcRegexUtil;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.html.util.EtcHtmlUtil;
import jp.co.talrilia.html.util.HtmlToPlain;
import jp.co.talrilia.module.mmdx.common.MmdxConstants;
import jp.co.talrilia.module.mmdx.model.MmdxField;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.model.XdtsSchemaObject;
import jp.co.talrilia.module.xdts.model.XdtsUserSetting;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.model.v001.XdtsSelectContext;
import jp.co.talrilia.scf.scheduler.ScfSchedulerWords;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.SqlWords;

/**
 * Holder of static helpers; the private constructor below keeps it from being instantiated.
 */
public final class XdtsUtil
{
    private XdtsUtil()
    {
    }

    /**
     * Wraps each name in a new XdtsSchemaObject that gets the same type and enabled flag, storing
     * the name in name1. Input order is kept, duplicates stay and an empty list gives an empty
     * list; toNameList maps back the other way.
     */
    public static List<XdtsSchemaObject> toSchemaObjectList(List<String> objectNameList,
            XdtsConstants.SchemaObjectType schemaObjectType, boolean enabled) throws Exception
    {
        List<XdtsSchemaObject> schemaObjectList = new ArrayList<XdtsSchemaObject>();

        for (int i = 0; i < objectNameList.size(); i++)
        {
            XdtsSchemaObject schemaObject = new XdtsSchemaObject();
            schemaObject.schemaObjectType = schemaObjectType;
            schemaObject.name1 = objectNameList.get(i);
            schemaObject.enabled = enabled;
            schemaObjectList.add(schemaObject);
        }

        return schemaObjectList;
    }


    /**
     * Varargs form: copies the names into a list in order and delegates to the list overload, so
     * toSchemaObjectList(TYPE, true, "a", "b") yields two objects named "a" and "b".
     */
    public static List<XdtsSchemaObject> toSchemaObjectList(
            XdtsConstants.SchemaObjectType schemaObjectType,
            boolean enabled,
            String... shemaObjectNames) throws Exception
    {
        List<String> objectNameList = new ArrayList<String>();

        for (int i = 0; i < shemaObjectNames.length; i++)
        {
            objectNameList.add(shemaObjectNames[i]);
        }

        return toSchemaObjectList(objectNameList, schemaObjectType, enabled);
    }


    /**
     * Builds five String columns in this order: data source name, product, URL, user and note,
     * with columnCount 20, 10, 60, 12 and 20. createDataSourceTableColumnModel reuses these column
     * objects after its own ID column, so reordering here also reorders that table.
     */
    public static BcTableColumnModel createProfileTableColumnModel() throws Exception
    {
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();
        BcTableColumn tableColumn = null;
        MmdField mmdField = null;

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = SqlWords.getInstance().dataSourceName;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 20;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = XdtsWords.getInstance().product;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 10;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().url;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 60;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().user;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 12;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().note;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 20;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        return tableColumnModel;
    }

    /**
     * データソース一覧のカラムモデル: データソースID (Long) の後に createProfileTableColumnModel の
     * 5カラム (名前、製品、URL、ユーザ、メモ) を並べる。XdtsProfileTableModel の列の順と同じ。
     *
     * @param editable カラムを編集可能にするなら true
     */
    public static BcTableColumnModel createDataSourceTableColumnModel(boolean editable) throws Exception
    {
        // A fresh profile model is built on every call, so the columns taken from it below belong
        // to no other model.
        BcTableColumnModel profileColumnModel = createProfileTableColumnModel();
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();

        BcTableColumn tableColumn = new BcTableColumn();
        MmdField mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = XdtsWords.getInstance().dataSourceId.toPlain();
        mmdField.dataClass = Long.class;
        mmdField.columnCount = 6;
        tableColumn.setMmdField(mmdField);
        // The ID column holds Long values and follows the same editable flag as the profile
        // columns appended after it.
        tableColumn.isEditable = editable;
        tableColumnModel.addColumn(tableColumn);

        for (int i = 0; i < profileColumnModel.getColumnCount(); i++)
        {
            tableColumn = profileColumnModel.getColumn(i);
            // Each reused column gets model index -1 before it is added to the new model, and
            // takes the caller's editable flag.
            tableColumn.setModelIndex(-1);
            tableColumn.isEditable = editable;
            tableColumnModel.addColumn(tableColumn);
        }

        return tableColumnModel;
    }

    /**
     * Collects name1 of each schema object in list order; a null name1 is copied as null.
     */
    public static List<String> toNameList(List<XdtsSchemaObject> schemaObjectList) throws Exception
    {
        List<String> nameList = new ArrayList<String>();

        for (int i = 0; i < schemaObjectList.size(); i++)
        {
            XdtsSchemaObject schemaObject = schemaObjectList.get(i);
            nameList.add(schemaObject.name1);
        }

        return nameList;
    }


    /**
     * columnNameとかをCSV出力用にHTMLでないものに出力するのが正解か、それとも
     * 日本語のときはそのまま、英字の場合はHTMLに戻すのが正解か。
     */
    public static BcTableColumnModel createColumnDefineTableColumnModel() throws Exception
    {
        // Eight columns: ordinal position, column name, JDBC type, size, decimal digits, nullable,
        // logical name and table name.
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();


        BcTableColumn tableColumn = null;
        MmdField mmdField = null;

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        // Ordinal position and decimal digits are the only columns that get both a plain-text
        // columnName and an HTML display name; the others set only columnName.
        mmdField.columnName = BcWords.getInstance().ordinalPosition.toPlain();
        mmdField.fieldDisplay.displayName = EtcHtmlUtil.toHtml(BcWords.getInstance().ordinalPosition);
        mmdField.dataClass = Integer.class;
        mmdField.columnCount = 8;


        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        // Only this column is tied to a table column name, the column-name field of the mdx_field
        // table.
        mmdField.tableColumnName = MmdxConstants.TableColmnName.mdx_field__column_name.value;
        mmdField.columnName = BcWords.getInstance().columnName;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 24;

        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.columnName = SqlWords.getInstance().jdbcType;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 16;

        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.columnName = BcWords.getInstance().size;
        mmdField.dataClass = Integer.class;
        mmdField.columnCount = 10;

        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.columnName = BcWords.getInstance().decimalDigit.toPlain();
        mmdField.fieldDisplay.displayName = EtcHtmlUtil.toHtml(BcWords.getInstance().decimalDigit);
        mmdField.dataClass = Integer.class;
        mmdField.columnCount = 6;

        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.columnName = BcWords.getInstance().nullable;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 7;
        // The nullable flag is centred, while logical name and table name below are left-aligned.
        mmdField.fieldDisplay.horizonalAlignment = SwingConstants.CENTER;


        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.columnName = BcWords.getInstance().logicalName;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 20;
        mmdField.fieldDisplay.horizonalAlignment = SwingConstants.LEFT;


        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.columnName = BcWords.getInstance().tableName;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 20;
        mmdField.fieldDisplay.horizonalAlignment = SwingConstants.LEFT;


        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);


        return tableColumnModel;
    }


    /**
     * Four columns whose labels are fixed Japanese literals rather than word-table entries: code
     * (Integer), query, remarks and registration date-time. The date-time column holds String
     * values.
     */
    public static BcTableColumnModel createCustomQueryTableColumnModel() throws Exception
    {
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();
        BcTableColumn tableColumn = null;
        MmdField mmdField = null;

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = "コード";
        mmdField.dataClass = Integer.class;
        mmdField.columnCount = 16;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = "クエリ";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 16;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = "備考";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 20;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = "登録日時";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 6;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        return tableColumnModel;
    }


    public static BcTableColumnModel createWordTableColumnModel() throws Exception
    {
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();
        BcTableColumn tableColumn = null;
        MmdField mmdField = null;

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        // Physical name, language and logical name headers are wrapped in an html/center pair so
        // Swing renders them centred; the note header is plain text.
        mmdField.fieldDisplay.displayName = "<html><center>"
                + BcWords.getInstance().physicalName
                + "</center></html>";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 32;
        tableColumn.setMmdField(mmdField);
        // The model index is set to the current column count before adding, so the four columns
        // get model indexes 0, 1, 2 and 3, matching their positions.
        tableColumn.setModelIndex(tableColumnModel.getColumnCount());
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = "<html><center>"
                + BcWords.getInstance().language
                + "</center></html>";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 4;
        // The language cell itself is centred, with columnCount 4.
        mmdField.fieldDisplay.horizonalAlignment = SwingConstants.CENTER;
        tableColumn.setMmdField(mmdField);
        tableColumn.setModelIndex(tableColumnModel.getColumnCount());
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = "<html><center>"
                + BcWords.getInstance().logicalName
                + "</center></html>";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 60;
        tableColumn.setMmdField(mmdField);
        tableColumn.setModelIndex(tableColumnModel.getColumnCount());
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().note;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 20;
        tableColumn.setMmdField(mmdField);
        tableColumn.setModelIndex(tableColumnModel.getColumnCount());
        tableColumnModel.addColumn(tableColumn);

        return tableColumnModel;
    }

    /**
     * Six String columns: timer name, start date-time, trigger, then value 1 to value 3.
     */
    public static BcTableColumnModel createTimerTableColumnModel() throws Exception
    {
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();
        BcTableColumn tableColumn = null;
        MmdField mmdField = null;

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = XdtsWords.getInstance().timerName;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 16;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        // The header joins two words with a space, for example start + " " + date-time.
        mmdField.fieldDisplay.displayName = BcWords.getInstance().start
                + " " + BcWords.getInstance().dateTime;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 17;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = ScfSchedulerWords.getInstance().trigger;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 8;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        // The three value columns differ only by the numeric suffix in the label.
        mmdField.fieldDisplay.displayName = BcWords.getInstance().value + " 1";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 10;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().value + " 2";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 10;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().value + " 3";
        mmdField.dataClass = String.class;
        mmdField.columnCount = 10;
        tableColumn.setMmdField(mmdField);
        tableColumnModel.addColumn(tableColumn);

        return tableColumnModel;
    }

    /**
     * Builds a generated column name from a number, for example 3 gives "column_3" and -1 gives
     * "column_-1".
     */
    public static String createColumnName(int columnNum) throws Exception
    {
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("column_");
        strBuf.append(columnNum);
        return strBuf.toString();
    }

    /**
     * Turns a label into an object name: the text first goes through toLatinBasic with argument 2,
     * then half-width and full-width spaces become underscores, so "order date" becomes
     * "order_date".
     */
    public static String toDbObjectName(String src) throws Exception
    {
        String tmpStr = null;
        tmpStr = BcStringUtil.toLatinBasic(src, 2);
        tmpStr = BcStringUtil.replace(tmpStr, BcStringUtil.SPACE_STR, BcStringUtil.UNDER_SCORE_STR).toString();


        // Full-width spaces are replaced after the half-width pass, so both kinds end up as
        // underscores.
        tmpStr = BcStringUtil.replace(tmpStr, BcUnicode.FULLWIDTH_SPACE.string, BcStringUtil.UNDER_SCORE_STR).toString();

        return tmpStr.toString();
    }


    /**
     * Three read-only columns: table name (String), number of rows and size (both Long).
     */
    public static BcTableColumnModel createSizeTableColumnModel() throws Exception
    {
        BcTableColumnModel tableColumnModel = new BcTableColumnModel();
        BcTableColumn tableColumn = null;
        MmdField mmdField = null;

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().tableName;
        mmdField.dataClass = String.class;
        mmdField.columnCount = 40;
        tableColumn.setMmdField(mmdField);
        tableColumn.isEditable = false;
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        // The row-count header goes through toHtml, unlike the plain table-name and size headers.
        mmdField.fieldDisplay.displayName = EtcHtmlUtil.toHtml(BcWords.getInstance().numberOfRows);
        mmdField.dataClass = Long.class;
        mmdField.columnCount = 12;
        tableColumn.setMmdField(mmdField);
        tableColumn.isEditable = false;
        tableColumnModel.addColumn(tableColumn);

        tableColumn = new BcTableColumn();
        mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().size;
        mmdField.dataClass = Long.class;
        mmdField.columnCount = 8;
        // Size is right-aligned and the row count is left at its default alignment.
        mmdField.fieldDisplay.horizonalAlignment = SwingConstants.RIGHT;
        tableColumn.setMmdField(mmdField);
        tableColumn.isEditable = false;
        tableColumnModel.addColumn(tableColumn);

        return tableColumnModel;
    }


    /**
     * Appends the logical word for a physical name, looked up with the physical name as key in the
     * default locale's language. For example "emp_no" with a stored word gives "emp_no" + " " +
     * word; with no word or an empty one it returns "emp_no" unchanged. physicalName must be
     * non-null because it is dereferenced.
     */
    public static String apendLogicalName(DtsWordManager wordManager, String physicalName)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(physicalName);

        String logicalName = wordManager.getWord(physicalName.toString(), Locale.getDefault().getLanguage());
        if (!BcStringUtil.isEmpty(logicalName))
        {
            sb.append(" ");
            sb.append(logicalName);
        }

        return sb.toString();
    }

    /**
     * One converter shared by every getLogicalName call.
     */
    static HtmlToPlain htmlToPlain = new HtmlToPlain();

    /**
     * Returns null when there is no word manager, without reading mmdxField.
     */
    public static String getLogicalName(String tableName, MmdxField mmdxField, DtsWordManager wordManager) throws Exception
    {
        if (wordManager == null)
        {
            return null;
        }

        String logicalName = null;
        // The field's own word code is tried first, and only when it is set.
        if (!BcStringUtil.isEmpty(mmdxField.wordCode))
        {
            logicalName = wordManager.getWord(mmdxField.wordCode, Locale.getDefault().getLanguage());
        }

        // If the word code is empty or finds nothing, the key falls back to a name built from the
        // table name and the field's column name.
        if (BcStringUtil.isEmpty(logicalName))
        {
            String tableColumnName = MmdUtil.createTableColumnName(tableName, mmdxField.columnName);
            logicalName = wordManager.getWord(tableColumnName, Locale.getDefault().getLanguage());
        }

        // Whichever lookup succeeded, the word is converted from HTML to plain text before it is
        // returned.
        logicalName = htmlToPlain.toPlain(logicalName).toString();

        return logicalName;
    }


    /**
     * controlContextとuserSettingからdefaltValueを取得する。
     * 1)もしinputValueListが空でないなら最後のinputValueをdefaultValueにする。
     * 2)inputValueListが空ならcontrolContext.defaultValueをdefaultValueとする。
     * 3)2)の時、userSettingに設定があればuserSettingの値をdefaultValueとする。
     */
    public static String getDefaultValue(XdtsControlContext controlContext, XdtsUserSetting userSetting) throws Exception
    {
        String defaultValue = null;

        // Values the user has already entered take precedence over both the context default and
        // the saved user setting.
        if (BcCollectionUtil.isEmpty(controlContext.inputValueList))
        {
            defaultValue = controlContext.defaultValue;
            if (!BcStringUtil.isEmpty(controlContext.name) && userSetting != null)
            {
                // A stored entry replaces the context default whenever its key exists, even if its
                // value is empty; without a control name the setting is not consulted.
                if (userSetting.map.containsKey(controlContext.name))
                {
                    defaultValue = userSetting.map.get(controlContext.name);
                }
            }

        }
        else
        {
            // With several entered values only the most recent one is used, for example ["a", "b"]
            // gives "b".
            defaultValue = BcCollectionUtil.getLast(controlContext.inputValueList);
        }

        BcLogUtil.debug("getDefaultValue:defaultValue=" + defaultValue);

        return defaultValue;
    }


    /**
     * Options come from the context's CSV options string when that parses to a non-empty list.
     * Those are trimmed but not de-duplicated, and empty items are kept.
     */
    public static List<String> createOptionList(XdtsControlContext controlContext) throws Exception
    {
        List<String> optionList = BcCsvUtil.parseCsvRow(controlContext.options, true);

        if (!BcCollectionUtil.isEmpty(optionList))
        {
            // The trimmed copy is returned, not the parsed list itself.
            return trim(optionList);
        }

        // With no CSV options, distinct non-empty trimmed input values are added in first-seen
        // order, so [" a", "b ", "a", ""] yields ["a", "b"].
        if (!BcCollectionUtil.isEmpty(controlContext.inputValueList))
        {
            for (String value : controlContext.inputValueList)
            {
                value = BcStringUtil.trim(value);
                if (BcStringUtil.isEmpty(value))
                {
                    continue;
                }

                if (!optionList.contains(value))
                {
                    optionList.add(value);
                }
            }

            // Without options or input values the parsed list is returned as it is.
            return optionList;
        }

        return optionList;
    }


    /**
     * Returns a new list of trimmed strings in the same order, leaving the source list unchanged;
     * empty results are kept, so the size always matches the input.
     */
    public static List<String> trim(List<String> strList) throws Exception
    {
        List<String> list = new ArrayList<String>();
        for (String str : strList)
        {
            str = BcStringUtil.trim(str);
            list.add(str);
        }

        return list;
    }

    public static BcResult validateSql(String sql, boolean pluralOk) throws Exception
    {
        // The checks below add errors to one BcResult, and a result with no errors means the SQL
        // passed.
        BcResult result = new BcResult();
        List<String> statementList = SqlUtil.toStatementList(sql);
        if (BcCollectionUtil.isEmpty(statementList))
        {
            // An empty or statement-free text gets only this error, because an empty list has size
            // 0 and cannot also fail the count check.
            result.addError(XdtsWords.getInstance().ステートメントが検出でません);
        }

        // When pluralOk is false, a text that splits into two or more statements is flagged; when
        // true, any count above zero passes.
        if (!pluralOk && BcCollectionUtil.getSize(statementList) > 1)
        {
            result.addError(XdtsWords.getInstance().ステートメントが複数です);
        }

        return result;
    }


    /**
     * Normalises a slash-separated path by trimming each segment and dropping empty ones. For
     * example " / a // b /" gives "a/b", and null, "" or "//" give null.
     */
    public static String reformPath(String src) throws Exception
    {
        if (BcStringUtil.isEmpty(src))
        {
            return null;
        }

        /* "/abc/def/guh/" → "abc/def/guh"に変え、ここから"/"で分割して
         * 空欄だけ取り除き、後に"/"でマージする。
         */
        String strWk = temp1(src);

        // The slash is passed through escapEncode before it is used as the split separator.
        String[] elemnts = BcStringUtil.split(strWk, BcRegexUtil.escapEncode(BcStringUtil.SLASH_STR));
        List<String> list = new ArrayList<String>();
        for (int j = 0; j < elemnts.length; j++)
        {
            String elemnt = elemnts[j];
            elemnt = BcStringUtil.trim(elemnt);
            // Segments that are empty after trimming come from doubled slashes or spaces between
            // slashes, and are skipped.
            if (!BcStringUtil.isEmpty(elemnt))
            {
                list.add(elemnt);
            }
        }

        strWk = BcStringUtil.marge(list, BcStringUtil.SLASH_STR).toString();

        // If every segment was empty the path collapses to nothing and null is returned instead of
        // an empty string.
        if (BcStringUtil.isEmpty(strWk))
        {
            return null;
        }

        return strWk;
    }


    /**
     * Drops the first character; the string must be non-empty or substring throws.
     */
    public static String deleteFirst(String str) throws Exception
    {
        return str.substring(1);
    }

    /**
     * Drops the last character; the string must be non-empty or substring throws.
     */
    public static String deleteLast(String str) throws Exception
    {
        return str.substring(0, str.length() - 1);
    }

    /**
     * Strips leading and trailing slashes together with the spaces around them. For example " /
     * /a/ " gives "a": trim to "/ /a/", drop "/" to " /a/", trim to "/a/", drop "/" to "a/", then
     * drop the trailing "/" to "a".
     */
    public static String temp1(String src) throws Exception
    {
        String strWk = BcStringUtil.trim(src);
        // Trimming after each removal lets a slash hidden behind spaces be found by the next
        // check. The loops call deleteFirst and deleteLast only on strings that start or end with
        // a slash, so those are never empty.
        while (strWk.startsWith(BcStringUtil.SLASH_STR))
        {
            strWk = deleteFirst(strWk);
            strWk = BcStringUtil.trim(strWk);
        }

        while (strWk.endsWith(BcStringUtil.SLASH_STR))
        {
            strWk = deleteLast(strWk);
            strWk = BcStringUtil.trim(strWk);
        }

        return strWk;

    }

    /**
     * Adds the key and value to the user setting when there is one; with a null setting the call
     * does nothing.
     */
    public static void addEntry(String key, String value, XdtsUserSetting userSetting) throws Exception
    {
        if (userSetting != null)
        {
            userSetting.addEntry(key, value);
        }
    }


    /**
     * Builds multi-line debug text from an extraction condition. It starts with the number of
     * select contexts; each context gets an indented line with its id and its control count, and
     * each control a further-indented line with its type and name.
     */
    public static String createInfo(XdtsExtractionCondition extractionCondition) throws Exception
    {
        StringBuilder sb = new StringBuilder();

        sb.append("selectContextList.size()=" + extractionCondition.selectContextList.size() + "\n");

        for (int i = 0; i < extractionCondition.selectContextList.size(); i++)
        {
            XdtsSelectContext selectContext = extractionCondition.selectContextList.get(i);

            sb.append("  selectContext.id=" + selectContext.id + "\n");
            sb.append("    controlContextList.size()=" + selectContext.controlContextList.size() + "\n");

            for (int j = 0; j < selectContext.controlContextList.size(); j++)
            {

                XdtsControlContext controlContext = selectContext.controlContextList.get(j);

                // Type and name share one line; only the name part ends with a newline.
                sb.append("    controlContext.contextType=" + controlContext.contextType);
                sb.append(" controlContext.name=" + controlContext.name + "\n");
            }

        }
        return sb.toString();
    }
}

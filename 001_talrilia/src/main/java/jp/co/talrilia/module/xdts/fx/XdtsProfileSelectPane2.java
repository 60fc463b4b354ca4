/*
 * Lists data source profiles in a table with an extra editable Boolean selection column, used to
 * choose the data sources for the site. Rows come from XdtsProfileStub's profile list. The
 * selection column is appended to a read-only column model and then moved to the front of the
 * view. setData reads a CSV list of ids from the site context's dataSourceId property and ticks
 * the matching rows; storeData writes the ticked rows' ids back the same way; validation requires
 * at least one ticked row. Row ids are read from model column 0 and flags from columnIndex.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.table.BcTableColumn;
import jp.co.talrilia.base.table.BcTableColumnModel;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcInputValidator;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.layout.FxBorderPane;
import jp.co.talrilia.fx.table.FxTableRowList;
import jp.co.talrilia.fx.table.FxTableUtil;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.web.server.WbsSiteContext;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.swing.SwgTableViewUtil;

class XdtsProfileSelectPane2 extends FxBorderPane
{
    /**
     * The model holds the profile list; every selection read and write goes through it by row and
     * column index.
     */
    XdtsProfileTableModel2 bcTableModel = new XdtsProfileTableModel2();
    
    /**
     * Replaced by a fresh instance in initComponent, and that second instance is the one laid out.
     */
    InnerTableView tableView = new InnerTableView();
    
    /**
     * The model index of the selection column; moving the column in the view does not change it.
     */
    int columnIndex;
    
    public XdtsProfileSelectPane2()
    throws Exception
    {
        initComponent();
    }
    
    protected void initComponent()
    throws Exception
    {
        // The profile list is loaded once at construction and is not refreshed afterwards.
        bcTableModel.profileList = XdtsProfileStub.getInstance().getProfileList();
        FxTableRowList tableRowList = new FxTableRowList(bcTableModel);
        
        BcTableColumnModel bcTableColumnModel = XdtsUtil.createDataSourceTableColumnModel(false);
        // Every data source column is made read-only, so only the selection column added next can
        // be edited.
        SwgTableViewUtil.setEditable(bcTableColumnModel, false);
        
        BcTableColumn bcTableColumn = new BcTableColumn();
        MmdField mmdField = new MmdField();
        mmdField.fieldDisplay.displayName = BcWords.getInstance().selection;
        mmdField.dataClass = Boolean.class;
        mmdField.columnCount = 8;
        bcTableColumn.setMmdField(mmdField);
        bcTableColumn.isEditable = true;
        bcTableColumnModel.addColumn(bcTableColumn);
        // The selection column is last in the model; for example, 5 existing columns give a count
        // of 6 and an index of 5.
        this.columnIndex = bcTableColumnModel.getColumnCount()-1;
        
        tableView = new InnerTableView();
        FxTableUtil.createColumn(bcTableColumnModel, tableView, null);
        tableView.setItems(tableRowList);
        tableView.setEditable(true);
        FxTableUtil.setSortable(tableView, false);
        
        // The last view column, the selection column, is moved to position 0. Only the display
        // order changes; model indexes stay the same.
        TableColumn fxTableColumn = (TableColumn)tableView.getColumns()
                .get(tableView.getColumns().size()-1);
        tableView.getColumns().remove(fxTableColumn);
        tableView.getColumns().add(0, fxTableColumn);
        
        tableView.setTableMenuButtonVisible(true);
        setCenter(tableView);
        
        FxUtil.defaultInitialize(this);
    }
    
    /**
     * Returns the ids of ticked rows in row order; a row counts only if its value equals
     * Boolean.TRUE, so null or FALSE is unticked.
     */
    protected List<Long> getDataSourceIdList()
    throws Exception
    {
        List<Long> dataSourceIdList = new ArrayList<Long>();
        for(int i=0; i<this.bcTableModel.getRowCount(); i++){
            Object isSelect = bcTableModel.getValueAt(i, this.columnIndex);
            if (Boolean.TRUE.equals(isSelect)){
                // Column 0 is read as the row's Long id.
                Long dataSourceId = (Long)bcTableModel.getValueAt(i, 0);
                dataSourceIdList.add(dataSourceId);
            }
        }
        
        return dataSourceIdList;
    }
    
    /**
     * Sets every row: ticked if its id is in the collection, otherwise cleared, so earlier ticks
     * are not kept; duplicate ids in the collection are harmless.
     */
    protected void setDataSourceIdList(Collection<Long> dataSourceIdCollection)
    throws Exception
    {
        for(int i=0; i<this.bcTableModel.getRowCount(); i++){
            Long rowDataSourceId = (Long)bcTableModel.getValueAt(i, 0);
            Boolean isSelect = Boolean.FALSE;
            for (Long collectionDataSourceId : dataSourceIdCollection){
                if (rowDataSourceId.equals(collectionDataSourceId)){
                    isSelect = Boolean.TRUE;
                    break;
                }
            }
            
            bcTableModel.setValueAt(isSelect, i, this.columnIndex);
        }
    }
    
    public void storeData(WbsSiteContext siteContext)
    throws Exception
    {
        // The ticked ids are joined by BcCsvUtil.toCsv under the same key setData reads.
        String dataSourceId = BcCsvUtil.toCsv(getDataSourceIdList());
        siteContext.propertyMap.put(XdtsConstants.Property.dataSourceId.name(), dataSourceId);
    }
    
    public void setData(WbsSiteContext siteContext)
    throws Exception
    {
        String dataSourceIdStr = siteContext.propertyMap
                .get(XdtsConstants.Property.dataSourceId.name());
        // Each element is then parsed with Long.parseLong, which throws NumberFormatException for
        // any element that is not a whole number.
        List<String> dataSourceIdStrList = BcCsvUtil.parseCsvRow(dataSourceIdStr, true);
        BcLogUtil.debug("dataSourceIdStrList="+dataSourceIdStrList);
        
        List<Long> dataSourceIdList = new ArrayList<Long>();
        for(int i=0; i<dataSourceIdStrList.size(); i++){
            long dataSourceId = Long.parseLong(dataSourceIdStrList.get(i));
            dataSourceIdList.add(dataSourceId);
        }
        
        setDataSourceIdList(dataSourceIdList);
    }
    
    public BcResult validation()
    throws Exception
    {
        BcResult result = new BcResult();
        BcInputValidator inputValidator = BcInputValidator.getInstance();
        
        String[] items = {SqlWords.getInstance().dataSource};
        // The number of ticked rows must be at least 1; with none ticked, one error naming the
        // data source item is added.
        inputValidator.select_$_or_more_$(items, this.getDataSourceIdList().size(), 1L
                , result.getErrorList());
        
        return result;
    }
    
    
    /**
     * Allows only one row to be highlighted at a time, independent of the tick boxes; both
     * overrides pass straight to the base class.
     */
    class InnerTableView<S> extends FxTableView<S>
    {
        public InnerTableView()
        throws Exception
        {
            TableView.TableViewSelectionModel selectionModel = this.getSelectionModel();
            selectionModel.setSelectionMode(SelectionMode.SINGLE);
        }
        
        @Override
        public void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList
                ,int prevRowId, int nextRowId) throws Exception
        {
            super.rowSelectionChanged(this, rowIdList, prevRowId, nextRowId);
        }
        
        @Override
        public void rowSelected(FxTableView tableView
                ,ObservableList<TablePosition> tablePositionList
                ,MouseEvent ev, boolean doubleClicked)
        throws Exception
        {
            super.rowSelected(tableView, tablePositionList, ev, doubleClicked);
        }
    }
    
}

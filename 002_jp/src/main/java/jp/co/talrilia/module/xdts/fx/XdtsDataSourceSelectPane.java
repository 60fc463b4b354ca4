/*
 * Shows the data source profiles in a read-only table with one extra editable Boolean column for
 * choosing among them. It converts that choice to and from a property map. storeData writes the
 * ids of checked rows as CSV under the dataSourceId property. setData parses that CSV and checks
 * the rows whose id appears in it, unchecking all others. validate reports an error unless at
 * least one row is checked; every direction reads the id from model column 0 and the check from
 * columnIndex.
 */
package jp.co.talrilia.module.xdts.fx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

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
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.sql.SqlWords;
import jp.co.talrilia.swing.SwgTableViewUtil;

/**
 * <PRE>
 * XdtsDataSourceSelectPane
 * </PRE>
 */
class XdtsDataSourceSelectPane extends FxBorderPane {

  XdtsProfileTableModel2 bcTableModel = new XdtsProfileTableModel2();

  InnerTableView tableView = new InnerTableView();
  int columnIndex;

  /**
   * <PRE>
   * コンストラクタ
   * </PRE>
   * 
   * @throws Exception
   */
  public XdtsDataSourceSelectPane() throws Exception {
    initComponent();
  }

  protected void initComponent() throws Exception {
    // The profile list is loaded once, when the pane is built.
    bcTableModel.profileList = XdtsProfileStub.getInstance().getProfileList();
    FxTableRowList tableRowList = new FxTableRowList(bcTableModel);

    BcTableColumnModel bsTableColumnModel = XdtsUtil.createDataSourceTableColumnModel(false);
    SwgTableViewUtil.setEditable(bsTableColumnModel, false);

    // 選択用列追加
    {
      // The selection column is appended last to the model, so columnIndex holds its model index,
      // the column count minus one; with five data source columns it would be 5.
      BcTableColumn bsTableColumn = new BcTableColumn();
      MmdField mmdField = new MmdField();
      mmdField.fieldDisplay.displayName = BcWords.getInstance().selection;
      mmdField.dataClass = Boolean.class;
      mmdField.columnCount = 8;
      bsTableColumn.setMmdField(mmdField);
      bsTableColumn.isEditable = true;
      bsTableColumnModel.addColumn(bsTableColumn);
      columnIndex = bsTableColumnModel.getColumnCount() - 1;
    }

    tableView = new InnerTableView();
    FxTableUtil.createColumn(bsTableColumnModel, tableView, null);
    tableView.setItems(tableRowList);
    tableView.setEditable(true);
    FxTableUtil.setSortable(tableView, false);

    // Moves the selection column from the end to the front of the view only; the model keeps it at
    // columnIndex, which is what the data methods use.
    TableColumn fxTableColumn = (TableColumn) tableView.getColumns().get(tableView.getColumns().size() - 1);
    tableView.getColumns().remove(fxTableColumn);
    tableView.getColumns().add(0, fxTableColumn);
    tableView.setTableMenuButtonVisible(true);
    setCenter(tableView);

    FxUtil.defaultInitialize(this);
  }

  /**
   * Collects, in row order, the column-0 id of each row whose selection cell equals Boolean.TRUE;
   * null and false cells are skipped.
   */
  protected List<Long> getDataSourceIdList() throws Exception {
    List<Long> dataSourceIdList = new ArrayList<Long>();
    for (int i = 0; i < bcTableModel.getRowCount(); i++) {
      Object isSelect = bcTableModel.getValueAt(i, columnIndex);
      if (Boolean.TRUE.equals(isSelect)) {
        Long dataSourceId = (Long) bcTableModel.getValueAt(i, 0);
        dataSourceIdList.add(dataSourceId);
      }
    }
    return dataSourceIdList;
  }

  /**
   * Sets every row's selection cell to TRUE if its id equals any id in the collection, otherwise
   * FALSE, so rows that are not listed are cleared; an empty collection clears them all.
   */
  protected void setDataSourceIdList(Collection<Long> dataSourceIdCollection) throws Exception {
    for (int i = 0; i < bcTableModel.getRowCount(); i++) {
      Long dataSourceId1 = (Long) bcTableModel.getValueAt(i, 0);
      Boolean isSelect = Boolean.FALSE;
      for (Long dataSourceId2 : dataSourceIdCollection) {
        if (dataSourceId1.equals(dataSourceId2)) {
          isSelect = Boolean.TRUE;
          break;
        }
      }
      bcTableModel.setValueAt(isSelect, i, columnIndex);
    }
  }

  public void storeData(Map<String, String> map) throws Exception {
    String dataSourceId = BcCsvUtil.toCsv(getDataSourceIdList());
    map.put(XdtsConstants.Property.dataSourceId.name(), dataSourceId);
  }

  public void setData(Map<String, String> map) throws Exception {
    String dataSourceIdStr = map.get(XdtsConstants.Property.dataSourceId.name());
    // Each CSV entry is parsed as an int and stored as a Long before being applied through
    // setDataSourceIdList.
    List<String> dataSourceIdStrList = BcCsvUtil.parseCsvRow(dataSourceIdStr, true);
    List<Long> dataSourceIdList = new ArrayList<Long>();
    for (int i = 0; i < dataSourceIdStrList.size(); i++) {
      long dataSourceId = Integer.parseInt(dataSourceIdStrList.get(i));
      dataSourceIdList.add(dataSourceId);
    }
    setDataSourceIdList(dataSourceIdList);
  }

  public BcResult validate() throws Exception {
    BcResult result = new BcResult();
    BcInputValidator inputValidator = BcInputValidator.getInstance();
    String[] items = { SqlWords.getInstance().dataSource };
    // Requires at least 1 checked row; any error is added to the result's error list, labelled
    // with the data source word.
    inputValidator.select_$_or_more_$(items, getDataSourceIdList().size(), 1, result.getErrorList());
    return result;
  }

  class InnerTableView<S> extends FxTableView<S> {

    public InnerTableView() throws Exception {
      TableView.TableViewSelectionModel selectionModel = getSelectionModel();
      // Only one row can be selected at a time; this does not limit how many rows can be checked
      // in the selection column.
      selectionModel.setSelectionMode(SelectionMode.SINGLE);
    }

    /**
     * Both overrides only delegate to FxTableView; rowSelectionChanged passes this view in place
     * of the view it was given.
     */
    @Override
    public void rowSelectionChanged(FxTableView tableView, ObservableList<Integer> rowIdList, int prevRowId, int nextRowId) throws Exception {
      super.rowSelectionChanged(this, rowIdList, prevRowId, nextRowId);
    }

    @Override
    public void rowSelected(FxTableView tableView, ObservableList<TablePosition> tablePositionList, MouseEvent ev, boolean doubleClicked) throws Exception {
      super.rowSelected(tableView, tablePositionList, ev, doubleClicked);
    }
  }
}

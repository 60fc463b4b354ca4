/*
 * Shows the stored data source profiles in a table, with buttons to add, edit, clone, delete and
 * connect to them, either in its own window or in a host menu pane. Loading goes through an inner
 * loadable table pane that fetches rows with a remote profile list request. Selecting a row stores
 * its id in dataSourceId and enables the row buttons, and every button handler reads that shared
 * id. Changes made through the profile wizard or a delete are reported back to the menu pane,
 * which is also told when the list closes.
 */
package jp.co.talrilia.module.xdts.fx;

import java.awt.image.BufferedImage;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.WindowEvent;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.fx.control.FxButton;
import jp.co.talrilia.fx.layout.FxDecoratePane;
import jp.co.talrilia.fx.layout.FxFlowPane;
import jp.co.talrilia.fx.layout.FxNodeUnit;
import jp.co.talrilia.fx.scene.FxScene;
import jp.co.talrilia.fx.stage.FxStage;
import jp.co.talrilia.fx.table.FxTableCell;
import jp.co.talrilia.fx.table.FxTableCellFactory;
import jp.co.talrilia.fx.table.FxTableColumn;
import jp.co.talrilia.fx.table.FxTableUtil;
import jp.co.talrilia.fx.table.FxTableView;
import jp.co.talrilia.fx.util.FxImageHelper;
import jp.co.talrilia.fx.util.FxOptionPane;
import jp.co.talrilia.fx.util.FxUtil;
import jp.co.talrilia.module.xdts.common.XdtsConstants;
import jp.co.talrilia.module.xdts.common.XdtsImageHelper;
import jp.co.talrilia.module.xdts.common.XdtsWords;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xdts.rmo.XdtsProfileRMO;
import jp.co.talrilia.module.xdts.stub.XdtsProfileStub;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.scf3.client.ScfSqlClientTask;
import jp.co.talrilia.scf4.fx.HfxLoadableTablePane;
import jp.co.talrilia.sql.SqlConstants;

/**
 * A decorated pane with the profile table in the center and the button bar at the bottom; Mode
 * decides whether a close button exists and which table columns stay visible.
 */
public class XdtsDatasourceListPane extends FxDecoratePane {

	public static enum Mode {
		defaullt,
		select,
	}

	/**
	 * Performs the load and owns the table view, whose selection drives the enabled state of the
	 * row buttons.
	 */
	InnerTablePane tablePane = new InnerTablePane();

	FxFlowPane controlPane = new FxFlowPane(22);
	FxButton addButton = new FxButton(BcWords.getInstance().add);
	FxButton editButton = new FxButton(BcWords.getInstance().edit);
	FxButton cloneButton = new FxButton(BcWords.getInstance().clone);
	FxButton deleteButton = new FxButton(BcWords.getInstance().delete);
	FxButton connectionButton = new FxButton(BcWords.getInstance().connect);
	FxButton closeButton = new FxButton(BcWords.getInstance().close);

	FxStage stage;
	Mode mode;
	/**
	 * Id of the selected row, read from the profile id column; it keeps its last value after
	 * deselection, but the buttons that use it are disabled then.
	 */
	long dataSourceId;
	XdtsMenuPane menuPane;

	public XdtsDatasourceListPane(Mode mode, XdtsMenuPane menuPane) throws Exception {
		this.mode = mode;
		this.menuPane = menuPane;
		initComponant();
	}

	/**
	 * Each button goes through the shared actionEventHandler, so actionPerformed tells them apart
	 * by event source.
	 */
	protected void initComponant() throws Exception {
		addButton.setOnAction(actionEventHandler);
		addButton.setGraphic(FxImageHelper.createImageView_icon("db_add_64x64.png"));
		FxNodeUnit nodeUnit = new FxNodeUnit(null, addButton);
		controlPane.addNodeUnit(nodeUnit);

		editButton.setOnAction(actionEventHandler);
		editButton.setGraphic(FxImageHelper.createImageView_icon("db_gear_64x64.png"));
		nodeUnit = new FxNodeUnit(null, editButton);
		controlPane.addNodeUnit(nodeUnit);

		cloneButton.setOnAction(actionEventHandler);
		cloneButton.setGraphic(FxImageHelper.createImageView_icon("db_copy_64x64.png"));
		nodeUnit = new FxNodeUnit(null, cloneButton);
		controlPane.addNodeUnit(nodeUnit);

		deleteButton.setOnAction(actionEventHandler);
		deleteButton.setGraphic(FxImageHelper.createImageView_icon("cancel_64x64.png"));
		nodeUnit = new FxNodeUnit(null, deleteButton);
		controlPane.addNodeUnit(nodeUnit);

		connectionButton.setOnAction(actionEventHandler);
		connectionButton.setGraphic(FxImageHelper.createImageView_icon("db_connection_64x64.png"));
		nodeUnit = new FxNodeUnit(null, connectionButton);
		controlPane.addNodeUnit(nodeUnit);

		// Only defaullt mode gets a close button, so in select mode the bar holds five buttons
		// instead of six.
		if (mode == Mode.defaullt) {
			closeButton.setOnAction(actionEventHandler);
			closeButton.setGraphic(FxImageHelper.createImageView_icon("cancel_64x64.png"));
			nodeUnit = new FxNodeUnit(null, closeButton);
			controlPane.addNodeUnit(nodeUnit);
		}

		controlPane.setPrefHeight(36);

		controlPane.unitSpace = 6;
		setBottom(controlPane);
		setCenter(tablePane);

		FxUtil.defaultInitialize(this);
	}

	/**
	 * Builds a request naming the profile RMO class and its profileList method, and leaves the
	 * fetch and table filling to the inner pane.
	 */
	public void doLoad() throws Exception {
		RmiRequest rmiReq = new RmiRequest();
		rmiReq.setClassName(XdtsProfileRMO.class.getName());
		rmiReq.setMethodName(XdtsProfileRMO.Method.profileList.getMethodName());
		tablePane.doLoad(rmiReq);
	}

	@Override
	public void actionPerformed(ActionEvent ev) throws Exception {
		super.actionPerformed(ev);

		// Each branch that can change the stored profiles calls menuPane.profileUpdated only when
		// the wizard or delete returns a non-null result, so a cancelled dialog triggers no
		// refresh.
		if (ev.getSource() == addButton) {
			XdtsProfile profile = new XdtsProfile();

			XdtsProfileWizard profileWizard = new XdtsProfileWizard();
			XdtsProfile result = profileWizard.show(profile, getScene().getWindow());

			if (result != null) {
				menuPane.profileUpdated();
			}
		} else if (ev.getSource() == editButton) {
			XdtsProfile profile = XdtsProfileStub.getInstance().getProfileById(dataSourceId);

			XdtsProfileWizard profileWizard = new XdtsProfileWizard();
			XdtsProfile result = profileWizard.show2(profile, getScene().getWindow());
			if (result != null) {
				menuPane.profileUpdated();
			}
		} else if (ev.getSource() == cloneButton) {
			// The profile is fetched again by id and then changed in place before the wizard
			// opens, so the stored row is not touched unless the wizard saves it.
			XdtsProfile profile = XdtsProfileStub.getInstance().getProfileById(dataSourceId);

			// -1 makes the copy a new entity
			profile.setEntityId(-1);
			// For example a profile named Main opens in the wizard as "Main - clone", with its
			// connection time cleared and its count reset to 0.
			profile.name += " - clone";
			profile.connectionTimestamp = null;
			profile.connectionCount = 0;

			XdtsProfileWizard profileWizard = new XdtsProfileWizard();
			XdtsProfile result = profileWizard.show2(profile, getScene().getWindow());
			if (result != null) {
				menuPane.profileUpdated();
			}

		} else if (ev.getSource() == deleteButton) {
			XdtsProfile profile = XdtsProfileStub.getInstance().getProfileById(dataSourceId);
			String msg = String.format(BcWords.getInstance().Do_you_want_to_delete_the_$, profile.name);
			// The delete request is sent only when the confirmation dialog returns 0; any other
			// answer leaves the profile in place.
			if (FxOptionPane.showConfirmDialog(this, msg, BcWords.getInstance().confirmation, 3) == 0) {
				XdtsProfile result = XdtsProfileStub.getInstance().deleteProfile(profile.getEntityId());

				if (result != null) {
					menuPane.profileUpdated();
				}
			}
		} else if (ev.getSource() == connectionButton) {
			XdtsProfilePane.show2(dataSourceId, null);
		} else if (ev.getSource() == closeButton) {
			close();
		}
	}

	/**
	 * Columns that stay visible in select mode: group, name and product id.
	 */
	String[] tableColumnNames = new String[] {
		XdtsConstants.xdts_profile.group_.tableColumnName(),
		XdtsConstants.xdts_profile.name_.tableColumnName(),
		XdtsConstants.xdts_profile.product_id.tableColumnName(),
	};

	/**
	 * Compares without regard to case against each name in tableColumnNames, so a column stored in
	 * another case still matches.
	 */
	public boolean isSelectColumn(String tableColumnName) throws Exception {
		for (int i = 0; i < tableColumnNames.length; ++i) {
			if (tableColumnNames[i].equalsIgnoreCase(tableColumnName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the pane runs in its own window, closing the stage fires the hidden handler set in
	 * show, which calls close again; the stage is then no longer showing, so the second call tells
	 * the menu pane the list was closed.
	 */
	public void close() throws Exception {
		if (stage.isShowing()) {
			stage.close();
		} else {
			menuPane.profileListClosed();
		}
	}

	/**
	 * A new stage is created on each call, and close relies on it, so show must run before close.
	 */
	protected void show() throws Exception {
		stage = new FxStage();

		FxScene scene = new FxScene(this);
		stage.setScene(scene);
		stage.setOnHidden(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent ev) {
				// The event is consumed and close is called so that hiding the window always
				// reaches menuPane.profileListClosed.
				ev.consume();
				try {
					close();
				} catch (Exception ex) {
					handleException(ex, XdtsDatasourceListPane.this);
				}
			}
		});

		stage.setResizable(true);
		stage.setTitle(XdtsWords.getInstance().dataSourceList);
		Image image = FxImageHelper.getImage("db_64x64.png");
		stage.getIcons().add(image);

		FxUtil.setWindowLocation(stage, 100, 100, 1200, 600);

		stage.show();
	}

	class InnerTablePane extends HfxLoadableTablePane {

		public InnerTablePane() throws Exception {
		}

		@Override
		protected void loadPreCommon() throws Exception {
			super.loadPreCommon();

			editButton.setDisable(true);
			cloneButton.setDisable(true);
			deleteButton.setDisable(true);
			connectionButton.setDisable(true);
		}

		@Override
		protected void tableColumnListCreated(
			List<FxTableColumn> tableColumnList)
		throws Exception {
			super.tableColumnListCreated(tableColumnList);

			for (FxTableColumn tableColumn : tableColumnList) {
				MmdField mmdField = tableColumn.mmdField;
				if (XdtsConstants.xdts_profile.product_id.tableColumnName().equalsIgnoreCase(mmdField.tableColumnName)) {
					tableColumn.setCellFactory(tableCellFactoryDb);
				}
			}
		}

		@Override
		protected TableView createTableView() throws Exception {
			FxTableView tableView = new InnerTableView2();
			tableView.setItems(FXCollections.observableArrayList());
			return tableView;
		}

		TableCellFactoryDb tableCellFactoryDb = new TableCellFactoryDb();

		/**
		 * If building a cell throws, the error is handled and null is returned as the cell.
		 */
		class TableCellFactoryDb extends FxTableCellFactory {
			@Override
			public FxTableCell call(FxTableColumn tableColumn) {
				FxTableCell tableCell = null;
				try {
					tableCell = new InnerTableCell(tableColumn);
				} catch (Exception ex) {
					handleException(ex);
				}
				return tableCell;
			}
		}
		class InnerTableCell extends FxTableCell {
			public InnerTableCell(FxTableColumn tableColumn) {
				super(tableColumn);
			}
			// Shows the database product icon next to the product name
			@Override
			protected void tempProc(Object cellValue, Node graphicNode, MmdField mmdField, boolean isEdit)
				throws Exception
			{
				try {
					if (graphicNode instanceof Label == false) {
						return;
					}
					String productName = (String)cellValue;
					SqlConstants.DatabaseProduct databaseProduct = SqlConstants.DatabaseProduct.getByShortName(productName);
					if (databaseProduct != null) {
						BufferedImage bufferedImage = XdtsImageHelper.getImage(databaseProduct.id);
						Image image = SwingFXUtils.toFXImage(bufferedImage, null);
						ImageView imageView = new ImageView(image);
						imageView.setPreserveRatio(true);
						// The icon is scaled to 18 pixels high with its ratio kept, and placed
						// left of the text.
						imageView.setFitHeight(18);
						Label label = (Label)graphicNode;
						label.setGraphic(imageView);
						label.setPrefWidth(100);
						label.setContentDisplay(ContentDisplay.LEFT);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			};
		}

		@Override
		public void loaded(ScfSqlClientTask sqlClientTask, boolean eod) throws Exception {
			FxPlatform.runLater(new Runnable() {
				@Override
				public void run() {
					try {
						addButton.requestFocus();
					}
					catch (Exception ex) {
					}
				}
			});
		}
	}

	class InnerTableView2 extends FxTableView {
		public InnerTableView2() throws Exception {
			TableViewSelectionModel selectionModel = getSelectionModel();
			// Single selection means rowSelected receives at most one position, which becomes
			// dataSourceId.
			selectionModel.setSelectionMode(SelectionMode.SINGLE);
		}

		@Override
		public void rowSelected(
			FxTableView tableView, ObservableList<TablePosition> tablePositionList,
			MouseEvent ev, boolean doubleClicked) throws Exception
		{
			TablePosition tablePosition = BcCollectionUtil.getFirst(tablePositionList);

			// All row buttons are disabled first, so a selection change with no position leaves
			// them off.
			editButton.setDisable(true);
			cloneButton.setDisable(true);
			deleteButton.setDisable(true);
			connectionButton.setDisable(true);

			if (tablePosition != null) {
				// The id cell must hold an Integer, which is widened to long here.
				dataSourceId = (Integer) FxTableUtil.getCellValue(this, tablePosition.getRow(), XdtsConstants.xdts_profile.id.tableColumnName());
				editButton.setDisable(false);
				cloneButton.setDisable(false);
				deleteButton.setDisable(false);
				connectionButton.setDisable(false);

				// A double click on a row opens its connection pane directly, the same as the
				// connect button.
				if (doubleClicked) {
					XdtsProfilePane.show2(dataSourceId, null);
				}
			}
		}

		@Override
		protected void columnChanged(ListChangeListener.Change change) throws Exception {
			super.columnChanged(change);

			if (mode == Mode.select) {
				for (Object obj : tablePane.getTableView().getColumns()) {
					FxTableColumn tableColumn = (FxTableColumn)obj;
					tableColumn.setVisible(isSelectColumn(tableColumn.mmdField.tableColumnName));
				}
			}
		}
	}
}

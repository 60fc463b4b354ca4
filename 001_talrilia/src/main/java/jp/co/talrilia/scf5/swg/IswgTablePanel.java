/*
 * Holds a table view in a scroll pane, with a TableControlPanel bar above it. Selection changes,
 * mouse clicks and button actions are routed to overridable hooks, and any exception from those
 * hooks goes to handleException. The static printButtonEnabled flag is read in each constructor,
 * so changing it affects only panels built afterwards.
 */
package jp.co.talrilia.scf5.swg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;

import jp.co.talrilia.base.util.BcISO;
import jp.co.talrilia.base.util.BcLocaleUtil;
import jp.co.talrilia.swing.SwgButton;
import jp.co.talrilia.swing.SwgTableView;
import jp.co.talrilia.swing.SwgUtil;

/**
 * テーブルと、その上のボタン並び(tableControlPanel)を持つ Swing のパネル。<br>
 * printButtonEnabled が true のとき(作成時に見る)印刷ボタンを置く。
 * 部品のアクションは actionListener を付けると actionPerformed2 に届く。
 */
public class IswgTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 印刷ボタンを置くなら true */
	public static boolean printButtonEnabled = true;

	/** ボタン並び */
	protected final TableControlPanel tableControlPanel = new TableControlPanel();

	/** 部品のアクションを actionPerformed2 に届ける */
	public final ActionListener actionListener = ev -> {
		try {
			actionPerformed2(ev);
		} catch (Exception ex) {
			handleException(ex);
		}
	};

	private final SwgTableView tableView;

	private SwgButton printButton;

	/**
	 * createTableView is called here, so an override runs before the subclass's own fields are
	 * initialized.
	 */
	public IswgTablePanel() throws Exception {
		super(new BorderLayout());
		tableView = createTableView();
		tableView.getSelectionModel().addListSelectionListener(ev -> {
			try {
				tableSelectionChanged(ev);
			} catch (Exception ex) {
				handleException(ex);
			}
		});
		tableView.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent ev) {
				try {
					tableMouseClicked(ev);
				} catch (Exception ex) {
					handleException(ex);
				}
			}
		});
		if (printButtonEnabled) {
			// The label is chosen from the JVM locale when the panel is built: Japanese gives
			// "印刷", and any other language gives "Print".
			printButton = new SwgButton(BcLocaleUtil.getIso639() == BcISO.ISO_639.Japanese ? "印刷" : "Print");
			printButton.addActionListener(actionListener);
			tableControlPanel.left.add(printButton);
		}
		add(tableControlPanel, BorderLayout.NORTH);
		add(new JScrollPane(tableView), BorderLayout.CENTER);
	}

	public SwgTableView getTableView() {
		return tableView;
	}

	/**
	 * テーブルを作る(コンストラクタから呼ばれる)。
	 */
	protected SwgTableView createTableView() throws Exception {
		return new SwgTableView();
	}

	/** テーブルの選択が変わった。標準では何もしない */
	protected void tableSelectionChanged(ListSelectionEvent ev) throws Exception {
	}

	/** テーブルをクリックした。標準では何もしない */
	protected void tableMouseClicked(MouseEvent ev) throws Exception {
	}

	/**
	 * 部品のアクション。印刷ボタンならテーブルを印刷する。
	 */
	protected void actionPerformed2(ActionEvent ev) throws Exception {
		// printButton is null when printing was disabled at construction, so actions then fall
		// through without doing anything.
		if (printButton != null && ev.getSource() == printButton) {
			tableView.print();
		}
	}

	protected void handleException(Throwable throwable) {
		SwgUtil.getExceptionHandler().handleException(throwable, this);
	}

	/**
	 * ボタン並び。左に標準のボタン、右(addControl3)に画面ごとのボタンを置く。
	 */
	public static class TableControlPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		/**
		 * left has package access, so panels in this package can add standard buttons to it, while
		 * others add to right only through addControl3.
		 */
		final JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT));
		private final JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		public TableControlPanel() {
			super(new BorderLayout());
			add(left, BorderLayout.WEST);
			add(right, BorderLayout.EAST);
		}

		/** 右のボタン並びに加える */
		public void addControl3(Component component) {
			right.add(component);
		}
	}
}

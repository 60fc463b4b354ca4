/*
 * The constructor first obtains the table panel, title and icon from subclass hooks, then stacks
 * the title, conditionPanel and search button above the table. When the button is clicked,
 * createRequest is called and its request is passed to the table panel's doLoad.
 */
package jp.co.talrilia.scf5.swg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.swing.SwgButton;
import jp.co.talrilia.swing.SwgUtil;

/**
 * 検索条件、検索ボタン、結果のテーブルを縦に並べた Swing の一覧画面の基底。<br>
 * 検索ボタンで createRequest の要求をテーブルパネルに読み込ませる。上端には getTitle と getIconImage を表示する。
 */
public abstract class IswgAbstractDataViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 画面の並べ方 */
	public enum DataViewStyle {
		/** 上に条件、下にテーブル */
		Default,
	}

	/** 条件を置く場所 */
	protected final JPanel conditionPanel = new JPanel(new BorderLayout());

	/** 結果のテーブル */
	protected final IswgLoadableTablePanel tablePanel;

	private final SwgButton searchButton = new SwgButton(BcWords.getInstance().search);

	/**
	 * The subclass hooks run inside this constructor, before the subclass's own field
	 * initializers, so their implementations must not depend on subclass instance fields.
	 */
	public IswgAbstractDataViewPanel(DataViewStyle dataViewStyle) throws Exception {
		super(new BorderLayout());
		tablePanel = createTablePanel();
		JLabel titleLabel = new JLabel(getTitle());
		Image iconImage = getIconImage();
		if (iconImage != null) {
			// The icon is scaled to 24 by 24 pixels whatever its source size.
			titleLabel.setIcon(new ImageIcon(iconImage.getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
		}
		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(searchButton);
		// Any exception from building the request or starting the load is passed to the shared
		// Swing exception handler, with this panel as the component.
		searchButton.addActionListener(ev -> {
			try {
				tablePanel.doLoad(createRequest());
			} catch (Exception ex) {
				SwgUtil.getExceptionHandler().handleException(ex, this);
			}
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(titleLabel, BorderLayout.NORTH);
		top.add(conditionPanel, BorderLayout.CENTER);
		top.add(searchPanel, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);
	}

	/** 画面の題名 */
	public abstract String getTitle() throws Exception;

	/** 検索の要求を作る */
	protected abstract RmiRequest createRequest() throws Exception;

	/** 結果のテーブルパネルを作る(コンストラクタから呼ばれる) */
	public abstract IswgLoadableTablePanel createTablePanel() throws Exception;

	/** 題名の横のアイコン。標準では無し */
	protected Image getIconImage() throws Exception {
		return null;
	}
}

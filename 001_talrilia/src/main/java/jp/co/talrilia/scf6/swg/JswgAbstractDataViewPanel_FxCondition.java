/*
 * Extends the Swing list screen with a JFXPanel inside conditionPanel, where a subclass-built
 * JavaFX node serves as the search condition. setConditionNode records the node at once and sets
 * the scene on the FX thread.
 */
package jp.co.talrilia.scf6.swg;

import java.awt.BorderLayout;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

import jp.co.talrilia.fx.FxPlatform;
import jp.co.talrilia.scf5.swg.IswgAbstractDataViewPanel;

/**
 * 検索条件を FX のノードで作る Swing の一覧画面。条件のノードは JFXPanel に載せる。
 */
public abstract class JswgAbstractDataViewPanel_FxCondition extends IswgAbstractDataViewPanel {

	private static final long serialVersionUID = 1L;

	/** 条件のノードを載せる部品 */
	private final JFXPanel fxPanel = new JFXPanel();

	/** 条件のノード */
	private Parent conditionNode;

	public JswgAbstractDataViewPanel_FxCondition(DataViewStyle dataViewStyle) throws Exception {
		super(dataViewStyle);
		// The parent constructor has already laid out conditionPanel, so the FX panel is added
		// into it here.
		conditionPanel.add(fxPanel, BorderLayout.CENTER);
	}

	/**
	 * 条件のノードを作る。
	 * @param tabIndex 条件の番号(-1 は指定なし)
	 * @param preConditionNode 値を引き継ぐ前の条件のノード(null なら既定の値)
	 */
	protected abstract Parent createConditionNode(int tabIndex, Node preConditionNode) throws Exception;

	/**
	 * 条件のノードを表示する。
	 */
	public void setConditionNode(Parent conditionNode) {
		this.conditionNode = conditionNode;
		// The scene is built later on the FX thread, but the field is set immediately, so
		// getConditionNode may return the new node before it is shown.
		FxPlatform.runLater(() -> fxPanel.setScene(new Scene(conditionNode)));
	}

	public Parent getConditionNode() {
		return conditionNode;
	}
}

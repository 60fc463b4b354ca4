package jp.co.talrilia.fx.layout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;

/**
 * FxFlowPane に並べる 1 単位: 左のノード（多くはラベル、null 可）と、その右に並ぶノード。<br>
 * 右のノードが無いときは左のノードだけをその大きさで置く。
 */
public class FxNodeUnit {

	/** 並べ方（FxFlowPane.Arrangement の value） */
	public int arrangement = FxFlowPane.Arrangement.FLOW.value;

	/** 左のノード */
	private final Node leftNode;

	/** 右に並ぶノード */
	final List<Node> rightNodeList = new ArrayList<>();

	/** 追加先のパネル（未追加なら null） */
	FxFlowPane flowPane;

	/**
	 * @param leftNode 左のノード（ラベルまたは単独の内容）
	 * @param rightNodes 右に並ぶノード
	 */
	public FxNodeUnit(Node leftNode, Node... rightNodes) {
		this.leftNode = leftNode;
		rightNodeList.addAll(Arrays.asList(rightNodes));
	}

	public Node getLeftNode() {
		return leftNode;
	}

	/**
	 * 右にノードを追加する。
	 */
	public void addRightNodes(Node... nodes) {
		rightNodeList.addAll(Arrays.asList(nodes));
		if (flowPane != null) {
			flowPane.getChildren().addAll(nodes);
		}
	}

	/** 単位に含まれるノード（null を除く） */
	List<Node> getNodes() {
		List<Node> list = new ArrayList<>();
		if (leftNode != null) {
			list.add(leftNode);
		}
		list.addAll(rightNodeList);
		return list;
	}
}

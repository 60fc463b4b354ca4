/*
 * Custom Pane that lays out FxNodeUnit groups in rows. arrange walks nodeUnitList and computes
 * each unit's position, starting a new row when the next unit would cross the right margin, unless
 * the previous unit is CONTINUE. layoutChildren places the nodes at those positions, and the
 * preferred-size methods reuse arrange. Units keep a back reference to this pane, so nodes added
 * to a unit later also join the pane's children.
 */
package jp.co.talrilia.fx.layout;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.text.Font;

/**
 * FxNodeUnit（ラベルと入力部品の組）を左から順に並べ、幅に収まらなければ次の行へ送るパネル。<br>
 * ラベルの列幅は文字数で指定し、同じパネルの入力部品の左端がそろう。
 */
public class FxFlowPane extends Pane {

	/** 単位の並べ方 */
	public enum Arrangement {
		/** 幅に収まらなければ次の行へ送る */
		FLOW(0),
		/** 次の単位を同じ行に続ける（送らない） */
		CONTINUE(1);

		public final int value;

		Arrangement(int value) {
			this.value = value;
		}
	}

	/** 並べる単位 */
	public final List<FxNodeUnit> nodeUnitList = new ArrayList<>();

	/** 上の余白 */
	public double topMargin = 4;
	/** 左の余白 */
	public double leftMargin = 4;
	/** 単位の中のノードの間隔 */
	public double leftRightSpace = 6;
	/** 同じ行の単位の間隔 */
	public double unitSpace = 16;
	/** 行の間隔 */
	public double rowSpace = 6;

	/** ラベル列の幅（ピクセル） */
	private final double labelWidth;

	/**
	 * @param labelColumnCount ラベル列の幅（文字数）
	 */
	public FxFlowPane(int labelColumnCount) {
		// Column width scales with the default font size; 6 columns at a 13-pixel font would give
		// 78 pixels.
		labelWidth = labelColumnCount * Font.getDefault().getSize();
	}

	/**
	 * 単位を末尾に追加する。
	 */
	public void addNodeUnit(FxNodeUnit nodeUnit) {
		nodeUnitList.add(nodeUnit);
		// The back reference lets FxNodeUnit.addRightNodes add new nodes to this pane's children.
		nodeUnit.flowPane = this;
		getChildren().addAll(nodeUnit.getNodes());
	}

	/**
	 * 単位を取り除く。
	 */
	public void removeNodeUnit(FxNodeUnit nodeUnit) {
		nodeUnitList.remove(nodeUnit);
		nodeUnit.flowPane = null;
		getChildren().removeAll(nodeUnit.getNodes());
	}

	/**
	 * すべての単位を取り除く。
	 */
	public void removeAll() {
		// Iterates over a copy because removeNodeUnit removes from nodeUnitList.
		for (FxNodeUnit nodeUnit : new ArrayList<>(nodeUnitList)) {
			removeNodeUnit(nodeUnit);
		}
	}

	/** 単位の左のノード（ラベル）の幅 */
	private double leftWidth(FxNodeUnit unit) {
		Node left = unit.getLeftNode();
		if (left == null) {
			return 0;
		}
		double w = left.prefWidth(-1);
		// A lone left node keeps its own width. A label with right nodes is widened to labelWidth
		// so inputs line up, and a longer label pushes them right.
		return unit.rightNodeList.isEmpty() ? w : Math.max(labelWidth, w);
	}

	/** 単位の幅と高さ */
	private double[] unitSize(FxNodeUnit unit) {
		double w = 0;
		double h = 0;
		for (Node node : unit.getNodes()) {
			// leftRightSpace goes only between nodes, never before the first.
			if (w > 0) {
				w += leftRightSpace;
			}
			w += node == unit.getLeftNode() ? leftWidth(unit) : node.prefWidth(-1);
			h = Math.max(h, node.prefHeight(-1));
		}
		return new double[] { w, h };
	}

	/**
	 * 指定幅で並べたときの各単位の位置を計算する（x, y, 行の高さ）。最後の要素は全体の幅と高さ。
	 */
	private List<double[]> arrange(double width) {
		List<double[]> list = new ArrayList<>();
		double x = leftMargin;
		double y = topMargin;
		double rowHeight = 0;
		double maxX = 0;
		boolean keepRow = false;
		List<double[]> row = new ArrayList<>();
		for (FxNodeUnit unit : nodeUnitList) {
			double[] size = unitSize(unit);
			boolean first = row.isEmpty();
			// Wraps only when the row already holds a unit, the previous unit is not CONTINUE and
			// a width is known. With width 300, margin 4, x 200 and a 90-wide unit, 200+16+90=306
			// > 296, so it wraps.
			if (!first && !keepRow && width > 0 && x + unitSpace + size[0] > width - leftMargin) {
				// 次の行へ
				for (double[] pos : row) {
					// Row height is known only once the row ends, so the finished row's positions
					// are patched afterwards for vertical centring.
					pos[2] = rowHeight;
				}
				row.clear();
				y += rowHeight + rowSpace;
				x = leftMargin;
				rowHeight = 0;
				first = true;
			}
			if (!first) {
				x += unitSpace;
			}
			double[] pos = { x, y, 0 };
			row.add(pos);
			list.add(pos);
			x += size[0];
			maxX = Math.max(maxX, x);
			rowHeight = Math.max(rowHeight, size[1]);
			// Set from the unit just placed, so CONTINUE keeps the next unit on this row.
			keepRow = unit.arrangement == Arrangement.CONTINUE.value;
		}
		for (double[] pos : row) {
			pos[2] = rowHeight;
		}
		// The trailing element holds total width and height including right and bottom margins;
		// callers read it at index nodeUnitList.size().
		list.add(new double[] { maxX + leftMargin, y + rowHeight + topMargin });
		return list;
	}

	@Override
	protected void layoutChildren() {
		List<double[]> posList = arrange(getWidth());
		for (int i = 0; i < nodeUnitList.size(); i++) {
			FxNodeUnit unit = nodeUnitList.get(i);
			double[] pos = posList.get(i);
			double x = pos[0];
			// 右端からはみ出す分だけ、右のノードのうちいちばん広いものを縮める（最小幅まで）
			double over = pos[0] + unitSize(unit)[0] - (getWidth() - leftMargin);
			Node widest = unit.rightNodeList.stream().max((a, b) -> Double.compare(a.prefWidth(-1), b.prefWidth(-1))).orElse(null);
			for (Node node : unit.getNodes()) {
				double w = node == unit.getLeftNode() ? leftWidth(unit) : node.prefWidth(-1);
				if (node == widest && over > 0) {
					// Shrinks by the overflow but not below minWidth, so the unit may still
					// overflow.
					w = Math.max(node.minWidth(-1), w - over);
				}
				// Height is asked for the final width, so controls whose height depends on width
				// size correctly.
				double h = node.prefHeight(w);
				// 行の中で上下中央にそろえる
				node.resizeRelocate(x, pos[1] + (pos[2] - h) / 2, w, h);
				x += w + leftRightSpace;
			}
		}
	}

	@Override
	protected double computePrefWidth(double height) {
		// arrange(-1) never wraps, so the preferred width is that of a single row.
		return arrange(-1).get(nodeUnitList.size())[0] + snappedLeftInset() + snappedRightInset();
	}

	@Override
	protected double computePrefHeight(double width) {
		// Before the first layout the width is 0, which like -1 disables wrapping in arrange.
		double w = width > 0 ? width : getWidth();
		return arrange(w).get(nodeUnitList.size())[1] + snappedTopInset() + snappedBottomInset();
	}
}

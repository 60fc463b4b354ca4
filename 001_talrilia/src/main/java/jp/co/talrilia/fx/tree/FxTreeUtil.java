package jp.co.talrilia.fx.tree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * ツリーの項目の検索。
 */
public class FxTreeUtil {

	private FxTreeUtil() {
	}

	/**
	 * 項目のうち、いずれかの値と comparator で等しい（compare(項目, 値) が 0）ものを順に返す。<br>
	 * 同じ comparator で項目を並べ替えられるよう、左には項目そのものを渡す。
	 *
	 * @param treeItemList 項目（FxTreeItem 以外は無視）
	 * @param valueList 探す値
	 * @param comparator 項目と探す値を比べる
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<FxTreeItem> findByValue(List treeItemList, List valueList, Comparator comparator) {
		List<FxTreeItem> list = new ArrayList<>();
		for (Object obj : treeItemList) {
			if (!(obj instanceof FxTreeItem)) {
				continue;
			}
			FxTreeItem treeItem = (FxTreeItem) obj;
			for (Object value : valueList) {
				if (comparator.compare(treeItem, value) == 0) {
					list.add(treeItem);
					break;
				}
			}
		}
		return list;
	}
}

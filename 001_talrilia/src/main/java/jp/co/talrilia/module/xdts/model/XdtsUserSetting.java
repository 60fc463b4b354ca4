/*
 * Records values by control name in a HashMap so they can refill the same controls later.
 */
package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 利用者が入力した値 (コントロール名ごと)。次に同じ条件を開いたときの初期値になる。
 */
public class XdtsUserSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	/** コントロール名から値 */
	public Map<String, String> map = new HashMap<String, String>();

	/** 値を記録する (同じ名前は置き換える) */
	public void addEntry(String key, String value) {
		// One value per key; a later value for the same control replaces the earlier one.
		map.put(key, value);
	}
}

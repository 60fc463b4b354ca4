/*
 * Keeps the ORDER BY keys in a list that is never null and stays in insertion order.
 */
package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ORDER BY の並びのキー。
 */
public class XdtsOrderBy implements Serializable {
	private static final long serialVersionUID = 1L;

	/** キー (書いた順) */
	public List<XdtsOrderByElement> orderByElementList = new ArrayList<XdtsOrderByElement>();
}

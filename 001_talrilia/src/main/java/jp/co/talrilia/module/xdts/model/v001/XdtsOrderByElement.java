package jp.co.talrilia.module.xdts.model.v001;

import java.io.Serializable;

/**
 * ORDER BY の1キー。
 */
public class XdtsOrderByElement implements Serializable {
	private static final long serialVersionUID = 1L;

	/** カラム名 (式) */
	public String name;
	/** 昇順なら true */
	public boolean isAscending = true;
}

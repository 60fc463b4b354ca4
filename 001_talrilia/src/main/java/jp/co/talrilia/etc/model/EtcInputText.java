/*
 * Serializable type for input items; it declares no fields of its own.
 */
package jp.co.talrilia.etc.model;

import java.io.Serializable;

/**
 * 入力項目(条件入力画面の項目マップの値).
 */
public class EtcInputText implements Serializable {
	private static final long serialVersionUID = 1L;
}

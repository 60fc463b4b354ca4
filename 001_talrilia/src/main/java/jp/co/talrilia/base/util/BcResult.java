/*
 * Collects error, info and warning messages plus one arbitrary result object. Callers add messages
 * while processing and test hasError, hasInfo or hasWarn afterward. The lists are final and start
 * empty, so the getters never return null.
 */
package jp.co.talrilia.base.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 処理結果。エラー・情報・警告のメッセージと、結果のオブジェクトを持つ。
 * RMI の応答で返すので Serializable。
 */
public class BcResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<String> errorList = new ArrayList<>();
	private final List<String> infoList = new ArrayList<>();
	private final List<String> warnList = new ArrayList<>();
	/** 結果のオブジェクト */
	private Object userObject;

	public void addError(String message) {
		this.errorList.add(message);
	}

	/**
	 * 例外をエラーとして加える。メッセージがなければ例外の文字列表現を使う。
	 */
	public void addError(Throwable th) {
		// For a null message, toString gives the class name, e.g.
		// "java.lang.NullPointerException", so an empty entry is never added.
		this.errorList.add(th.getMessage() != null ? th.getMessage() : th.toString());
	}

	/**
	 * 他の結果のメッセージをこの結果に加える（結果のオブジェクトは引き継がない）。
	 */
	public void addResult(BcResult result) {
		// The other result's messages are appended after this result's, keeping their order;
		// duplicates are not removed.
		this.errorList.addAll(result.errorList);
		this.infoList.addAll(result.infoList);
		this.warnList.addAll(result.warnList);
	}

	/** エラーメッセージのリスト（入力チェックがここへ直接加える） */
	public List<String> getErrorList() {
		// Returns the live list rather than a copy, so entries callers add here count toward
		// hasError.
		return this.errorList;
	}

	public List<String> getInfoList() {
		return this.infoList;
	}

	public List<String> getWarnList() {
		return this.warnList;
	}

	public boolean hasError() {
		return !this.errorList.isEmpty();
	}

	public boolean hasInfo() {
		return !this.infoList.isEmpty();
	}

	public boolean hasWarn() {
		return !this.warnList.isEmpty();
	}

	public Object getUserObject() {
		return this.userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}

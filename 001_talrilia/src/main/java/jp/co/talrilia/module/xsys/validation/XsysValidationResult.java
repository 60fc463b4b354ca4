/*
 * A BcResult under its own type name, adding no members of its own.
 */
package jp.co.talrilia.module.xsys.validation;

import jp.co.talrilia.base.util.BcResult;

/**
 * 画面の入力チェックの結果. 画面のトークン（WbxTokenContext）が持ち、エラーはフォームの下に出る.
 */
public class XsysValidationResult extends BcResult {

	private static final long serialVersionUID = 1L;
}

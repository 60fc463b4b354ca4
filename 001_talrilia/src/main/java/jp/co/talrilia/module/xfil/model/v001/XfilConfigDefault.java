/*
 * Concrete handler setting that adds no fields beyond the common ones.
 */
package jp.co.talrilia.module.xfil.model.v001;

/**
 * 既定のファイルハンドラ設定 (画像、その他のファイル)。共通項目のみ。
 */
public class XfilConfigDefault extends XfilAbstrractConfig {

	private static final long serialVersionUID = 1L;
}

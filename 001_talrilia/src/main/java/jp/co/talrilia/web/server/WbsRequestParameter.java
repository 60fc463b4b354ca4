package jp.co.talrilia.web.server;

import java.util.List;

import jp.co.talrilia.module.wbfw.common.WbsUploadContext;

/**
 * 1 つの要求のパラメータ（WbfwUtil.parseRequestParameter が作る）.
 */
public class WbsRequestParameter {

	/** パラメータ */
	public WbsUrlParameterMap map = new WbsUrlParameterMap();

	/** アップロードされたファイル（マルチパートの要求のみ。それ以外は null） */
	public List<WbsUploadContext> uploadContextList;

	/**
	 * パラメータの値を文字列で返す.
	 *
	 * @param key パラメータ名
	 * @return 値、無い場合 null
	 */
	public String getAsString(String key) {
		return map.getAsString(key);
	}
}

/*
 * Per-token request state: the token type, session, prefix and suffix, a counter, the validation
 * result, a note, and a map of named objects. close walks the map and closes each AutoCloseable
 * value, logging any failure instead of rethrowing it so the remaining values still get closed,
 * and then empties the map.
 */
package jp.co.talrilia.module.xweb.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;

public class WbxTokenContext implements Serializable, AutoCloseable {

	private static final long serialVersionUID = 2928897513222592664L;
	public WbxConstants.TokenType tokenType;
	public HttpSession httpSession;
	public String tokenPrefix;
	public String tokenSuffix;
	public long cnt;
	public XsysValidationResult validationResult;

	/** close時に、AutoCloseableの値を閉じてからクリアする */
	public Map<String, Object> map = new HashMap<>();
	public String note;

	/**
	 * Values that are not AutoCloseable are only logged, then dropped by clear.
	 */
	@Override
	public void close() throws Exception {
		BcLogUtil.debug("WbxTokenContext#closek:map.size=" + map.size());
		for (Map.Entry<String, Object> env : map.entrySet()) {
			BcLogUtil.debug("key=" + env.getKey() + " value=" + env.getValue());
			if (env.getValue() instanceof AutoCloseable) {
				AutoCloseable value = (AutoCloseable) env.getValue();
				try {
					value.close();
				} catch (Exception e) {
					BcLogUtil.error(e);
				}
			}
		}
		map.clear();
	}

}

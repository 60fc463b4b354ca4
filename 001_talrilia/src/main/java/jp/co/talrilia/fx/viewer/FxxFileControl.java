/*
 * Builds the viewer content node that displays one wrapped URI.
 */
package jp.co.talrilia.fx.viewer;

import jp.co.talrilia.module.xfil.model.XfilUriWrap;

public interface FxxFileControl {
	public FxxContentNode createNnode(XfilUriWrap uriWrap) throws Exception;

}

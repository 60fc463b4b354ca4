/*
 * Pairs a URI, as both a string and a URI object, with its entity; all three are null until set.
 */
package jp.co.talrilia.module.xfil.model;

import java.io.Serializable;
import java.net.URI;

public class XfilUriWrap implements Serializable {

	private static final long serialVersionUID = -4698167306699525804L;

	public String uriStr;
	public URI uri;
	public XfilUriEntity uriEntity;

	public XfilUriWrap() {
		clear();
	}

	public void clear() {
		uriStr = null;
		uri = null;
		uriEntity = null;
	}

}

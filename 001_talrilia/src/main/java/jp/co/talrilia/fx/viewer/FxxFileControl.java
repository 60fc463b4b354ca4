package jp.co.talrilia.fx.viewer;

public interface FxxFileControl {
	/**
	 * Builds the node that displays the file referenced by uriWrap.
	 */
	public FxxContentNode createNnode(XfilUriWrap uriWrap) throws Exception;

}

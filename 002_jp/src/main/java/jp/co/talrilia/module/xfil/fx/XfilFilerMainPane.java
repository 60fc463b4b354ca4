/*
 * Keeps the parent's content node unchanged, but first looks up the URI entity for the wrapped
 * path through XfilUriEntityStub and writes it to the debug log.
 */
package jp.co.talrilia.module.xfil.fx;

import javafx.scene.Node;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.model.XfilUriWrap;
import jp.co.talrilia.module.xfil.stub.XfilUriEntityStub;

/**
 * ファイラメインペイン
 *
 */
class XfilFilerMainPane extends FxxFilerMainPane {
	/**
	 * コンストラクタ
	 * @throws Exception
	 */
	public XfilFilerMainPane(FxxFilerEventController filerEventController) throws Exception {
		super(filerEventController);
	}

	@Override
	public Node createContentNode(XfilUriWrap uriWrap) throws Exception {
		Node contentNode = super.createContentNode(uriWrap);

		// The lookup only feeds the debug log below; the node from super is returned as is.
		XfilUriEntity uriEntity = (XfilUriEntity)XfilUriEntityStub.getInstance().getUriByPath(uriWrap.uriEntity);
		BcLogUtil.debug("uriEntity2="+uriEntity);

		return contentNode;
	}
}

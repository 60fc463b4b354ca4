/*
 * Serves the not-found page: pageNotFound builds a card with the text "404 Not Found." and a
 * centered home link with a home icon, wraps it in a card and a grid, places it in the base page
 * template and writes the result as the response. The nested Method enum lists this single action
 * and gives it a path through XwebUtil.createPath.
 */
package jp.co.talrilia.module.wbs1.wcb;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebUtil;

/**
 * 404 NotFound画面のアクション処理を行うWCB。
 */
public class Wbs1NotFoundWCB extends Wbs1AbstractWCB {
    /**
     * メソッド。
     */
    public enum Method implements WbxPath {
        /** 404表示 */
        pageNotFound(null);

        /** パス。 */
        private final String path;

        /**
         * コンストラクタ。
         *
         * @param path パス
         */
        private Method(String path) {
            // The path is computed once, when the enum constant is initialized, from the constant
            // itself and the path given in its declaration, which is null for pageNotFound.
            this.path = XwebUtil.createPath(this, path);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getMethodName() {
            return name();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getPath() {
            return path;
        }
    };

    /**
     * {@link Method#pageNotFound}の処理。
     *
     * @param wcbArg WCB引数
     * @throws Exception すべての例外
     */
    public void pageNotFound(WbsArgument wcbArg) throws Exception {
        StringBuilder sb = new StringBuilder();

        String supportingText = "404 Not Found.";
        sb.append(MdlCreator.getInstance().card_supporting_text(supportingText));

        StringBuilder controls = new StringBuilder();
        // The link target comes from the current request's context root rather than from a fixed
        // URL.
        String path = XwebUtil.getContextRootPath(wcbArg.getRequest());
        controls.append(MdlCreator.getInstance().navigationLink(
                path,
                false,
                "HOMEに移動",
                XwebIconManager.createTag(XwebIconManager.WebIcon.home)
                ));
        sb.append(getHtmlBuilder().div(
                controls.toString(),
                HtmlConstants.HtmlAlign.center,
                -1
                ));

        // Each wrapper call takes the markup built so far and its result replaces sb, so the grid
        // call receives the card's output.
        sb = MdlCreator.getInstance().div_card(sb, "500px");
        sb = MdlCreator.getInstance().grid_portfolio(sb);

        // HTMLタグを作成
        // getBaseHtml gives a String: the newer pages' form of the same method, which cannot also return
        // the StringBuilder that this line first took
        String html = getBaseHtml(wcbArg);
        html = replace(wcbArg, "404 Not Found.", null, html);
        // The card markup goes into the content placeholder only after replace has run on the base
        // HTML.
        html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);

        // 出力
        WbfwUtil.outputHtml(wcbArg, html.toString());
    }

}

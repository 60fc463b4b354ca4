/*
 * Renders the not-found page. The handler builds a card with the not-found message and a centred
 * link back to the context root, then wraps it in a full-width grid cell and a portfolio grid. It
 * fills that into the site's base HTML and writes the result to the response. The nested Method
 * enum exposes the handler as a WbxPath: it reports this class's name, the constant name as the
 * method name, and a path built by XwebUtil.
 */
package jp.co.talrilia.module.wbs1.wcb;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbfw.common.WbsWords;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.server.WbsArgument;

/**
 * <PRE>
 * 404 Not Found
 * </PRE>
 */
public class Z_Wbs1NotFoundWCB extends Wbs1AbstractWCB {

  /**
   * <PRE>
   * メソッド
   * </PRE>
   * 
   */
  public enum Method implements WbxPath {
    /**
     * getMethodName returns the constant name, so this constant carries the same name as the
     * handler method notFound below.
     */
    notFound(null),;

    private final String path;

    private Method(String path) {
      this.path = XwebUtil.createPath(this, path);
    }

    @Override
    public String getClassName() {
      return Z_Wbs1NotFoundWCB.class.getName();
    }

    @Override
    public String getMethodName() {
      return name();
    }

    @Override
    public String getPath() {
      return path;
    }
  }

  public void notFound(WbsArgument wcbArg) throws Exception {
    // content
    StringBuilder sb = new StringBuilder();
    // card-supporting-text
    String supportingText = WbsWords.getInstance()._404_Not_Found;
    sb.append(MdlCreator.getInstance().card_supporting_text(supportingText));
    // HOMEボタン
    StringBuilder controls = new StringBuilder();
    String path = XwebUtil.getContextRootPath(wcbArg.getRequest());
    String tooltip = WbsWords.getInstance().Move_to_HOME;
    controls.append(MdlCreator.getInstance().navigationLink(path, false, tooltip, XwebIconManager.createTag(XwebIconManager.WebIcon.home)));
    sb.append(getHtmlBuilder().div(controls.toString(), HtmlConstants.HtmlAlign.center, -1));
    // グリッド
    sb = MdlCreator.getInstance().grid_cell(12, sb);
    sb = MdlCreator.getInstance().grid_portfolio(sb, true);

    // 出力HTML
    String html = getBaseHtml(wcbArg);
    // The base HTML is first passed through replace with the message text, and only then is its
    // content placeholder filled with the grid.
    html = replace(wcbArg, supportingText, null, html);
    html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);

    // 出力
    WbfwUtil.outputHtml(wcbArg, html.toString());
  }
}

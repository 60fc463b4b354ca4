/*
 * Renders the search menu page, with one card per profile listing that profile's custom SQL and
 * extraction-condition entries as links to the data view search screen. searchMenu opens the main
 * data session and passes it to searchMenu_L2. searchMenu_L2 builds the markup through createMenu,
 * createMenu_L2, createItemMenu and indent, wraps it by terminal type and inserts it into the base
 * page. Each profile's tree comes from XdtsTressCreator, whose leaf items must carry an
 * XdtsWebParm.
 */
package jp.co.talrilia.module.xdts.wcb;

import jp.co.talrilia.module.xdts.server.XdtsWebParm;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.wbfw.common.WbfwConstants;
import jp.co.talrilia.web.server.WbsUrlParameterMap;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.xdts.dao.XdtsProfileDAO;
import jp.co.talrilia.module.xdts.model.XdtsProfile;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxParameterUtil;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.jquery.jstree.JsTreeItem;

public class XdtsSearchMenuWCB extends Wbs1AbstractWCB {

	/**
	 * Each constant's path is computed once in the constructor by XwebUtil.createPath from the
	 * constant itself and its path argument; searchMenu passes null.
	 */
	static public enum Method implements WbxPath {
		/** 検索メニュー */
		searchMenu(null);

		Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}

		private final String path;

		public String getMethodName() {
			return name();
		}
		@Override
		public String getPath() {
			return path;
		}
	}

	/*************************************************************
	 * 各画面の処理
	 *************************************************************/

	public void searchMenu(WbsArgument wcbArg) throws Exception {
		// try-with-resources closes the session once the page is written or rendering throws, so
		// searchMenu_L2 and everything it calls must be done with the session before returning.
		try (DtsSession dtsSessionMain = DtsSessionFactoryManegaer.getInstance().getSessionFactoryMain().createSession(this)) {
			searchMenu_L2(wcbArg, dtsSessionMain);
		}
	}

	public void searchMenu_L2(WbsArgument wcbArg, DtsSession dtsSessionMain) throws Exception {

		WbxTokenContext tokenContext = XwebUtil.checkTokenForSearch(wcbArg);
		wcbArg.getRequestParameter();

		// A missing validation result is replaced by an empty one, so the token context always
		// carries one from here on.
		if(tokenContext.validationResult == null){
			tokenContext.validationResult = new XsysValidationResult();
		}
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(createMenu(wcbArg, dtsSessionMain));

		WbfwConstants.TerminalType terminalType = XwebUtil.getTerminalType(wcbArg);
		// Phones and tablets get the menu as a full 12-column grid cell inside a portfolio grid.
		// Every other terminal type gets it below a 1rem spacer, inside a 50rem flex container.
		if(WbfwConstants.TerminalType.Smartphone == terminalType || WbfwConstants.TerminalType.Tablet == terminalType){
			sb = MdlCreator.getInstance().grid_cell(12, sb);
			sb = MdlCreator.getInstance().grid_portfolio(sb);
		}else{
			StringBuilder sb2 = new StringBuilder();
			sb2.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));
			
			HtmlGlobalAttribute option = new HtmlGlobalAttribute();
			String width = "50rem";
			option.style = ExtwCssUtil.flexFlow(width, false);
			
			sb2.append(getHtmlBuilder().div_start(option, true));
			sb2.append(sb);
			sb2.append(getHtmlBuilder().div_end());
			// sb now points at the wrapper, so the content placeholder below receives the wrapped
			// markup rather than the bare menu.
			sb = sb2;
		}
		
		// getBaseHtml gives a String: the newer pages' form of the same method, which cannot also return
		// the StringBuilder that this line first took
		String html = getBaseHtml(wcbArg);

		String title = BcWords.getInstance().search;
		String relativePathToBase = null;
		html = replace(wcbArg, title, relativePathToBase, html);

		// The menu markup goes into the template's content placeholder of the HTML returned by
		// replace.
		html = BcStringUtil.replace(html, WbxConstants.PlaceHolder.content.value, sb);

		WbfwUtil.outputHtml(wcbArg, html.toString());
	}

	/**
	 * メニュー作成
	 * 
	 * @param wcbArg
	 * @param dtsSessionMain
	 * @return
	 * @throws Exception
	 */
	protected String createMenu(WbsArgument wcbArg, DtsSession dtsSessionMain) throws Exception {

		// Profiles come from the DAO in group mode. Each non-empty card is followed by a 1rem
		// spacer, while a profile whose card is empty adds nothing, not even a spacer; no profiles
		// give an empty string.
		StringBuilder sb = new StringBuilder();

		List<XdtsProfile> profileList = XdtsProfileDAO.getInstance().getList(dtsSessionMain, XdtsProfileDAO.Mode.group, null, null);
		for (int i = 0; i < profileList.size(); i++) {
			XdtsProfile profile = profileList.get(i);

			String menuHtml = createMenu_L2(wcbArg, dtsSessionMain, profile);
			if(!BcStringUtil.isEmpty(menuHtml)){
				sb.append(menuHtml);
				sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_1rem.className));
			}
		}

		return sb.toString();
	}

	protected String createMenu_L2(WbsArgument wcbArg, DtsSession dtsSessionMain, XdtsProfile profile) throws Exception {

		XdtsTressCreator tressCreator = new XdtsTressCreator();
		// The root's text is the profile name and its children are the SQL and
		// extraction-condition folders; the second session is passed as null, which createTree
		// never reads.
		JsTreeItem rootTreeItem = tressCreator.createTree(dtsSessionMain, null, profile);
		
		StringBuilder sb = new StringBuilder();
		// A profile with neither custom SQL nor extraction conditions has no folders, so an empty
		// string comes back and createMenu skips it.
		if(BcCollectionUtil.isEmpty(rootTreeItem.children)){
			return sb.toString();
		}

		HtmlGlobalAttribute option = new HtmlGlobalAttribute();
		option.style = "width: 32rem";
		// Two divs open here, the 32rem outer one and the rounded, shadowed, padded box; the two
		// div_end calls after the loops close them.
		sb.append(getHtmlBuilder().div_start(option, true));

		sb.append(getHtmlBuilder().div_start(new String[]{ExtwCssUtil.ExtwClass.extw_box_radius_8px.className,
				ExtwCssUtil.ExtwClass.extw_box_shadow_6px.className, ExtwCssUtil.ExtwClass.extw_padding_04rem.className}));

		sb.append(ExtwCssUtil.extw_box_title(getHtmlBuilder(), rootTreeItem.text, XwebIconManager.createTag(XwebIconManager.WebIcon.database)));

		sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
		
		// Folder rows are indented by one spacer, group rows by two and item links by three, each
		// level following its children list's order.
		for(JsTreeItem typeTreeItem:rootTreeItem.children){
			
			sb.append(getHtmlBuilder().div_start(new String[]{ExtwCssUtil.ExtwClass.extw_row.className}));
			sb.append(indent(1));
			
			sb.append(getHtmlBuilder().p(typeTreeItem.text, true));
			sb.append(getHtmlBuilder().div_end());
			
			for(JsTreeItem groupTreeItem:typeTreeItem.children){
				
				sb.append(getHtmlBuilder().div_start(new String[]{ExtwCssUtil.ExtwClass.extw_row.className}));
				sb.append(indent(2));
				
				sb.append(getHtmlBuilder().p(groupTreeItem.text, true));
				
				option = new HtmlGlobalAttribute();
				option.style = "margin: 0rem 1rem 0.5rem 1rem;";
				sb.append(getHtmlBuilder().div_end());
				
				for(JsTreeItem treeItem:groupTreeItem.children){
					// Leaf user objects are cast to XdtsWebParm, so any other type here throws
					// ClassCastException.
					XdtsWebParm xdtsWebParm = (XdtsWebParm) treeItem.userObject;
					sb.append(createItemMenu(wcbArg, xdtsWebParm, treeItem, 3));
				}
			}
		}
		sb.append(getHtmlBuilder().div_end());
		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	protected String createItemMenu(WbsArgument wcbArg, XdtsWebParm xdtsWebParm, JsTreeItem treeItem, int indentSize) throws Exception {

		StringBuilder sb = new StringBuilder();

		// The query carries what createParamMap derives from the parameter, plus the whole object
		// stored under its fully qualified class name as key.
		WbsUrlParameterMap paramMap = WbxParameterUtil.getInstance().createParamMap(xdtsWebParm);
		paramMap.put(xdtsWebParm.getClass().getName(), xdtsWebParm);

		// The link target is the path from the current request to the SQL data view form of
		// XdtsSearchWCB, relative to that request, with the query string appended.
		String href = new StringBuilder(String.valueOf(XwebUtil.toRelativePath(wcbArg.getRequest(), XdtsSearchWCB.Method.dataViewFormSql))).append(WbfwUtil.createUrlQuery(paramMap)).toString();

		// 一覧画面リンクを作成
		sb.append(getHtmlBuilder().div_start(new String[]{ExtwCssUtil.ExtwClass.extw_row.className}));
		String style = null;
		String link = XwebHtmlBuilder.getInstance().link_underLine(href, treeItem.text, XwebIconManager.createTag(XwebIconManager.WebIcon.search), style);
		sb.append(indent(indentSize));
		sb.append(link);
		sb.append(getHtmlBuilder().div_end());
		
		// An item with a note gets a second row in 0.8rem text followed by a 0.5rem spacer. That
		// row is indented two spacers deeper than the link, so five for the menu's items at depth
		// three.
		if(!BcStringUtil.isEmpty(treeItem.note)){
			sb.append(getHtmlBuilder().div_start(new String[]{ExtwCssUtil.ExtwClass.extw_row.className}));
			sb.append(indent(indentSize + 2));
			HtmlGlobalAttribute option = new HtmlGlobalAttribute();
			option.style = "font-size: 0.8rem;";
			sb.append(getHtmlBuilder().p(option, treeItem.note, true, true));
			sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_height_05rem.className));
			sb.append(getHtmlBuilder().div_end());
		}

		return sb.toString();
	}

	/**
	 * Returns size empty divs each 0.5rem wide, so indent(3) yields three spacer divs side by
	 * side; zero or a negative size yields an empty string.
	 */
	protected String indent(int size) throws Exception {
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size; i++) {
			sb.append(getHtmlBuilder().div(ExtwCssUtil.ExtwClass.extw_width_05rem.className));
		}
		return sb.toString();
	}
}

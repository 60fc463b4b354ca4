/*
 * Renders a searchable, paged web listing of indexed files and serves the files, thumbnails, HLS
 * playlists and segments, and segment-progress JSON behind it. A page request goes through form,
 * which opens a filer session, restores or seeds the search token, builds the condition form and
 * the result cells, appends disk usage for each root, writes the HTML, and only then queues videos
 * still lacking a playlist for segment creation. The token map is the shared state: it holds the
 * URL parameters, the search condition, the filtered entity list reused across paging, and the
 * list of unsegmented videos. Video cells without a playlist render a standby placeholder that the
 * page script refreshes by polling getProgress with the entity id.
 */
package jp.co.talrilia.module.xfil.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.awt.AwtUtil;
import jp.co.talrilia.awt.AwtUtil.ScreenResolution;
import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.core.BcTimeUtil.TimeStructure;
import jp.co.talrilia.base.util.BcCloneUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcPair;
import jp.co.talrilia.base.util.BcSIUnitUtil;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.css.common.CssConstants.CssAlign;
import jp.co.talrilia.css.common.CssConstants.ObjectFit;
import jp.co.talrilia.css.common.CssConstants.justifyContent;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.etc.util.EtcPagination;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlConstants.FrameTarget;
import jp.co.talrilia.html.common.HtmlDataAttribute;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlImageAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;
import jp.co.talrilia.html.component.WhcBuilder;
import jp.co.talrilia.html.component.WhcComponent;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.lib.html.mdc.MdcConstants.MdcClass;
import jp.co.talrilia.lib.html.mdc.MdcLabelAndInputBuilder;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.mmdx.MmdxValueMapper;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.model.WbsTempCondition;
import jp.co.talrilia.module.wbs1.model.WbsUrlParam;
import jp.co.talrilia.module.wbs1.server.Wbs1ServerUtil;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1ErrorWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentListWCB;
import jp.co.talrilia.module.xdts.common.XdtsConstants.ControlType;
import jp.co.talrilia.module.xdts.common.XdtsSqlParserUtil;
import jp.co.talrilia.module.xdts.model.v001.XdtsControlContext;
import jp.co.talrilia.module.xdts.web.XdsDataViewUtil;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilConstants.DisplayOrder;
import jp.co.talrilia.module.xfil.common.XfilConstants.FileCategory;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilIndexGroup;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.module.xsys.common.XsysConstants.Function;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil.CssVariable;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil.ExtwClass;
import jp.co.talrilia.module.xweb.common.HtmlUtil2;
import jp.co.talrilia.module.xweb.common.WbsProgress;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxConstants.PlaceHolder;
import jp.co.talrilia.module.xweb.common.WbxConstants.ProgressStatus;
import jp.co.talrilia.module.xweb.common.WbxConstants.SessionAttributeKey;
import jp.co.talrilia.module.xweb.common.WbxConstants.TokenType;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebHtmlBuilder;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebIconManager.WebIcon;
import jp.co.talrilia.module.xweb.common.XwebPaginationBuilder;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.hls.HlsjsUtil;
import jp.co.talrilia.web.hls.WjsElementReplaceUtil;
import jp.co.talrilia.web.javascript.WbfJavaScript;
import jp.co.talrilia.web.javascript.WbfJslUtil;
import jp.co.talrilia.web.lightbox.LightboxUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;

public class XfilFileListWCB extends Wbs1AbstractWCB {

	/**
	 * Binds each handler to a URL path built by XwebUtil.createPath; every constant's name is the
	 * name of a public handler method in this class, and getMethodName and getClassName report
	 * that pair.
	 */
	public enum Method implements WbxPath {
		form("file")
		, poster(null)
		, hls("hls")
		, getProgress("file-progress")
		, resource(null);
		private final String path;
		private Method(String path) {
			this.path = XwebUtil.createPath(this, path);
		}
		@Override
		public String getClassName() {
			return XfilFileListWCB.class.getName();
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

	/**
	 * Request parameter name for an entity id, shared by resource links, the progress URL,
	 * resource_L2 and getProgress, so renaming it must change all of them together.
	 */
	final String key_entityId = "entityId";
	/**
	 * Thumbnail height in default cells, applied by thumbnail to every image it renders.
	 */
	String imageHeightDefault = "6.0rem";
	/**
	 * Image cells fix their preview area to the 240p height in pixels, so every image card has the
	 * same visible height.
	 */
	String imageHeightImageView = AwtUtil.ScreenResolution._240p.height + "px";
	/**
	 * Token-map key under which createDetailList leaves the current page's unsegmented videos;
	 * form_L2 removes the entry after output and hands it to segment creation.
	 */
	String key_tsEentityList = "tsEentityList";
	/**
	 * Thumbnail count above which a default cell switches to the layout with the summary above a
	 * wrapped row of thumbnails: 5 thumbnails selects it, 4 does not.
	 */
	int thumbnailHorizontalMax = 4;

	/**
	 * Text placed between category links; codeAll and codeOther are category codes. Other's
	 * extension list is used as an exclusion list.
	 */
	String sep = "|";
	String codeAll = "All";
	String codeOther = "Other";

	@Override
	protected String createHeadStyle(WbsArgument wcbArg) throws Exception {
		StringBuilder sb = new StringBuilder();
		BcStringUtil.append(sb, super.createHeadStyle(wcbArg));

		sb.append("\n\n");
		sb.append(".mdl-layout__content {\n");
		sb.append("position: relative;\n");
		sb.append("background-size:cover;\n");
		sb.append("background-image: url(images/main_bg.jpg);\n");
		sb.append("}");

		return sb.toString();
	}

	public void form(WbsArgument wcbArg) throws Exception {
		// The try-with-resources closes the filer session after form_L2 returns or throws; the
		// exception still reaches the caller.
		try (DtsSession dtsSessionFiler = Wbs1ServerUtil.getInstance().createSessionFiler(this)) {
			form_L2(wcbArg, dtsSessionFiler);
		} catch (Exception e) {
			throw e;
		}
	}

	protected void form_L2(WbsArgument wcbArg, DtsSession dtsSessionFiler) throws Exception {

		// The search token carries state between requests; a null validationResult marks a token
		// not yet seeded, and setting it here makes later requests with the same token take the
		// reuse branch.
		WbxTokenContext tokenContext = XwebUtil.getToken(wcbArg, TokenType.search);
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();

		//検索（絞り込み）条件
		WbsUrlParam urlParam = null;
		WbsTempCondition tempCondition = null;
		if (tokenContext.validationResult == null) {
			tokenContext.validationResult = new XsysValidationResult();

			// リクエストパラメータをトークンのMapに格納
			urlParam = new WbsUrlParam();
			// URL parameters are read from the request only while the token is being seeded; later
			// requests reuse the stored copy, so they keep the first request's values.
			MmdxValueMapper.getInstance().setFieldValue(requestParameter.map, urlParam);
			XwebUtil.putToMap(tokenContext.map, urlParam);

			// テンポラリ変数をトークンのMapに格納
			tempCondition = new WbsTempCondition();
			// A fresh condition is stored in the token map so later requests with this token get
			// the same object back and can compare against it.
			XwebUtil.putToMap(tokenContext.map, tempCondition);

		} else {
			// 設定済みの場合は、そのまま取得
			urlParam = (WbsUrlParam) XwebUtil.getMapValue(tokenContext.map, WbsUrlParam.class);
			// Reuse branch: the objects saved when the token was seeded, carrying whatever
			// conditions earlier requests wrote into them.
			tempCondition = (WbsTempCondition) XwebUtil.getMapValue(tokenContext.map, WbsTempCondition.class);
		}

		// 変更前の条件を保持
		WbsTempCondition tempConditioPre = BcCloneUtil.createClone(tempCondition);
		// Overlays the request's parameter values onto the stored condition, so the change
		// persists in the token for the next request.
		MmdxValueMapper.getInstance().setFieldValue(requestParameter.map, tempCondition, "gc", false);

		StringBuilder sb = new StringBuilder();

		// 12 spans the full grid width; the second cell below then gets 12 - 12 = 0 columns.
		int contentColumn = 12;
		sb.append(MdlCreator.getInstance().div_grid_cell_start(contentColumn));

		//Form
		CssBuiler cssBuiler = new CssBuiler();
		// The form runs before the detail list because it writes default order, page size and row
		// limit into tempCondition, which createDetailList then reads.
		sb.append(createConditionForm(wcbArg, tokenContext, tempCondition, cssBuiler));

		//space
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

		//Detail
		sb.append(createDetailList(wcbArg, tokenContext, dtsSessionFiler, urlParam, tempCondition, tempConditioPre));

		//space
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_1rem.className));

		//Disk使用量
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// One centered block lists every root directory of the filer with its total, free and used
		// share.
		globalAttribute.style = cssBuiler.clear().text_align(CssAlign.center).build();
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));
		List<File> fileList = XfilServerUtil.getInstance().getRootFileList(dtsSessionFiler);
		for (int i = 0; i < fileList.size(); i++) {
			File file = fileList.get(i);
			// Usable space stands in for free space, so usage counts everything not usable by this
			// process.
			long total = file.getTotalSpace();
			long free = file.getUsableSpace();
			double usage = total - free;

			String totalStr = BcSIUnitUtil.toByteString(total);
			String freeStr = BcSIUnitUtil.toByteString(free);
			// Worked example: total 500 GB and usable 125 GB give usage 375 GB and a rate of 375 /
			// 500 × 100 = 75.0, shown as "75.0%".
			double usageRate = usage / total * 100d;

			String diskIfo = file.getPath();
			diskIfo += "   total:" + totalStr;
			diskIfo += "   free:" + freeStr;
			diskIfo += "   usage:" + String.format("%.1f%%", usageRate);

			// Each root's text is encoded and appended without a line break, so several roots
			// follow one another in the same block.
			sb.append(HtmlUtil.encodeNotLineFeed(diskIfo));
		}
		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());

		sb.append(MdlCreator.getInstance().div_grid_cell_start(12-contentColumn));
		XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1RecruitmentListWCB.Method.form);
		sb.append(getHtmlBuilder().div_end());

		// Wraps both grid cells in the portfolio grid container before the HTML is merged into the
		// page template.
		sb = MdlCreator.getInstance().grid_portfolio(sb, false);

		// Lightbox head elements serve the image cells; the body scripts load hls.js, its setup
		// script, the element-replace scripts and the Lightbox scripts.
		List<String> headElementList = new ArrayList<String>();
		headElementList.addAll(LightboxUtil.getInstance().getHeadElementList());

		List<String> bodyScriptList = new ArrayList<String>();
		bodyScriptList.addAll(HlsjsUtil.getInstance().getBodyScriptSrcList());
		bodyScriptList.add(HlsjsUtil.getInstance().getScript());
		bodyScriptList.add(WjsElementReplaceUtil.getInstance().getScript1());
		bodyScriptList.addAll(LightboxUtil.getInstance().getBodyScriptSrcList());
		{
			// The progress URL carries the entityId key with no value of its own and is handed to
			// the second element-replace script, which polls getProgress for standby video
			// placeholders.
			String param1 = WbfwUtil.createParameter(key_entityId + "=", null);
			String progressUrl = XwebUtil.toRelativePath(wcbArg.getRequest(), XfilFileListWCB.Method.getProgress);
			progressUrl += WbfwUtil.createUrlQuery(param1);
			bodyScriptList.add(WjsElementReplaceUtil.getInstance().getScript2(progressUrl));
		}

		//Genarate HTML
		String html = getBaseHtml(wcbArg);
		// Fills the template's head and body script placeholders first, then the content
		// placeholder with the built page body.
		html = replace(wcbArg, null, null, html, headElementList, bodyScriptList);
		html = BcStringUtil.replace(html, PlaceHolder.content.value, sb);

		// Output happens before the segment registration below, so the page is written whatever
		// that registration does.
		WbfwUtil.outputHtml(wcbArg, html.toString());

		//セグメント未作成の動画を作成対象に登録
		List<XfilUriEntity> tsEentityList = (List<XfilUriEntity>) tokenContext.map.remove(key_tsEentityList);
		// Removing the list from the token map keeps it from being carried to later requests;
		// createDetailList puts a fresh list on every render.
		XfilServerUtil.getInstance().addSegmentTarget(tsEentityList);
	}

	protected String createConditionForm(WbsArgument wcbArg, WbxTokenContext tokenContext, WbsTempCondition tempCondition, CssBuiler cssBuiler) throws Exception {

		String formName = "form1";

		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className, ExtwClass.extw_flex_center.className}));
			// A change in the search field submits form1, so typing a keyword and leaving the
			// field reruns the search.
			String script = WbfJavaScript.onChange(WbfJslUtil.submit(formName));
			MdcLabelAndInputBuilder labelAndInputBuilder = new InnerMdcLabelAndInputBuilder();
			// Field name, initial keyword and placeholder come from the condition; the change
			// script makes the field submit form1.
			String textField = labelAndInputBuilder.create(HtmlConstants.HtmlInputType.search, WbsTempCondition.FieldName.keyword.fieldName, 60, 1, 255, false, false
					,tempCondition.keyword
					, false, null, "Search Files...", null, false, null, null, null
					, script
					, null);
			sb.append(textField);

			//Category選択
			String param1 = WbfwUtil.createParameter(SessionAttributeKey.token.name(), XwebUtil.createTokenString(tokenContext));
			// param1 puts the current token in every category link, so following one keeps the
			// same token and its stored condition.
			List<TmpCategory> categoryList = getCategoryList();

			// The highlighted category defaults to All; a vm that is empty or matches no category
			// code leaves it there, e.g. vm "xyz" highlights All.
			String code = codeAll;
			for (TmpCategory category : categoryList) {
				if (category.code.equals(tempCondition.vm)) {//空（見つからない種別）なら設定されない
					code = category.code;
				}
			}

			// Separators go before every entry after the first: five categories give four
			// separators.
			int cnt = 0;
			for (TmpCategory category : categoryList) {
				cnt ++;
				if (cnt > 1) {
					sb.append(getHtmlBuilder().div(ExtwClass.extw_width_1rem.className));
					sb.append(sep);
					sb.append(getHtmlBuilder().div(ExtwClass.extw_width_1rem.className));
				}

				// The active category renders as a larger plain span; every other category becomes
				// a link back to form carrying the token and its code as vm.
				if (category.code.equals(code)) {
					HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
					globalAttribute.style = cssBuiler.clear().font_size("1.5rem").build();
					sb.append(getHtmlBuilder().span(globalAttribute, category.name, true));
				} else {
					String param2 = WbfwUtil.createParameter(WbsTempCondition.FieldName.vm.fieldName, category.code);
					String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.form);
					href += WbfwUtil.createUrlQuery(param1, param2);
					String link = XwebHtmlBuilder.getInstance().link_underLine(href, category.name, null);
					sb.append(link);
				}
			}
		sb.append(getHtmlBuilder().div_end());

		//space
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

		//order & item
		sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className, ExtwClass.extw_flex_center.className}));

			//space
			sb.append(getHtmlBuilder().div(ExtwClass.extw_width_1rem.className));

			//displayOrder
			sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));

				//Label
				sb.append(getHtmlBuilder().span(BcWords.getInstance().displayOrder.toPlain(), true));

				//space
				sb.append(getHtmlBuilder().div(ExtwClass.extw_width_05rem.className));

				//Select
				if (BcStringUtil.isEmpty(tempCondition.order)) {
					// An empty order defaults to Name and is written back into the condition, so
					// the token keeps it and createDetailList sorts by it.
					tempCondition.order = XfilConstants.DisplayOrder.Name.code;
				}
				List<BcPair<String, String>> optionList = getDisplayOrderOptionList();
				String onChange = WbfJslUtil.submit(formName);
				HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
				sb.append(getHtmlBuilder().select(globalAttribute, WbsTempCondition.FieldName.order.fieldName, optionList, tempCondition.order, onChange));
			sb.append(getHtmlBuilder().div_end());
			sb.append(getHtmlBuilder().div(ExtwClass.extw_width_1rem.className));

			//Rows per page
			XdtsControlContext controlContext = createDisplayCntContext();
			// An empty page size defaults to 25 in the condition; otherwise the stored value
			// becomes the select's preselected value.
			if (BcStringUtil.isEmpty(tempCondition.displayCnt)) {
				tempCondition.displayCnt = BcNumberUtil.toString(25);
			} else {
				controlContext.defaultValue = tempCondition.displayCnt;
			}
			sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));
				//Label
				sb.append(getHtmlBuilder().span(controlContext.displayName, true));

				//space
				sb.append(getHtmlBuilder().div(ExtwClass.extw_width_05rem.className));

				//Select
				WhcComponent whcComponent = XdsDataViewUtil.createHtmlComponent(controlContext, null, WbsTempCondition.FieldName.displayCnt.fieldName);
				// The select gets the same submit-on-change script as the other controls.
				whcComponent.script = WbfJavaScript.onChange(WbfJslUtil.submit(formName));
				WhcBuilder whcBuilder = new WhcBuilder(getHtmlBuilder());
				sb.append(whcBuilder.createComponentHtml(whcComponent, true));
			sb.append(getHtmlBuilder().div_end());
			sb.append(getHtmlBuilder().div(ExtwClass.extw_width_1rem.className));

			//rm（dbLoad過多防止）
			controlContext = XdtsSqlParserUtil.createRowLimitContext();
			// The row limit caps how many rows the DAO returns; it defaults to 1000 and
			// createDetailList parses it for the query.
			if (BcStringUtil.isEmpty(tempCondition.rm)) {
				tempCondition.rm = BcNumberUtil.toString(1000);
			} else {
				controlContext.defaultValue = tempCondition.rm;
			}
			sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));
				//Label
				sb.append(getHtmlBuilder().span(controlContext.displayName, true));

				//space
				sb.append(getHtmlBuilder().div(ExtwClass.extw_width_05rem.className));

				//Select
				whcComponent = XdsDataViewUtil.createHtmlComponent(controlContext, null, WbsTempCondition.FieldName.rm.fieldName);
				whcComponent.script = WbfJavaScript.onChange(WbfJslUtil.submit(formName));
				sb.append(whcBuilder.createComponentHtml(whcComponent, true));
			sb.append(getHtmlBuilder().div_end());

			sb.append(XwebUtil.createTokenHiddn(getHtmlBuilder(), tokenContext));
		// The hidden token makes every submit of form1 return to the same token and its stored
		// state.
		sb.append(getHtmlBuilder().div_end());

		// Wraps the built controls in a form named form1, the name that the change scripts and the
		// search icon's click handler submit.
		sb = HtmlUtil2.form(formName, sb.toString());

		return sb.toString();
	}

	public static XdtsControlContext createDisplayCntContext() throws Exception {

		XdtsControlContext controlContext = new XdtsControlContext();
		controlContext.displayName = XfilWords.getInstance().displayItemsPerPage.toPlain();
		controlContext.controlType = ControlType.Select;
		controlContext.options = BcCsvUtil.toCsv(new Object[] {25, "50","100","200", });
		controlContext.defaultValue = Integer.toString(25);

		return controlContext;
	}

	protected String createDetailList(WbsArgument wcbArg, WbxTokenContext tokenContext, DtsSession dtsSessionFiler, WbsUrlParam urlParam, WbsTempCondition tempCondition, WbsTempCondition tempConditioPre) throws Exception {

		List<TmpCategory> categoryList = getCategoryList();
		TmpCategory category = getCategoryAll();
		// A vm matching no category code leaves the All category in place.
		for (TmpCategory categoryWk : categoryList) {//空（見つからない種別）なら設定されない
			if (categoryWk.code.equals(tempCondition.vm)) {
				category = categoryWk;
			}
		}

		//「DBから読み込み済みか」「vmが変更されたかのチェック」
		List<XfilUriEntity> entityListCached = (List<XfilUriEntity>) XwebUtil.getMapValue(tokenContext.map, XfilUriEntity.class);//リストを読み込んだ際に一緒にキャッシュしている
		//keyword変更等
		if (!BcStringUtil.equals(tempCondition.keyword, tempConditioPre.keyword)
				|| !BcStringUtil.equals(tempCondition.order, tempConditioPre.order)
				|| !BcStringUtil.equals(tempCondition.rm, tempConditioPre.rm)
				|| !BcStringUtil.equals(tempCondition.vm, tempConditioPre.vm)
				) {
			// A change in keyword, order, row limit or category forces a reload; page number and
			// page size are not compared, so paging and resizing reuse the cached list.
			entityListCached = null;
		}
		if (entityListCached == null) {
			//DBから読み込む

			boolean in = !codeOther.equals(category.code);
			// in is false only for Other, making its extension list one to exclude; every other
			// category passes in as true.
			DisplayOrder displayOrder = XfilConstants.DisplayOrder.getByCode(tempCondition.order);

			XfilUriEntityDAO.Mode daoMode = XfilServerUtil.getInstance().toDaoMode(displayOrder);
			XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
			// An empty or non-numeric row limit becomes -1 for the DAO.
			int rowLimit = BcNumberUtil.parseInteger(tempCondition.rm, -1);

			List<XfilUriEntity> entityListByDao = dao.getListByKeyword(dtsSessionFiler, daoMode, -1L, tempCondition.keyword, true, category.extentionList, in, rowLimit, true);

			//indexGroup対応
			List<Long> targetIndexGroupIdList = new ArrayList<>();
			// Only index groups whose text1 lists the web function contribute entities;
			// isWebTarget applies the same test when a file is requested.
			Map<Long, XfilIndexGroup> indexGroupMap = XfilServerUtil.getInstance().getIndexGroupMap(dtsSessionFiler);
			for (Entry<Long, XfilIndexGroup> mapEntry : indexGroupMap.entrySet()) {
				XfilIndexGroup indexGroup = mapEntry.getValue();
				if (EtcEnumStrUtil.contains(indexGroup.text1, Function.web.name())) {
					targetIndexGroupIdList.add(indexGroup.id);
				}
			}

			entityListCached = new ArrayList<>();
			for (int i = 0; i < entityListByDao.size(); i++) {
				XfilUriEntity uriEntity = entityListByDao.get(i);
				// Summary text is cut with substring2 from 0 to 500 before caching, so cached
				// entities hold at most that much text for summary.
				uriEntity.text01 = BcStringUtil.substring2(uriEntity.text01, 0, 500);
				// Entities outside web-enabled groups, or whose file is gone from disk, are
				// dropped; the check runs only on reload, so a file removed later stays listed
				// until the cache is rebuilt.
				if (targetIndexGroupIdList.contains(uriEntity.indexGroupId)) {
					//実在するファイルのみ対象
					File targetFile = new File(uriEntity.directory, uriEntity.name);
					if (targetFile.exists()) {
						entityListCached.add(uriEntity);
					}
				}
			}

			// The list is cached under the entity class name, where the lookup at the top of this
			// method finds it on the next request with this token.
			tokenContext.map.put(XfilUriEntity.class.getName(), entityListCached);
		} else {
			entityListCached = (List<XfilUriEntity>) XwebUtil.getMapValue(tokenContext.map, XfilUriEntity.class);
		}

		//Pagination
		EtcPagination pagination = XwebUtil.cretaePagination(wcbArg);
		// A page size that is empty or not a number falls back to 25, e.g. "abc" yields 25.
		pagination.countPerPage = BcNumberUtil.parseInteger(tempCondition.displayCnt, 25);
		pagination.setDataCount(entityListCached.size());
		// Only the current page's entities are rendered and checked for segments, not the whole
		// cached list.
		List<XfilUriEntity> entityListPage = pagination.newList(entityListCached);

		//Cell
		StringBuilder sb = new StringBuilder();
		InnerPaginationBuilder paginationBuilder = new InnerPaginationBuilder();
		// Page links carry this token, so moving between pages keeps the cached list and
		// conditions.
		paginationBuilder.tokenContext = tokenContext;
		sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className, ExtwClass.extw_flex_center.className}));
			sb.append(paginationBuilder.create(wcbArg, pagination));
		sb.append(getHtmlBuilder().div_end());

		//space
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		new CssBuiler();
		// Image and Video categories lay their cells out in a media grid; PDF, Other and All stack
		// them in a column.
		if (category.fileCategory == FileCategory.Image || category.fileCategory == FileCategory.Video) {
			globalAttribute.clazz = "media_grid";
		} else {
			globalAttribute.clazz = "flex_column";
		}
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));

			List<XfilUriEntity> tsEentityList = new ArrayList<>();
			// Each entity's own category is read from its extension, separate from the selected
			// category, so the All view can still tell images from videos.
			for (int i = 0; i < entityListPage.size(); i++) {
				XfilUriEntity uriEntity = entityListPage.get(i);
				FileCategory fileCategory = FileCategory.NULL;

				if (XfilUtil.isTargetExtention(XfilConstants.getExtentionList(FileCategory.Image), uriEntity.extention)) {
					fileCategory = FileCategory.Image;
				} else if (XfilUtil.isTargetExtention(XfilConstants.getExtentionList(FileCategory.Video), uriEntity.extention)) {
					fileCategory = FileCategory.Video;
					//セグメント未作成のものを集める
					File segmentDir = XfilServerUtil.getInstance().getSegmentDir(uriEntity.indexGroupId, dtsSessionFiler);
					// A video whose playlist is not in its group's segment directory is collected
					// for segment creation after the page is written.
					File m3u8File = XfilUtil.getM3u8(uriEntity, segmentDir);
					if (!m3u8File.exists()) {
						tsEentityList.add(uriEntity);
					}

				}
				// The cell type follows the selected category; in All, Other or PDF every entity
				// gets a default cell that uses the entity's own category.
				if (category.fileCategory == FileCategory.Image) {
					sb.append(createImageCell(wcbArg, dtsSessionFiler, uriEntity));
				} else if (category.fileCategory == FileCategory.Video) {
					sb.append(createVideoCell(wcbArg, dtsSessionFiler, uriEntity, fileCategory));
				} else {
					sb.append(createDefaultCell(wcbArg, dtsSessionFiler, uriEntity, fileCategory));
				}
				sb.append("\n\n");
			}
			// Always replaces the list, even with an empty one, so form_L2 finds the current
			// page's videos.
			tokenContext.map.put(key_tsEentityList, tsEentityList);

		sb.append(getHtmlBuilder().div_end());

		//space
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_1rem.className));

		//space
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

		//Pagination
		sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className, ExtwClass.extw_flex_center.className}));
			// A second pagination bar after the cells repeats the one above.
			sb.append(paginationBuilder.create(wcbArg, pagination));
		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	protected String createResourceUrl(WbsArgument wcbArg, XfilUriEntity uriEntity) throws Exception {
		// Resource links point to the resource handler with the entity id as the entityId
		// parameter, which resource_L2 looks up.
		String param1 = WbfwUtil.createParameter(key_entityId, uriEntity.id);
		String resourceUrl = XwebUtil.toRelativePath(wcbArg.getRequest(), XfilFileListWCB.Method.resource);
		resourceUrl += WbfwUtil.createUrlQuery(param1);

		return resourceUrl;
	}

	protected String createDefaultCell(WbsArgument wcbArg, DtsSession dtsSessionFiler, XfilUriEntity uriEntity, FileCategory fileCategory) throws Exception {
		// Builds a full-width card: the file name as a heading, an optional video box, thumbnails
		// and summary arranged by layout mode, then the file link and size and time lines.
		StringBuilder sb = new StringBuilder();

		// 全体
		CssBuiler cssBuiler = new CssBuiler();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear().width("100%").build();
		globalAttribute.clazz = "media_cell";
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));
			//本文
			//Header
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.clear().color("var(" + CssVariable.__secondary_fg.value + ")").build();
			sb.append(getHtmlBuilder().h(globalAttribute, 5, uriEntity.name));
			sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));
			sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));
				sb.append(getHtmlBuilder().div(ExtwClass.extw_width_1rem.className));

				sb.append(getHtmlBuilder().div_start());

				// thumbnails
				List<String> urlPathList = null;
				// Thumbnail paths are built only when the entity lists thumbnail files; otherwise
				// the list stays null and thumbnail renders nothing.
				if (!BcStringUtil.isEmpty(uriEntity.thumbnailFiles)) {
					urlPathList = XwebUtil.createThumbnailPathList(uriEntity, Method.poster.getPath());
				}

				int mode = 0; // 0-Normal 1-Video 2-Many thumbnails
				// Mode 2 applies when there are more than thumbnailHorizontalMax thumbnails; a
				// null list counts as size 0 and keeps mode 0.
				if (BcCollectionUtil.getSize(urlPathList) > thumbnailHorizontalMax) {
					mode = 2;
				}
				sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));

					// video
					if (XfilConstants.isTargetExtention(FileCategory.Video, uriEntity.extention)) {
						// A video extension always switches to mode 1 after the media box,
						// overriding mode 2: a video with six thumbnails is laid out as mode 1.
						sb.append(createMediaBox(wcbArg, dtsSessionFiler, uriEntity, fileCategory));
						sb.append(getHtmlBuilder().div(ExtwClass.extw_width_05rem.className));
						mode = 1;
					}

					// contents
					if (mode == 1) {
						// Large video
						sb.append(getHtmlBuilder().div_start());

							// Mode 1 puts the wrapped thumbnail row above the summary beside the
							// video box.
							sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row_wrap2.className}));
								// thumbnails
								sb.append(thumbnail(urlPathList, cssBuiler, false));
							sb.append(getHtmlBuilder().div_end());

							//space
							sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

							// summary
							sb.append(summary(uriEntity));

						sb.append(getHtmlBuilder().div_end());

					} else if (mode == 2) {
						// Small thumbnails Vertical
						sb.append(getHtmlBuilder().div_start());

							// summary
							sb.append(summary(uriEntity));

							//space
							sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

							// Mode 2 puts the summary first and the wrapped thumbnails beneath it.
							sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row_wrap2.className}));
								// thumbnails
								sb.append(thumbnail(urlPathList, cssBuiler, false));
							sb.append(getHtmlBuilder().div_end());

						sb.append(getHtmlBuilder().div_end());

					} else {
						// minimal
						sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));

							// Mode 0 keeps a wrapping thumbnail row and the summary side by side
							// in one row.
							sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row_wrap.className}));
								// thumbnails
								sb.append(thumbnail(urlPathList, cssBuiler, false));
							sb.append(getHtmlBuilder().div_end());

							// summary
							sb.append(summary(uriEntity));

						sb.append(getHtmlBuilder().div_end());
					}

				sb.append(getHtmlBuilder().div_end());

			sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

			//information
			sb.append(fileInfo(wcbArg, uriEntity, cssBuiler));
		// Closes the column that holds the media row and file info, then the indented row and the
		// card itself.
		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());
		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	protected String summary(XfilUriEntity uriEntity) throws Exception {
		// Renders the entity's stored text in a multiline-ellipsis block; leading and trailing
		// space is stripped and every line break removed so the text reads as one run.
		StringBuilder sb = new StringBuilder();

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = "multiline-ellipsis";

		String newlines = null;
		if (!BcStringUtil.isEmpty(uriEntity.text01)) {
			newlines = BcStringUtil.strip(uriEntity.text01);
			// CRLF is matched first so a Windows line ending is removed as a single unit.
			newlines = newlines.replaceAll("\\r\\n|\\r|\\n","");//改行を除去
		}

		 sb.append(getHtmlBuilder().div_start(globalAttribute, true));

		sb.append(getHtmlBuilder().encode(newlines, true));
		sb.append(getHtmlBuilder().div_end());
		return sb.toString();
	}

	protected String thumbnail(List<String> urlPathList, CssBuiler cssBuiler, boolean isVertical) throws Exception {
		// Null or empty lists yield an empty string, so callers can append the result
		// unconditionally.
		if (BcCollectionUtil.isEmpty(urlPathList)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// One style, a fixed height with contain fit, serves every image; the shared builder is
		// cleared first, so its earlier content is discarded.
		globalAttribute.style = cssBuiler.clear()
				.height(imageHeightDefault)
				.object_fit(ObjectFit.contain)
				.build();
		for (int i = 0; i < urlPathList.size(); i++) {
			String urlPath = urlPathList.get(i);
			HtmlImageAttribute imageAttribute = new HtmlImageAttribute();
			imageAttribute.src = urlPath;
			// Spacers go only between images, vertical or horizontal by isVertical; every caller
			// here passes false.
			if (i > 0) {
				if (isVertical) {
					sb.append(getHtmlBuilder().div(ExtwClass.extw_height_02rem.className));
				} else {
					sb.append(getHtmlBuilder().div(ExtwClass.extw_width_02rem.className));
				}
			}
			sb.append(getHtmlBuilder().image(globalAttribute, imageAttribute, null));
		}
		return sb.toString();
	}

	protected String fileInfo(WbsArgument wcbArg, XfilUriEntity uriEntity, CssBuiler cssBuiler) throws Exception {
		// First row: a link to the resource, opened in a new browsing context, showing the file's
		// full path; second row: size details and timestamps.
		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));

			String resourceUrl = createResourceUrl(wcbArg, uriEntity);
			File file = XfilUtil.toFile(uriEntity);
			HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.clazz = ExtwClass.cp_link.className;
			List<HtmlTagAttribute> tagAttributeList = getHtmlBuilder().toAttributeList(globalAttribute);
			sb.append(getHtmlBuilder().a_start(tagAttributeList, resourceUrl, FrameTarget._blank.name()));
				sb.append(HtmlUtil.encode(file.getPath()));
			sb.append(getHtmlBuilder().a_end());

		sb.append(getHtmlBuilder().div_end());

		//２行目
		sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row.className}));

			// The same spacer markup pads between items inside sizeInfo and creationDateTime and
			// between the two groups.
			String padding = getHtmlBuilder().div(ExtwClass.extw_width_1rem.className);

			// Size
			sb.append(sizeInfo(uriEntity, cssBuiler, padding));
			sb.append(padding);
			// Time
			sb.append(creationDateTime(uriEntity, cssBuiler, padding));

		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	protected String createImageCell(WbsArgument wcbArg, DtsSession dtsSessionFiler, XfilUriEntity uriEntity) throws Exception {
		// Builds an image card whose thumbnail and name both open the resource in Lightbox, the
		// thumbnail in group grp1 and the name in grp2.
		StringBuilder sb = new StringBuilder();

		// 全体
		CssBuiler cssBuiler = new CssBuiler();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// The card width is held between 10rem and 40rem, and the preview area is fixed to the
		// 240p height from imageHeightImageView.
		globalAttribute.style = cssBuiler.clear().max_width("40rem").min_width("10rem").build();
		globalAttribute.clazz = "media_cell";
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));

			//サムネイル
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.clear().max_height(imageHeightImageView).min_height(imageHeightImageView).build();
			sb.append(getHtmlBuilder().div_start(globalAttribute, false));

				String resourceUrl = createResourceUrl(wcbArg, uriEntity);
				// Entities without a thumbnail show the site's no-image picture, so the preview
				// area is never empty.
				String imagePath = XwebUtil.createThumbnailPath(uriEntity, Method.poster.getPath());
				if (BcStringUtil.isEmpty(imagePath)) {
					imagePath = XwebUtil.getNoImageUrl(wcbArg);
				}
				List<HtmlTagAttribute> tagAttributeList = getHtmlBuilder().toAttributeList(null);
				// Lightbox attributes join the anchor's attributes, using the file name as the
				// caption.
				tagAttributeList.addAll(LightboxUtil.getInstance().createTagAttributeList("grp1", uriEntity.name));
				sb.append(getHtmlBuilder().a_start(tagAttributeList, resourceUrl, null));

					globalAttribute = new HtmlGlobalAttribute();
					globalAttribute.style = cssBuiler.clear().object_fit(ObjectFit.cover).build();
					HtmlImageAttribute imageAttribute = new HtmlImageAttribute();
					imageAttribute.src = imagePath;
					imageAttribute.height = imageHeightImageView;
					sb.append(getHtmlBuilder().image(globalAttribute, imageAttribute, null));

				sb.append(getHtmlBuilder().a_end());

			sb.append(getHtmlBuilder().div_end());

			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.clear().margin_top("0.2rem").margin_left("0.2rem").margin_right("0.2rem").build();
			sb.append(getHtmlBuilder().div_start(globalAttribute, false));

				//notation
				sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row_wrap.className}));

					globalAttribute = new HtmlGlobalAttribute();
					globalAttribute.clazz = ExtwClass.cp_link.className;
					tagAttributeList = getHtmlBuilder().toAttributeList(globalAttribute);
					// The name link opens the same resource in a separate Lightbox group from the
					// thumbnail.
					tagAttributeList.addAll(LightboxUtil.getInstance().createTagAttributeList("grp2", uriEntity.name));

					sb.append(getHtmlBuilder().a_start(tagAttributeList, resourceUrl, null));

						File file = XfilUtil.toFile(uriEntity);
						globalAttribute = new HtmlGlobalAttribute();
						globalAttribute.title = file.getPath();
						globalAttribute.style = cssBuiler.clear().color("var(" + CssVariable.__secondary_fg.value + ")").build();
						sb.append(getHtmlBuilder().span(globalAttribute, uriEntity.name, true));

					sb.append(getHtmlBuilder().a_end());

				sb.append(getHtmlBuilder().div_end());

				sb.append(spaceBetween(sizeInfo(uriEntity, cssBuiler, null), cssBuiler));

			sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());
		return sb.toString();
	}

	/**
	 * 144p sets the width of video cells and the size of every media box.
	 */
	ScreenResolution screenResolution = ScreenResolution._144p;

	protected String createVideoCell(WbsArgument wcbArg, DtsSession dtsSessionFiler, XfilUriEntity uriEntity, FileCategory fileCategory) throws Exception {
		// Builds a video card: the media box at 144p width, then the linked file name with its
		// full path as a tooltip, then size details spread across the row.
		StringBuilder sb = new StringBuilder();

		// 全体
		CssBuiler cssBuiler = new CssBuiler();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear().width(screenResolution.width + "px").build();
		globalAttribute.clazz = "media_cell";
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));

			//本文
			//上部block
			sb.append(createMediaBox(wcbArg, dtsSessionFiler, uriEntity, fileCategory));

			//下部block
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.clear().margin_top("0.2rem").margin_left("0.2rem").margin_right("0.2rem").build();
			sb.append(getHtmlBuilder().div_start(globalAttribute, false));

				//ファイル名
				sb.append(getHtmlBuilder().div_start(new String[] {ExtwClass.extw_row_wrap.className}));

					// The name links to the raw resource; unlike the image card it adds no
					// Lightbox attributes.
					String resourceUrl = createResourceUrl(wcbArg, uriEntity);
					globalAttribute = new HtmlGlobalAttribute();
					globalAttribute.clazz = ExtwClass.cp_link.className;
					List<HtmlTagAttribute> tagAttributeList = getHtmlBuilder().toAttributeList(globalAttribute);
					sb.append(getHtmlBuilder().a_start(tagAttributeList, resourceUrl, null));

						File file = XfilUtil.toFile(uriEntity);
						globalAttribute = new HtmlGlobalAttribute();
						globalAttribute.title = file.getPath();
						globalAttribute.style = cssBuiler.clear().color("var(" + CssVariable.__secondary_fg.value + ")").build();
						sb.append(getHtmlBuilder().span(globalAttribute, uriEntity.name, true));

					sb.append(getHtmlBuilder().a_end());

				sb.append(getHtmlBuilder().div_end());

				sb.append(getHtmlBuilder().div(ExtwClass.extw_height_02rem.className));

				//Size
				sb.append(spaceBetween(sizeInfo(uriEntity, cssBuiler, null), cssBuiler));

			sb.append(getHtmlBuilder().div_end());
		sb.append(getHtmlBuilder().div_end());
		return sb.toString();
	}

	protected String createMediaBox(WbsArgument wcbArg, DtsSession dtsSessionFiler, XfilUriEntity uriEntity, FileCategory fileCategory) throws Exception {
		// Wraps createVideoParentDiv in a box of the fixed 144p size, choosing a player-ready,
		// standby or plain-image state.
		StringBuilder sb = new StringBuilder();

		CssBuiler cssBuiler = new CssBuiler();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear()
				.width(screenResolution.width + "px")
				.height(screenResolution.height + "px")
				.build();
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));

			// The poster falls back to the no-image picture when the entity has no thumbnail.
			String imagePath = XwebUtil.createThumbnailPath(uriEntity, Method.poster.getPath());
			if (BcStringUtil.isEmpty(imagePath)) {
				imagePath = XwebUtil.getNoImageUrl(wcbArg);
			}

			if (fileCategory == FileCategory.Video) {
				File m3u8File = XfilServerUtil.getInstance().getM3u8File(uriEntity, dtsSessionFiler);
				// A finished playlist yields the player-ready placeholder; otherwise a standby
				// placeholder with the segment-creation message, which getProgress later replaces.
				if (m3u8File.exists()) {
					sb.append(createVideoParentDiv(wcbArg, uriEntity, m3u8File, imagePath, null, false, fileCategory));

				} else {
					// 作成中.
					sb.append(createVideoParentDiv(wcbArg, uriEntity, null, imagePath, XfilWords.getInstance().Creating_segment_file, false, fileCategory));
				}
			} else {
				// Entities that are not videos get the thumbnail only, with no loader or play
				// icon.
				sb.append(createVideoParentDiv(wcbArg, uriEntity, null, imagePath, null, false, fileCategory));
			}

		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	protected String sizeInfo(XfilUriEntity uriEntity, CssBuiler cssBuiler, CharSequence padding) throws Exception {

		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear().font_size("0.8rem").height("1rem").build();

		//幅x高さ
		String regionSize = null;
		if (uriEntity.width > 0) {
			// A 1920-wide, 1080-high entity shows "1920x1080".
			regionSize = uriEntity.width + "x" + uriEntity.height;
			sb.append(getHtmlBuilder().p(globalAttribute, regionSize, true, true));
		}

		// Padding follows each of the first two slots even when that slot was skipped, so callers
		// passing null get the items with nothing between them.
		BcStringUtil.append(sb, padding);

		//再生時間
		String duration = "";
		if (uriEntity.durationMillis > 0) {
			TimeStructure timeStructure = BcTimeUtil.toTimeStructure(uriEntity.durationMillis);
			duration = BcTimeUtil.toDurationString(timeStructure, false);
			sb.append(getHtmlBuilder().p(globalAttribute, duration, true, true));
		}

		BcStringUtil.append(sb, padding);

		//size
		String fileSize = BcSIUnitUtil.toByteString(uriEntity.size);
		// The byte count is formatted by BcSIUnitUtil.toByteString, the same formatter used for
		// disk usage.
		sb.append(getHtmlBuilder().p(globalAttribute, fileSize, true, true));

		return sb.toString();
	}

	protected String creationDateTime(XfilUriEntity uriEntity, CssBuiler cssBuiler, CharSequence padding) throws Exception {
		// Shows creation and last-modified times in yyyy/MM/dd HH:mm:ss, labelled "creation:" and
		// "Modified:", with the given padding between them.
		StringBuilder sb = new StringBuilder();

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear().font_size("0.8rem").height("1rem").build();

		//Creation Time
		String creationDatetime = BcTimeUtil.toString(uriEntity.creationDatetime, "yyyy/MM/dd HH:mm:ss");
		sb.append(getHtmlBuilder().p(globalAttribute, "creation:" + creationDatetime, true, true));

		BcStringUtil.append(sb, padding);

		//Modified Time
		String lastModifiedDatetime = BcTimeUtil.toString(uriEntity.lastModifiedDatetime, "yyyy/MM/dd HH:mm:ss");
		sb.append(getHtmlBuilder().p(globalAttribute, "Modified:" + lastModifiedDatetime, true, true));

		return sb.toString();
	}

	protected String spaceBetween(CharSequence str, CssBuiler cssBuiler) throws Exception {
		//要素を両端に寄せて配置
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = BcStringUtil.toSsv(ExtwClass.extw_row.className);
		globalAttribute.style = cssBuiler.clear().justify_content(justifyContent.space_between).build();
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));
		BcStringUtil.append(sb, str);
		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	/**
	 * サムネイル画像
	 */
	public void poster(WbsArgument wcbArg) throws Exception {
		// Serves a thumbnail named by the request path after the handler's path, resolved under
		// the thumbnail base directory; a file that resolves elsewhere or does not exist gets 404.
		HttpServletRequest httpReq = wcbArg.getRequest();
		String fileName = XwebUtil.getServletPathAfter(httpReq);
		File dir = XfilUtil.getTthumbnailBaseDir();
		File file = new File(dir, fileName);
		// A name such as "../x" resolves outside the base directory, fails isInsideDir and gets
		// 404 before the existence check.
		if (isInsideDir(dir, file) && file.exists()) {
			WbfwUtil.outputFile_Z(wcbArg, file);
		} else {
			wcbArg.getResponse().sendError(404);
		}
	}

	/**
	 * HLS
	 */
	public void hls(WbsArgument wcbArg) throws Exception {
		// Serves HLS playlists and segments from URLs shaped as createVideoTag builds them: the
		// hls path, the index group id, then the path inside that group's segment directory.
		HttpServletRequest httpReq = wcbArg.getRequest();
		String tmp = httpReq.getServletPath();
		// Worked example: "/hls/12/a/index.m3u8" becomes "12/a/index.m3u8", giving group "12" and
		// relative path "a/index.m3u8".
		tmp = tmp.replace("/hls/", "");
		int idx = tmp.indexOf("/");
		String igStr = tmp.substring(0, idx);
		// A group id that is not a number becomes -1 and is passed on to getSegmentDir unchanged.
		long indexGroupId = BcNumberUtil.parseLong(igStr, -1);

		tmp = tmp.substring(idx + 1);

		File file = null;
		File segmentDir = XfilServerUtil.getInstance().getSegmentDir(indexGroupId, null);
		file = new File(segmentDir, tmp);

		// As in poster, the requested path must stay inside the segment directory after
		// canonicalization and must exist, otherwise 404.
		if (isInsideDir(segmentDir, file) && file.exists()) {
			WbfwUtil.outputFile_Z(wcbArg, file);
		} else {
			wcbArg.getResponse().sendError(404);
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		// A null directory is replaced by the empty path, whose canonical form is the working
		// directory.
		File baseDir = (dir == null) ? new File("") : dir;
		// Canonical paths resolve ".." and symbolic links before comparing, and Path.startsWith
		// compares whole name elements, so "/data/thumbs2" is not inside "/data/thumbs".
		return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
	}

	/**
	 * ファイル出力.
	 *
	 * @param wcbArg
	 * @throws Exception
	 */
	public void resource(WbsArgument wcbArg) throws Exception {
		// The filer session is closed after resource_L2 returns or throws, and the exception still
		// reaches the caller.
		try (DtsSession dtsSessionFiler = Wbs1ServerUtil.getInstance().createSessionFiler(this)) {
			resource_L2(wcbArg, dtsSessionFiler);
		} catch (Exception e) {
			throw e;
		}
	}

	protected void resource_L2(WbsArgument wcbArg, DtsSession dtsSessionFiler) throws Exception {

		getLogger().debug("resource_L2:");

		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		String tmpStr = requestParameter.getAsString(key_entityId);
		// A missing or non-numeric entityId becomes -1 before the lookup.
		long entityId = BcNumberUtil.parseLong(tmpStr, -1);
		getLogger().debug("entityId=" + entityId);

		XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
		XfilUriEntity uriEntity = (XfilUriEntity) dao.getById(dtsSessionFiler, entityId);
		// An id that is not in the index, or not in an index group the list shows on the web,
		// answers the site's not-found page.
		if (uriEntity == null || !isWebTarget(dtsSessionFiler, uriEntity)) {
			Wbs1ErrorWCB.forwardNotFound(wcbArg);
			return;
		}

		File file = new File(uriEntity.directory, uriEntity.name);
		getLogger().debug("file.getPath()=" + file.getPath());
		// A known, web-enabled entity whose file is missing on disk gets a plain 404 status
		// instead of the not-found page.
		if (file.exists()) {
			WbfwUtil.outputFile_Z(wcbArg, file);
		}
		else {
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private boolean isWebTarget(DtsSession dtsSessionFiler, XfilUriEntity uriEntity) throws Exception {
		// Same rule as the list filter in createDetailList: the entity's index group must exist
		// and its text1 must list the web function.
		XfilIndexGroup indexGroup = XfilServerUtil.getInstance().getIndexGroupMap(dtsSessionFiler).get(uriEntity.indexGroupId);
		return indexGroup != null && EtcEnumStrUtil.contains(indexGroup.text1, Function.web.name());
	}

	/**
	 * Answers the page script's poll with JSON: Finished with player markup once the playlist
	 * exists, OK while creation is pending, NG with error markup when creation failed or the
	 * entity is unknown.
	 */
	public void getProgress(WbsArgument wcbArg) throws Exception {
		XwebUtil.getToken(wcbArg, WbxConstants.TokenType.status);
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		// A missing entityId gives -1.
		long entityId = requestParameter.map.getAsLong(key_entityId, -1);

		WbsProgress progress = new WbsProgress();
		XfilUriEntity uriEntity = XfilServerUtil.getInstance().getUriEntity(entityId);
		if (uriEntity != null) {
			String imagePath = XwebUtil.createThumbnailPath(uriEntity, Method.poster.getPath());
			if (BcStringUtil.isEmpty(imagePath)) {
				imagePath = XwebUtil.getNoImageUrl(wcbArg);
			}

			File m3u8File = XfilServerUtil.getInstance().getM3u8File(uriEntity, null);
			// Playlist existence is the completion signal, so no other state is consulted once the
			// file is there.
			if (m3u8File.exists()) {
				progress.statusId = ProgressStatus.Finished.id;
				progress.data = createVideoParentDiv(wcbArg, uriEntity, m3u8File, imagePath, null, false, FileCategory.Video);
			} else {
				//エラーMapに残っているものはエラー
				XfilUriEntity uriEntityErr = XfilServerUtil.getInstance().getUriEntityErrorMap().get(entityId);
				// An entity listed in the error map counts as failed; one not listed is still in
				// progress and gets no markup to swap in.
				if (uriEntityErr == null) {
					progress.statusId = ProgressStatus.OK.id;
				} else {
					progress.statusId = ProgressStatus.NG.id;
					progress.message = XfilWords.getInstance().The_segment_file_could_not_be_created + " " + key_entityId + "=" + entityId;
					// The playlist File object is passed although the file is absent, so the
					// markup takes the player branch with a video tag and the isError flag swaps
					// the play icon for the slashed-video icon.
					progress.data = createVideoParentDiv(wcbArg, uriEntity, m3u8File, imagePath, XfilWords.getInstance().The_segment_file_could_not_be_created, true, FileCategory.Video);
				}
			}
		} else {
			progress.statusId = ProgressStatus.NG.id;
			progress.message = "err:" + key_entityId + "=" + entityId;
			// With a null entity and playlist, the markup is a standby block with no entity id, no
			// image, a loader and the "Not Found." message.
			progress.data = createVideoParentDiv(wcbArg, uriEntity, null, null, "Not Found.", true, FileCategory.Video);
		}

		// The progress object is serialized with the application's shared Jackson mapper and
		// written as the JSON response.
		ObjectMapper objectMapper = JacksonUtil.getObjectMapper();
		String jsonStr = objectMapper.writeValueAsString(progress);
		WbfwUtil.outputJsonStr(wcbArg, jsonStr);
	}

	/**
	 * 状態に応じて表示
	 *
	 * @param isError エラー用アイコンを表示
	 * @param fileCategory video時の判断に使う
	 */
	protected String createVideoParentDiv(WbsArgument wcbArg, XfilUriEntity uriEntity, File m3u8File, String imagePath, String message, boolean isError, FileCategory fileCategory) throws Exception {
		// Builds the full-size block that either waits for a playlist or carries a ready player,
		// then adds the poster image, an icon or loader for videos, and an optional message.
		CssBuiler cssBuiler = new CssBuiler();
		StringBuilder sb = new StringBuilder();
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.dataAttributeCollection = new ArrayList<HtmlDataAttribute>();
		// Without a playlist the block is marked resourceStandy and, for a known entity, carries
		// its id in a data attribute named entity_id.
		if (m3u8File == null) {
			globalAttribute.clazz = BcStringUtil.toSsv("resourceStandy");
			if (uriEntity != null) {
				globalAttribute.dataAttributeCollection.add(new HtmlDataAttribute("entity_id", Long.toString(uriEntity.id)));
			}
		} else {
			globalAttribute.clazz = BcStringUtil.toSsv("pre_element");
			String videoTag = createVideoTag(wcbArg, uriEntity, m3u8File, imagePath);
			// With a playlist the encoded video tag is stored in a data attribute named html on a
			// pre_element block, leaving the poster visible until the tag is inserted.
			globalAttribute.dataAttributeCollection.add(new HtmlDataAttribute("html", getHtmlBuilder().encode(videoTag, true)));
		}
		globalAttribute.style = cssBuiler.clear().width("100%").height("100%").build();
		sb.append(getHtmlBuilder().div_start(globalAttribute, false));

			// The poster image fills the block with cover fit; an empty path renders no image.
			if (BcStringUtil.isEmpty(imagePath) == false) {
				globalAttribute = new HtmlGlobalAttribute();
				globalAttribute.style = cssBuiler.clear().object_fit(ObjectFit.cover).build();
				HtmlImageAttribute imageAttribute = new HtmlImageAttribute();
				imageAttribute.src = imagePath;
				imageAttribute.width = "100%";
				imageAttribute.height = "100%";
				sb.append(getHtmlBuilder().image(globalAttribute, imageAttribute, null));
			}

			if (fileCategory == FileCategory.Video) {
				// Video blocks show a loader while standing by, and a play icon, or the
				// slashed-video icon when isError is set, once a playlist is given.
				if (m3u8File == null) {
					sb.append(getHtmlBuilder().div(null, "loader"));
				} else {
					List<String> classList = new ArrayList<String>();
					classList.add("media_icon");

					WebIcon webIcon = WebIcon.play;
					if (isError) {
						webIcon = WebIcon.video_slash;
					}
					sb.append(XwebIconManager.createTag(webIcon, classList, null));
				}
			}

			// The message, when given, is overlaid in a media_message paragraph, e.g. the
			// segment-creation notice or "Not Found.".
			if (BcStringUtil.isEmpty(message) == false) {

				globalAttribute = new HtmlGlobalAttribute();
				globalAttribute.clazz = "media_message";
				sb.append(getHtmlBuilder().p(globalAttribute, message, true, true));

			}

		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	/**
	 * HLS再生用のvideoタグ作成
	 */
	public String createVideoTag(WbsArgument wcbArg, XfilUriEntity uriEntity, File m3u8File, String poster) throws Exception {
		// Builds a full-size video element with class video_hls, the given poster and an HLS
		// source URL.
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = "video_hls";
		CssBuiler cssBuiler = new CssBuiler();
		globalAttribute.style = cssBuiler.clear().width("100%").height("100%").build();

		String scr = null;
		if (m3u8File != null) {
			String m3u8Path = XfilUtil.getM3u8Path(uriEntity);
			scr = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.hls);
			// Source URL is the hls path, then the index group id, then the playlist path, the
			// exact shape the hls handler splits apart; a null playlist leaves the source null.
			scr += "/" + uriEntity.indexGroupId + "/" + m3u8Path;
		}

		String videoTag = getHtmlBuilder().video(globalAttribute, -1, -1, poster, scr);

		return videoTag;
	}

	/**
	 * Cached order options, built on first use and kept for this instance's lifetime.
	 */
	List<BcPair<String, String>> displayOrderOptionList;
	public List<BcPair<String, String>> getDisplayOrderOptionList() throws Exception {
		if (displayOrderOptionList != null) {
			return displayOrderOptionList;
		}

		List<BcPair<String, String>> displayOrderOptionListWk = new ArrayList<>();
		for (DisplayOrder displayOrder : XfilConstants.DisplayOrder.values()) {
			// NULL, ID and ID_DESC are never offered; every other display order becomes a (code,
			// display name) option.
			if (displayOrder == DisplayOrder.NULL || displayOrder == DisplayOrder.ID || displayOrder == DisplayOrder.ID_DESC) {
				continue;
			}

			BcPair<String, String> pair = new BcPair<>(displayOrder.code, displayOrder.displayName);
			displayOrderOptionListWk.add(pair);
		}

		displayOrderOptionList = displayOrderOptionListWk;
		return displayOrderOptionList;
	}

	List<TmpCategory> categoryList;
	/**
	 * Builds Video, Image, PDF, Other and All once and caches them; the order here is the order of
	 * the category links.
	 */
	public List<TmpCategory> getCategoryList() throws Exception {
		if (categoryList != null) {
			return categoryList;
		}

		List<TmpCategory> categoryListWk = new ArrayList<>();

		TmpCategory category = new TmpCategory();
		category.code = FileCategory.Video.code;
		category.name = FileCategory.Video.displayName;
		category.extentionList.addAll(XfilConstants.getExtentionList(FileCategory.Video));
		category.fileCategory = FileCategory.Video;
		categoryListWk.add(category);

		category = new TmpCategory();
		category.code = FileCategory.Image.code;
		category.name = FileCategory.Image.displayName;
		category.extentionList.addAll(XfilConstants.getExtentionList(FileCategory.Image));
		category.fileCategory = FileCategory.Image;
		categoryListWk.add(category);

		category = new TmpCategory();
		category.code = FileCategory.PDF.code;
		category.name = FileCategory.PDF.displayName;
		category.extentionList.addAll(XfilConstants.getExtentionList(FileCategory.PDF));
		category.fileCategory = FileCategory.PDF;
		categoryListWk.add(category);

		category = new TmpCategory();
		category.code = codeOther;
		category.name = category.code;
		//上記以外の拡張子を対象にするため、除外する拡張子を集める
		for (TmpCategory categoryItem : categoryListWk) {
			// Other collects the extension lists of Video, Image and PDF, which createDetailList
			// passes with in set to false so the query excludes them.
			category.extentionList.addAll(categoryItem.extentionList);
		}
		categoryListWk.add(category);

		// All is the same object returned by getCategoryAll, which createDetailList also uses as
		// its default; it carries no extensions and no file category.
		categoryListWk.add(getCategoryAll());

		categoryList = categoryListWk;
		return categoryList;
	}

	TmpCategory categoryAll;
	/**
	 * Lazily builds the All category with code and name both "All".
	 */
	public TmpCategory getCategoryAll() throws Exception {
		if (categoryAll != null) {
			return categoryAll;
		}

		TmpCategory category = new TmpCategory();
		category.code = codeAll;
		category.name = codeAll;
		categoryAll = category;

		return categoryAll;
	}

	class InnerMdcLabelAndInputBuilder extends MdcLabelAndInputBuilder {
		/**
		 * Replaces the search field's leading icon with a search icon that submits the form when
		 * clicked and is focusable as a button.
		 */
		@Override
		public String getLeadingIconTag(String inputName) throws Exception {
			StringBuilder sb = new StringBuilder();
			HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
			List<String> classList = XwebIconManager.createClassList(WebIcon.search);
			classList.add(MdcClass.mdc_text_field__icon.value);
			classList.add(MdcClass.mdc_text_field__icon__leading.value);
			globalAttribute.clazz = BcStringUtil.toSsv(classList);
			globalAttribute.id = "searchIcon";

			List<HtmlTagAttribute> tagAttributeList = new ArrayList<HtmlTagAttribute>();
			// The click handler names form1 directly, matching the form name createConditionForm
			// uses.
			getHtmlBuilder().addTagAttribute(tagAttributeList, "onClick", "jsfn_submit(form1)");
			getHtmlBuilder().addTagAttribute(tagAttributeList, "tabindex", "0");
			getHtmlBuilder().addTagAttribute(tagAttributeList, "role", "button");

			sb.append(XwebIconManager.createTag(globalAttribute, tagAttributeList));
			return sb.toString();
		}
	}

	/**
	 * Pagination whose links return to the form handler with the current token and the target page
	 * number.
	 */
	class InnerPaginationBuilder extends XwebPaginationBuilder {
		WbxTokenContext tokenContext;
		String area1;

		@Override
		protected String createHref(WbsArgument wcbArg, int pageNo) throws Exception {

			// Carrying the token keeps the cached list and conditions; only the page number
			// changes between links.
			String param1 = WbfwUtil.createParameter(SessionAttributeKey.token.name(), XwebUtil.createTokenString(tokenContext));
			String param2 = WbfwUtil.createParameter(SessionAttributeKey.page.name(), Integer.toString(pageNo));

			String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.form);
			href += WbfwUtil.createUrlQuery(param1, param2);
			return href;
		}
	}

}

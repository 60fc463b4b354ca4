/*
 * Serves a web page that lists stored movie files as a paged grid of video cells, plus the
 * endpoints that page calls back. form builds a keyword search box, the list and a disk-usage
 * line, keeping only entities with a movie extension, whose index group's text1 contains the web
 * function name and whose source file exists. The filtered list is cached in the search token's
 * map, so page links reuse it until a keyword is submitted again. Visible entities without an m3u8
 * playlist go to addSegmentTarget after the page is written, and getProgress reports per entity id
 * whether its playlist is ready. poster, hls and resource stream thumbnails, segment files and
 * original files, and answer 404 when the target is absent.
 */
package jp.co.talrilia.module.xfil.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.talrilia.base.core.BcNumberUtil;
import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.core.BcTimeUtil.TimeStructure;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BcSIUnitUtil;
import jp.co.talrilia.css.common.CssBuiler;
import jp.co.talrilia.css.common.CssConstants.CssAlign;
import jp.co.talrilia.css.common.CssConstants.justifyContent;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.etc.util.EtcPagination;
import jp.co.talrilia.html.common.HtmlConstants;
import jp.co.talrilia.html.common.HtmlDataAttribute;
import jp.co.talrilia.html.common.HtmlGlobalAttribute;
import jp.co.talrilia.html.common.HtmlImageAttribute;
import jp.co.talrilia.html.common.HtmlTagAttribute;
import jp.co.talrilia.html.util.HtmlUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.lib.html.mdc.MdcConstants.MdcClass;
import jp.co.talrilia.lib.html.mdc.MdcLabelAndInputBuilder;
import jp.co.talrilia.lib.html.mdl.MdlCreator;
import jp.co.talrilia.module.ffmpeg.FfmpegHelper;
import jp.co.talrilia.module.wbfw.common.WbfwUtil;
import jp.co.talrilia.module.wbs1.model.WbsTempCondition;
import jp.co.talrilia.module.wbs1.model.WbsTempCondition.FieldName;
import jp.co.talrilia.module.wbs1.model.WbsUrlParam;
import jp.co.talrilia.module.wbs1.server.Wbs1ServerUtil;
import jp.co.talrilia.module.wbs1.wcb.Wbs1AbstractWCB;
import jp.co.talrilia.module.wbs1.wcb.Wbs1RecruitmentListWCB;
import jp.co.talrilia.module.xfil.common.XfilConstants;
import jp.co.talrilia.module.xfil.common.XfilUtil;
import jp.co.talrilia.module.xfil.common.XfilWords;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilIndexGroup;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.module.xsys.common.XsysConstants.Function;
import jp.co.talrilia.module.xsys.validation.XsysValidationResult;
import jp.co.talrilia.module.xweb.common.ExtwCssUtil.ExtwClass;
import jp.co.talrilia.module.xweb.common.HtmlUtil2;
import jp.co.talrilia.module.xweb.common.WbsProgress;
import jp.co.talrilia.module.xweb.common.WbxConstants;
import jp.co.talrilia.module.xweb.common.WbxConstants.PlaceHolder;
import jp.co.talrilia.module.xweb.common.WbxConstants.SessionAttributeKey;
import jp.co.talrilia.module.xweb.common.WbxConstants.TokenType;
import jp.co.talrilia.module.xweb.common.WbxParameterUtil;
import jp.co.talrilia.module.xweb.common.WbxPath;
import jp.co.talrilia.module.xweb.common.WbxTokenContext;
import jp.co.talrilia.module.xweb.common.XwebIconManager;
import jp.co.talrilia.module.xweb.common.XwebIconManager.WebIcon;
import jp.co.talrilia.module.xweb.common.XwebPaginationBuilder;
import jp.co.talrilia.module.xweb.common.XwebUtil;
import jp.co.talrilia.web.hls.HlsjsUtil;
import jp.co.talrilia.web.hls.WjsElementReplaceUtil;
import jp.co.talrilia.web.javascript.WbfJslUtil;
import jp.co.talrilia.web.server.WbsArgument;
import jp.co.talrilia.web.server.WbsRequestParameter;

/**
 * ファイル一覧.
 */
public class XfilFileListWCB extends Wbs1AbstractWCB {

	/**
	 * Method.
	 */
	public enum Method implements WbxPath {
		/** form. */ form("file"),
		/** poster. */ poster(null),
		/** hls. */ hls(null),
		/** getProgress. */ getProgress("file-progress"),
		/** resource. */ resource(null),
		;

		/**
		 * Value XwebUtil.createPath derives from the constant and its segment (null for poster,
		 * hls and resource); form uses form's value as the search form URL, and toRelativePath
		 * uses the constants to build links.
		 */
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
	 * Request parameter name read by getProgress; it matches the "entityId=" parameter that
	 * form_L2 puts into the progress URL handed to the page script.
	 */
	final String key_entityId = "entityId";

//------------------------------------------------------------------------------------------------
// createHeadStyle - head内にスタイル追加
//------------------------------------------------------------------------------------------------
	@Override
	protected String createHeadStyle(WbsArgument wcbArg) throws Exception {

		StringBuilder sb = new StringBuilder();

		// Parent styles go first, so the layout background rule appended after them comes later in
		// the stylesheet and wins over parent rules of equal specificity.
		BcStringUtil.append(sb, super.createHeadStyle(wcbArg));

		sb.append("""


				.mdl-layout__content {
				position: relative;
				background-size:cover;
				background-image: url(images/main_bg.jpg);
				}""");

		return sb.toString();
	}

//------------------------------------------------------------------------------------------------
// form
//------------------------------------------------------------------------------------------------
	public void form(WbsArgument wcbArg) throws Exception {
		// One filer session per request, closed by try-with-resources whether form_L2 returns or
		// throws; every database read for the page goes through it.
		try (DtsSession dtsSessionFiler = Wbs1ServerUtil.getInstance().createSessionFiler(this)) {
			form_L2(wcbArg, dtsSessionFiler);
		} catch (Exception e) {
			throw e;
		}
	}

	protected void form_L2(WbsArgument wcbArg, DtsSession dtsSessionFiler) throws Exception {

		// A token whose validationResult is still null has not been through this method: URL
		// parameters and a blank condition are created once and stored in its map, and setting the
		// marker makes later requests with the same token, such as page links, take the else
		// branch and read them back.
		WbxTokenContext tokenContext = XwebUtil.getToken(wcbArg, TokenType.search);
		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();

		WbsUrlParam urlParam = null;
		WbsTempCondition tempCondition = null;
		if (tokenContext.validationResult == null) {
			tokenContext.validationResult = new XsysValidationResult();

			urlParam = new WbsUrlParam();
			WbxParameterUtil.getInstance().setFieldValue(requestParameter.map, urlParam);
			XwebUtil.putToMap(tokenContext.map, urlParam);

			tempCondition = new WbsTempCondition();
			XwebUtil.putToMap(tokenContext.map, tempCondition);
		}
		else {
			urlParam = (WbsUrlParam) XwebUtil.getMapValue(tokenContext.map, WbsUrlParam.class);
			tempCondition = (WbsTempCondition) XwebUtil.getMapValue(tokenContext.map, WbsTempCondition.class);
		}

		// Recomputed on every request from the mere presence of the keyword parameter, even if
		// blank. A submitted search sets it and forces createDetailList to query again; page links
		// carry only token and page, so it is false and the cached list is reused.
		tempCondition.hasKeyword = wcbArg.getRequestParameter().map.containsKey(FieldName.keyword.fieldName);
		if (tempCondition.hasKeyword) {
			WbxParameterUtil.getInstance().setFieldValue(requestParameter.map, tempCondition);
		}

		EtcPagination pagination = XwebUtil.cretaePagination(wcbArg);
		// Page size is fixed here at 20, overriding whatever cretaePagination set;
		// createDetailList slices the cached list with it.
		pagination.countPerPage = 20;

		StringBuilder sb = new StringBuilder();

		// 共通データ作成
		final int contentColumn = 12;

sb.append(MdlCreator.getInstance().div_grid_cell_start(contentColumn));

		sb.append(createConditionForm(wcbArg, tokenContext, dtsSessionFiler, Method.form.path, tempCondition));
		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));
		sb.append(createDetailList(wcbArg, tokenContext, pagination, dtsSessionFiler, urlParam, tempCondition));

		//--------------------------------------------------------------------------
		// ディスク容量確認
		//--------------------------------------------------------------------------
		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		CssBuiler cssBuiler = new CssBuiler();
		globalAttribute.style = cssBuiler.clear()
				.text_align(CssAlign.center)
				.build();

		sb.append(getHtmlBuilder().div_start(globalAttribute));

		// For each root directory, usage is total minus usable space, so space the JVM cannot use
		// also counts as used. Example: total 500 GB, usable 125 GB gives 375 / 500 * 100 = 75.0%.
		// Each line is HTML-encoded and appended inside the centered div.
		List<File> fileList = XfilServerUtil.getInstance().getRootFileList(dtsSessionFiler);
		for (int i = 0; i < fileList.size(); i++) {

			File file = fileList.get(i);

			long total = file.getTotalSpace();
			long free = file.getUsableSpace();
			// Held as a double so the division below is floating point; with long arithmetic 375 /
			// 500 would give 0 before the multiplication.
			double usage = total - free;

			String totalStr = BcSIUnitUtil.toByteString(total);
			String freeStr = BcSIUnitUtil.toByteString(free);
			double usageRate = usage / total * 100.0;

			String diskIfo = file.getPath()
					+ "   total:" + totalStr
					+ "   free:" + freeStr
					+ "   usage:" + String.format("%.1f%%", usageRate);
			sb.append(HtmlUtil.encodeNotLineFeed(diskIfo));
		}

		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());

		sb.append(MdlCreator.getInstance().div_grid_cell_start(12 - contentColumn));

		// ポートフォリオ
		XwebUtil.toRelativePath(wcbArg.getRequest(), Wbs1RecruitmentListWCB.Method.form);
		sb.append(getHtmlBuilder().div_end());

		// The accumulated cells are passed to grid_portfolio, and the builder it returns replaces
		// sb.
		sb = MdlCreator.getInstance().grid_portfolio(sb, false);

		List<String> headElementList = new ArrayList<>();

		List<String> bodyScriptList = new ArrayList<>();
		// hls.js sources and setup script come first, then the element-replace scripts, so the
		// players can be set up for cells swapped in later.
		bodyScriptList.addAll(HlsjsUtil.getInstance().getBodyScriptSrcList());
		bodyScriptList.add(HlsjsUtil.getInstance().getScript());

		bodyScriptList.add(WjsElementReplaceUtil.getInstance().getScript1());
		// The entityId parameter is created without a value, giving the getProgress URL handed to
		// getScript2 an empty entityId.
		String param1 = WbfwUtil.createParameter("entityId=", null);
		String url = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.getProgress) + WbfwUtil.createUrlQuery(param1);
		bodyScriptList.add(WjsElementReplaceUtil.getInstance().getScript2(url));

		StringBuilder html = getBaseHtml(wcbArg);
		html = replace(wcbArg, null, null, html, headElementList, bodyScriptList);

		// Placeholders of the base page are filled first; the content placeholder is then replaced
		// with the grid HTML.
		html = BcStringUtil.replace(html, PlaceHolder.content.value, sb);

		WbfwUtil.outputHtml(wcbArg, html.toString());

		// Runs only after the HTML has been written. Removing the "tmp" entry keeps the current
		// page's list of playlist-less entities out of the stored token; createDetailList rebuilds
		// it on every form request, so it is never null here.
		@SuppressWarnings("unchecked")
		List<XfilUriEntity> tsEentityList = (List<XfilUriEntity>)tokenContext.map.remove("tmp");
		XfilServerUtil.getInstance().addSegmentTarget(tsEentityList);
	}

	/**
	 * 検索フォーム.
	 *
	 * @param wcbArg
	 * @param tokenContext
	 * @param dtsSessionFiler
	 * @param url
	 * @param tempCondition
	 * @return 検索フォームHTML
	 * @throws Exception
	 */
	protected String createConditionForm(WbsArgument wcbArg, WbxTokenContext tokenContext,
			DtsSession dtsSessionFiler, String url, WbsTempCondition tempCondition) throws Exception {

		StringBuilder sb = new StringBuilder();
		sb.append(getHtmlBuilder().div_start(new String[] {
				ExtwClass.extw_row.className,
				ExtwClass.extw_flex_center.className
		}));

		MdcLabelAndInputBuilder labelAndInputBuilder = new InnerMdcLabelAndInputBuilder();
		// The field is prefilled with the stored keyword so the search text stays visible while
		// paging; the leading search icon comes from InnerMdcLabelAndInputBuilder.
		String textField = labelAndInputBuilder.create(HtmlConstants.HtmlInputType.text,
				FieldName.keyword.fieldName, 60, 1, 255, false, false, tempCondition.keyword, false,
				null, "Search Files...", null, false, null, null, null, null, null);
		sb.append(textField);

		// Must match the form1 in the search icon's onClick handler; renaming only one breaks the
		// icon submit.
		String formName = "form1";
		StringBuilder controls = new StringBuilder();
		WbfJslUtil.submit2(formName, url);
		sb.append(getHtmlBuilder().div(controls.toString(), HtmlConstants.HtmlAlign.center, -1));

		// The hidden token makes a submitted search come back with the same token, so form_L2
		// finds its stored parameters, condition and cached list.
		sb.append(XwebUtil.createTokenHiddn(getHtmlBuilder(), tokenContext));

		sb.append(getHtmlBuilder().div_end());

		sb = HtmlUtil2.form(formName, sb.toString());

		return sb.toString();
	}

	/**
	 * file一覧.
	 *
	 * @param wcbArg
	 * @param tokenContext
	 * @param pagination
	 * @param dtsSessionFiler
	 * @param urlParam
	 * @param tempCondition
	 * @return file一覧HTML
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected String createDetailList(WbsArgument wcbArg, WbxTokenContext tokenContext, EtcPagination pagination,
			DtsSession dtsSessionFiler, WbsUrlParam urlParam, WbsTempCondition tempCondition) throws Exception {

		// Cached list stored under the XfilUriEntity class name; null on a token's first visit.
		List<XfilUriEntity> entityList2 = (List<XfilUriEntity>) XwebUtil.getMapValue(tokenContext.map, XfilUriEntity.class);

		if (tempCondition.hasKeyword || (entityList2 == null)) {

			XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
			List<XfilUriEntity> entityList1 = null;
			// A blank keyword lists up to 100 entities; otherwise the name search runs with the
			// keyword.
			if (BcStringUtil.isEmpty(tempCondition.keyword)) {
				entityList1 = dao.getListByLimit(dtsSessionFiler, 100);
			}
			else {
				entityList1 = dao.getListByName(dtsSessionFiler, -1L, tempCondition.keyword, true);
			}

			// Built fresh on each query: ids of index groups whose text1 contains the web function
			// name.
			List<Long> targetIndexGroupIdList = new ArrayList<>();
			Map<Long, XfilIndexGroup> indexGroupMap = XfilServerUtil.getInstance().getIndexGroupMap(dtsSessionFiler);
			for (Map.Entry<Long, XfilIndexGroup> mapEntry : indexGroupMap.entrySet()) {
				XfilIndexGroup indexGroup = mapEntry.getValue();
				if (EtcEnumStrUtil.contains(indexGroup.text1, Function.web.name())) {
					targetIndexGroupIdList.add(indexGroup.id);
				}
			}

			entityList2 = new ArrayList<>();
			for (int i = 0; i < entityList1.size(); i++) {

				XfilUriEntity uriEntity = entityList1.get(i);

				getLogger().debug("uriEntity.id=" + uriEntity.id + " indexGroupId=" + uriEntity.indexGroupId
						+ " " + targetIndexGroupIdList.contains(uriEntity.indexGroupId));

				// An entity is kept only if its extension is a movie extension, its index group is
				// a web group and its source file exists. For example, 100 rows with 30 non-movie
				// files keep at most 70.
				boolean isTarget = XfilUtil.isTargetExtention(XfilConstants.getMovieExtentionList(), uriEntity.extention)
						&& targetIndexGroupIdList.contains(uriEntity.indexGroupId);
				if (isTarget) {

					File sourceFile = new File(uriEntity.directory, uriEntity.name);
					if (sourceFile.exists()) {
						entityList2.add(uriEntity);
					}
				}
			}
			// Caching the filtered list in the token lets page links reuse it without a database
			// query or disk checks.
			tokenContext.map.put(XfilUriEntity.class.getName(), entityList2);
		}
		else {
			entityList2 = (List<XfilUriEntity>) XwebUtil.getMapValue(tokenContext.map, XfilUriEntity.class);
		}

		// The total count drives the page links; newList then takes only the current page's
		// entities from the full list.
		pagination.setDataCount(entityList2.size());

		List<XfilUriEntity> entityList3 = pagination.newList(entityList2);

		//-----------------------------------------------------------------------------------

		StringBuilder sb = new StringBuilder();

		// ページネーション 作成
		InnerPaginationBuilder paginationBuilder = new InnerPaginationBuilder();
		// Page links need the token so the next request finds the cached list and condition.
		paginationBuilder.tokenContext = tokenContext;

		sb.append(getHtmlBuilder().div_start(new String[] {
				ExtwClass.extw_row.className,
				ExtwClass.extw_flex_center.className
		}));

		// The same builder renders page links above the grid and again below it.
		sb.append(paginationBuilder.create(wcbArg, pagination));

		sb.append(getHtmlBuilder().div_end());

		//-----------------------------------------------------------------------------------

		{
			sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

			HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
			CssBuiler cssBuiler = new CssBuiler();
			globalAttribute.clazz = "media_grid";

			sb.append(getHtmlBuilder().div_start(globalAttribute));
		}

		// Only entities shown on this page are checked, at most 20; those whose playlist file is
		// missing are collected for form_L2 to pass on after output.
		List<XfilUriEntity> tsEentityList = new ArrayList<>();
		for (int i = 0; i < entityList3.size(); i++) {
			XfilUriEntity uriEntity = entityList3.get(i);

			File segmentDir = XfilServerUtil.getInstance().getSegmentDir(uriEntity.indexGroupId, dtsSessionFiler);
			File m3u8File = XfilUtil.getM3u8(uriEntity, segmentDir);
			if (!m3u8File.exists()) {
				tsEentityList.add(uriEntity);
			}

			sb.append(createDetailCell(wcbArg, dtsSessionFiler, urlParam, uriEntity));
			sb.append("\n\n");
		}
		tokenContext.map.put("tmp", tsEentityList);

		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_1rem.className));

		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

		sb.append(getHtmlBuilder().div_start(new String[] {
				ExtwClass.extw_row.className,
				ExtwClass.extw_flex_center.className
		}));

		sb.append(paginationBuilder.create(wcbArg, pagination));

		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	/**
	 * file情報
	 *
	 * @param wcbArg
	 * @param dtsSessionFiler
	 * @param tempCondition
	 * @param uriEntity
	 * @return file情報HTML
	 * @throws Exception
	 */
	protected String createDetailCell(WbsArgument wcbArg, DtsSession dtsSessionFiler, WbsUrlParam tempCondition, XfilUriEntity uriEntity) throws Exception {

		StringBuilder sb = new StringBuilder();

		String imagePath = null;

		// Only the first thumbnail name is used, appended directly after the entity path with no
		// separator added here; getProgress builds the URL the same way so an updated cell shows
		// the same image.
		List<String> fileNameList = BcCsvUtil.parseCsvRow(uriEntity.thumbnailFiles, true);
		if (!BcCollectionUtil.isEmpty(fileNameList)) {
			String fileName = BcCollectionUtil.getFirst(fileNameList);
			String subDir = XfilUtil.toEntityPath(uriEntity.id);
			imagePath = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.poster) + "/" + subDir + fileName;
		}

		CssBuiler cssBuiler = new CssBuiler();

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		// One CssBuiler serves every style in the cell; clear() before each build keeps earlier
		// properties out. The cell is 144p wide and its video box 144p high.
		globalAttribute.style = cssBuiler.clear()
				.width(FfmpegHelper.Resolution._144p.width + "px")
				.build();
		globalAttribute.clazz = "media_cell";

		sb.append(getHtmlBuilder().div_start(globalAttribute));

		globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear()
				.width("100%")
				.height(FfmpegHelper.Resolution._144p.height + "px")
				.build();

		sb.append(getHtmlBuilder().div_start(globalAttribute));

		// A ready playlist gives a playable cell; otherwise a standby cell with a loader and the
		// "creating segment file" message, which the progress script can later update.
		File m3u8File = XfilServerUtil.getInstance().getM3u8File(uriEntity, dtsSessionFiler);
		if (m3u8File.exists()) {

			sb.append(createVideoParentDiv(wcbArg, uriEntity, m3u8File, imagePath, null, false));
		}
		else {
			sb.append(createVideoParentDiv(wcbArg, uriEntity, null, imagePath, XfilWords.getInstance().Creating_segment_file, false));
		}

		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());

		globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.style = cssBuiler.clear()
				.margin_top("0.3rem")
				.margin_left("0.5rem")
				.margin_right("0.5rem")
				.build();

		sb.append(getHtmlBuilder().div_start(globalAttribute));
		{
			sb.append(getHtmlBuilder().div_start(new String[] {
					ExtwClass.extw_row_wrap.className
			}));

			// The file name is HTML-encoded before insertion into the page.
			sb.append(HtmlUtil.encode(uriEntity.name));

			sb.append(getHtmlBuilder().div_end());
		}

		sb.append(getHtmlBuilder().div(ExtwClass.extw_height_05rem.className));

		globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = BcStringUtil.toSsv(
				ExtwClass.extw_row.className
				);
		// With space-between, the duration sits at the left edge and the width x height text at
		// the right edge of the row.
		globalAttribute.style = cssBuiler.clear()
				.justify_content(justifyContent.space_between)
				.build();

		sb.append(getHtmlBuilder().div_start(globalAttribute));
		{
			TimeStructure timeStructure = BcTimeUtil.toTimeStructure(uriEntity.durationMillis);
			String duration = BcTimeUtil.toDurationString(timeStructure, false);

			String size = uriEntity.width + "x" + uriEntity.height;

			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.style = cssBuiler.clear()
					.font_size("0.8rem")
					.height("1rem")
					.build();
			sb.append(getHtmlBuilder().p(globalAttribute, duration, true, true));

			sb.append(getHtmlBuilder().p(globalAttribute, size, true, true));
		}
		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());

		sb.append(getHtmlBuilder().div_end());

		return sb.toString();
	}

	public void poster(WbsArgument wcbArg) throws Exception {

		HttpServletRequest httpReq = wcbArg.getRequest();
		// The part of the servlet path after this method's path is resolved against the thumbnail
		// base directory; a name such as ../../x whose canonical path leaves that directory gets
		// 404 like a missing file.
		String fileName = XwebUtil.getServletPathAfter(httpReq);

		File dir = XfilUtil.getTthumbnailBaseDir();
		File file = new File(dir, fileName);
		getLogger().debug("file.getPath()=" + file.getPath() + " exists=" + file.exists());

		if (isWithinDir(dir, file) && file.exists()) {
			WbfwUtil.outputFile_Z(wcbArg, file);
		}
		else {
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	public void hls(WbsArgument wcbArg) throws Exception {

		HttpServletRequest httpReq = wcbArg.getRequest();
		String filePath = httpReq.getServletPath().replace("/hls/", "");

		int idx = filePath.indexOf("/");
		String igStr = filePath.substring(0, idx);
		long indexGroupId = BcNumberUtil.parseLong(igStr, -1);

		String filePath2 = filePath.substring(idx + 1);

		File segmentDir = XfilServerUtil.getInstance().getSegmentDir(indexGroupId, null);
		File file = new File(segmentDir, filePath2);
		if (isWithinDir(segmentDir, file) && file.exists()) {
			WbfwUtil.outputFile_Z(wcbArg, file);
		}
		else {
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Canonical paths resolve .. and symbolic links before comparing. Adding the separator keeps
	 * /data/seg from matching /data/seg2; the base itself also counts as inside. A null base falls
	 * back to the canonical path of new File(""), the working directory.
	 */
	private static boolean isWithinDir(File baseDir, File file) throws IOException {
		String base = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	public void getProgress(WbsArgument wcbArg) throws Exception {

		XwebUtil.getToken(wcbArg, TokenType.status);

		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		// A missing or non-numeric id gives -1, which ends in the not-found branch if no entity
		// has that id.
		long entityId = requestParameter.map.getAsLong(key_entityId, -1);

		WbsProgress progress = new WbsProgress();

		XfilUriEntity uriEntity = XfilServerUtil.getInstance().getUriEntity(entityId);
		if (uriEntity != null) {

			String imagePath = null;

			List<String> fileNameList = BcCsvUtil.parseCsvRow(uriEntity.thumbnailFiles, true);
			if (!BcCollectionUtil.isEmpty(fileNameList)) {
				String fileName = BcCollectionUtil.getFirst(fileNameList);
				String subDir = XfilUtil.toEntityPath(uriEntity.id);
				imagePath = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.poster) + "/" + subDir + fileName;
			}

			File m3u8File = XfilServerUtil.getInstance().getM3u8File(uriEntity, null);
			// Outcomes: playlist present gives Finished with the playable cell; playlist absent
			// and no recorded error gives OK with no data, so the cell stays pending; a recorded
			// error gives NG with a message and an error cell; an unknown entity gives NG with a
			// "Not Found." cell.
			if (m3u8File.exists()) {
				progress.statusId = WbxConstants.ProgressStatus.Finished.id;
				progress.data = createVideoParentDiv(wcbArg, uriEntity, m3u8File, imagePath, null, false);
			}
			else {
				XfilUriEntity uriEntityErr = (XfilUriEntity) XfilServerUtil.getInstance().getUriEntityErrorMap().get(entityId);
				if (uriEntityErr == null) {
					progress.statusId = WbxConstants.ProgressStatus.OK.id;
				}
				else {
					progress.statusId = WbxConstants.ProgressStatus.NG.id;
					progress.message = XfilWords.getInstance().The_segment_file_could_not_be_created + " entityId=" + entityId;
					// m3u8File is not null here though its file is absent, so createVideoParentDiv
					// takes the playlist branch: it builds a video tag and, with isError true,
					// shows the video_slash icon.
					progress.data = createVideoParentDiv(wcbArg, uriEntity, m3u8File, imagePath, XfilWords.getInstance().The_segment_file_could_not_be_created, true);
				}
			}
		}
		else {
			progress.statusId = WbxConstants.ProgressStatus.NG.id;
			progress.message = "err:entityId=" + entityId;
			// uriEntity is null here, so createVideoParentDiv takes the standby branch with no
			// entity_id attribute and no image.
			progress.data = createVideoParentDiv(wcbArg, uriEntity, null, null, "Not Found.", true);
		}

		ObjectMapper objectMapper = JacksonUtil.getObjectMapper();
		// The progress object is serialized with the shared Jackson mapper and written as the JSON
		// response.
		String jsonStr = objectMapper.writeValueAsString(progress);
		WbfwUtil.outputJsonStr(wcbArg, jsonStr);
	}

	protected String createVideoParentDiv(WbsArgument wcbArg, XfilUriEntity uriEntity, File m3u8File, String imagePath, String message, boolean isError) throws Exception {

		CssBuiler cssBuiler = new CssBuiler();

		StringBuilder sb = new StringBuilder();

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.dataAttributeCollection = new ArrayList<>();
		// Without a playlist file the div is marked resourceStandy and carries the entity id; with
		// one it is marked pre_element and carries the video markup encoded in its html data
		// attribute.
		if (m3u8File == null) {
			globalAttribute.clazz = BcStringUtil.toSsv("resourceStandy");
			// entity may be absent when it was not found
			if (uriEntity != null) {
				globalAttribute.dataAttributeCollection.add(new HtmlDataAttribute("entity_id", Long.toString(uriEntity.id)));
			}
		}
		else {
			globalAttribute.clazz = BcStringUtil.toSsv("pre_element");

			String videoTag = createVideoTag(wcbArg, uriEntity, m3u8File, imagePath);

			// Encoding keeps the video markup intact as an attribute value.
			globalAttribute.dataAttributeCollection.add(new HtmlDataAttribute("html", getHtmlBuilder().encode(videoTag, true)));
		}
		globalAttribute.style = cssBuiler.clear()
				.width("100%")
				.height("100%")
				.build();

		sb.append(getHtmlBuilder().div_start(globalAttribute));

		if (!BcStringUtil.isEmpty(imagePath)) {
			HtmlImageAttribute imageAttribute = new HtmlImageAttribute();
			imageAttribute.src = imagePath;
			imageAttribute.width = "100%";
			imageAttribute.height = "100%";
			imageAttribute.objectFit = "cover";
			sb.append(getHtmlBuilder().image(null, imageAttribute, null));
		}

		// A pending cell shows a loader; a cell with a playlist shows a play icon, or video_slash
		// when isError is set.
		if (m3u8File == null) {
			sb.append(getHtmlBuilder().div(null, "loader"));
		}
		else {

			List<String> classList = new ArrayList<>();

			classList.add("media_icon");

			WebIcon webIcon = WebIcon.play;
			if (isError) {
				webIcon = WebIcon.video_slash;
			}

			sb.append(XwebIconManager.createTag(webIcon, classList, null));
		}

		if (!BcStringUtil.isEmpty(message)) {
			globalAttribute = new HtmlGlobalAttribute();
			globalAttribute.clazz = "media_message";
			sb.append(getHtmlBuilder().p(globalAttribute, message, true, true));
		}

		return sb.toString();
	}

	public String createVideoTag(WbsArgument wcbArg, XfilUriEntity uriEntity, File m3u8File, String poster) throws Exception {

		HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
		globalAttribute.clazz = "video_hls";
		CssBuiler cssBuiler = new CssBuiler();
		globalAttribute.style = cssBuiler.clear()
				.width("100%")
				.height("100%")
				.build();

		String scr = null;
		if (m3u8File != null) {
			// The src is the hls path, then the index group id, then the playlist path, the layout
			// that hls() splits apart; with no playlist file the tag gets no src.
			String path = XfilUtil.getM3u8Path(uriEntity);

			scr = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.hls) + "/" + uriEntity.indexGroupId + "/" + path;
		}

		String videoTag = getHtmlBuilder().video(globalAttribute, -1, -1, poster, scr);

		return videoTag;
	}

//------------------------------------------------------------------------------------------------
// resource
//------------------------------------------------------------------------------------------------
	/**
	 * ファイル出力.
	 *
	 * @param wcbArg
	 * @throws Exception
	 */
	public void resource(WbsArgument wcbArg) throws Exception {
		try (DtsSession dtsSessionFiler = Wbs1ServerUtil.getInstance().createSessionFiler(this)) {
			resource_L2(wcbArg, dtsSessionFiler);
		} catch (Exception e) {
			throw e;
		}
	}

	protected void resource_L2(WbsArgument wcbArg, DtsSession dtsSessionFiler) throws Exception {

		getLogger().debug("resource_L2:");

		WbsRequestParameter requestParameter = wcbArg.getRequestParameter();
		// A missing or non-numeric id gives -1.
		String tmpStr = requestParameter.getAsString("id");
		long entityId = BcNumberUtil.parseLong(tmpStr, -1);
		getLogger().debug("entityId=" + entityId);

		XfilUriEntityDAO dao = XfilUriEntityDAO.getInstance(XfilConstants.TableName.xfil_entity.name());
		XfilUriEntity uriEntity = (XfilUriEntity) dao.getById(dtsSessionFiler, entityId);
		// The same movie-extension and web-group rules as the list apply, so only files that could
		// appear in the list are served; anything else gets 404.
		if (uriEntity == null || !isWebTarget(dtsSessionFiler, uriEntity)) {
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		File file = new File(uriEntity.directory, uriEntity.name);
		getLogger().debug("file.getPath()=" + file.getPath());
		// The source file may have gone since the entity was stored, so existence is checked again
		// before output.
		if (file.exists()) {
			WbfwUtil.outputFile_Z(wcbArg, file);
		}
		else {
			wcbArg.getResponse().sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private boolean isWebTarget(DtsSession dtsSessionFiler, XfilUriEntity uriEntity) throws Exception {
		if (!XfilUtil.isTargetExtention(XfilConstants.getMovieExtentionList(), uriEntity.extention)) {
			return false;
		}
		// A group id missing from the map gives null, which counts as not a web target.
		XfilIndexGroup indexGroup = XfilServerUtil.getInstance().getIndexGroupMap(dtsSessionFiler).get(uriEntity.indexGroupId);
		return indexGroup != null && EtcEnumStrUtil.contains(indexGroup.text1, Function.web.name());
	}

//------------------------------------------------------------------------------------------------
// 内部クラス
//------------------------------------------------------------------------------------------------
	/**
	 * ページネーション.
	 */
	class InnerPaginationBuilder extends XwebPaginationBuilder {

		WbxTokenContext tokenContext;
		String area1;

		/**
		 * Links carry only token and page, never the keyword, so form_L2 sees no keyword and
		 * reuses the cached list for the chosen page.
		 */
		@Override
		protected String createHref(WbsArgument wcbArg, int pageNo) throws Exception {

			// 遷移先。

			String param1 = WbfwUtil.createParameter(SessionAttributeKey.token.name(), XwebUtil.createTokenString(tokenContext));
			String param2 = WbfwUtil.createParameter(SessionAttributeKey.page.name(), Integer.toString(pageNo));
			String href = XwebUtil.toRelativePath(wcbArg.getRequest(), Method.form) + WbfwUtil.createUrlQuery(param1, param2);

			return href;
		}
	}

	class InnerMdcLabelAndInputBuilder extends MdcLabelAndInputBuilder {

		@Override
		public String getLeadingIconTag(String inputName) throws Exception {

			// The leading icon submits form1 on click; tabindex 0 makes it keyboard-focusable and
			// role button marks it as a button for assistive technology.
			StringBuilder sb = new StringBuilder();
			HtmlGlobalAttribute globalAttribute = new HtmlGlobalAttribute();
			List<String> classList = XwebIconManager.createClassList(WebIcon.search);
			classList.add(MdcClass.mdc_text_field__icon.value);
			classList.add(MdcClass.mdc_text_field__icon__leading.value);
			globalAttribute.clazz = BcStringUtil.toSsv(classList);
			globalAttribute.id = "searchIcon";
			List<HtmlTagAttribute> tagAttributeList = new ArrayList<>();
			getHtmlBuilder().addTagAttribute(tagAttributeList, "onClick", "jsfn_submit(form1)");
			getHtmlBuilder().addTagAttribute(tagAttributeList, "tabindex", "0");
			getHtmlBuilder().addTagAttribute(tagAttributeList, "role", "button");
			sb.append(XwebIconManager.createTag(globalAttribute, tagAttributeList));
			return sb.toString();
		}

	}
}

/*
 * Builds file-handler configuration objects, either by parsing a JSON array of handler settings or
 * by creating built-in defaults for one handler type. parseJson_v001 reads each array element as a
 * map and uses its handlerCode to pick the config class. Video gets the video class, the
 * document-like codes get the document class, and every other code gets the default class. The
 * values are copied from the map by field, and the list is sorted on priority.
 * createFileHandlerConfig uses the same class split, fills fixed defaults per type, and sets the
 * handler code and the CSV list of file globs for that type's category.
 */
package jp.co.talrilia.module.xfil.common;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BsSortUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.mmdx.MmdxValueMapper;
import jp.co.talrilia.module.xfil.common.XfilConstants.FileHandlerDef;
import jp.co.talrilia.module.xfil.model.v001.XfilAbstrractConfig;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDefault;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigDocument;
import jp.co.talrilia.module.xfil.model.v001.XfilConfigVideo;

public final class XfilFileHandlerConfigUtil {
	
	private XfilFileHandlerConfigUtil() {
	}
	
	/**
	 * Default upper file size given to every document config that createFileHandlerConfig creates:
	 * 5 * 1024 = 5120.
	 */
	static final long fileMaxSize = 5*1024;
	/**
	 * Timeout applied to every config that createFileHandlerConfig creates, whatever its type.
	 */
	static final int timeoutSecDefault = 180;
	
	/**
	 * Each array element must be a JSON object, because a non-map element fails the cast below. A
	 * code that matches no listed handler, Image included, still produces an XfilConfigDefault
	 * rather than being skipped.
	 */
	public static List<XfilAbstrractConfig> parseJson_v001(String jsonStr) throws Exception {
		List<XfilAbstrractConfig> fileHandlerConfigList = new ArrayList<>();
		List<Object> tempList = JacksonUtil.getObjectMapper().readValue(jsonStr
				, new TypeReference<List<Object>>(){});
		for (Object obj : tempList) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>)obj;
			String handlerCode = (String) map.get("handlerCode");
			FileHandlerDef fileHandlerDef = FileHandlerDef.getByCode(handlerCode);
			if (fileHandlerDef == FileHandlerDef.Video) {
				XfilConfigVideo configVideo = new XfilConfigVideo();
				// Copies the map's entries onto the config's fields through MmdxValueMapper, so
				// JSON keys must match the config's field names.
				MmdxValueMapper.getInstance().setFieldValue(map, configVideo, null, false);
				fileHandlerConfigList.add(configVideo);
			} else if (fileHandlerDef == FileHandlerDef.Text
					|| fileHandlerDef == FileHandlerDef.PDF
					|| fileHandlerDef == FileHandlerDef.MsExcel
					|| fileHandlerDef == FileHandlerDef.MsWord
					|| fileHandlerDef == FileHandlerDef.MsPowerPoint
					|| fileHandlerDef == FileHandlerDef.MsPublisher
					|| fileHandlerDef == FileHandlerDef.MsVisio
					|| fileHandlerDef == FileHandlerDef.HTML
					|| fileHandlerDef == FileHandlerDef.Tika) {
				XfilConfigDocument configDocument = new XfilConfigDocument();
				MmdxValueMapper.getInstance().setFieldValue(map, configDocument, null, false);
				fileHandlerConfigList.add(configDocument);
			} else {
				XfilConfigDefault configDefault = new XfilConfigDefault();
				MmdxValueMapper.getInstance().setFieldValue(map, configDefault, null, false);
				fileHandlerConfigList.add(configDefault);
			}
		}
		// Orders the result on the configs' priority field. Configs created without a priority
		// keep whatever value their class gives them.
		BsSortUtil.sort(fileHandlerConfigList, true, "priority");
		return fileHandlerConfigList;
	}
	
	/**
	 * Returns null for any type with no branch below, so the handler code and file extensions are
	 * only set on configs that were built.
	 */
	public static XfilAbstrractConfig createFileHandlerConfig(FileHandlerDef fileHandlerDef) throws Exception {
		XfilAbstrractConfig fileHandlerConfig = null;
		if (fileHandlerDef == FileHandlerDef.Video) {
			XfilConfigVideo configVideo = new XfilConfigVideo();
			// Video gets the capture defaults from XfilVideoUtil: ten-second interval and margins,
			// and at most ten captures.
			XfilVideoUtil.setVideoConfigDefault(configVideo);
			configVideo.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configVideo;
		} else if (fileHandlerDef == FileHandlerDef.Image) {
			XfilConfigDefault configDefault = new XfilConfigDefault();
			configDefault.fileMinSize = 40;
			configDefault.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configDefault;
		} else if (fileHandlerDef == FileHandlerDef.PDF
				|| fileHandlerDef == FileHandlerDef.MsExcel) {
			XfilConfigDocument configDocument = new XfilConfigDocument();
			// PDF, MsExcel and HTML get the same settings, with full text and thumbnails both on.
			configDocument.fileMaxSize = fileMaxSize;
			configDocument.fullText = true;
			configDocument.thumbnail = true;
			configDocument.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configDocument;
		} else if (fileHandlerDef == FileHandlerDef.Text
				|| fileHandlerDef == FileHandlerDef.MsWord
				|| fileHandlerDef == FileHandlerDef.MsPowerPoint
				|| fileHandlerDef == FileHandlerDef.MsPublisher
				|| fileHandlerDef == FileHandlerDef.MsVisio) {
			XfilConfigDocument configDocument = new XfilConfigDocument();
			configDocument.fileMaxSize = fileMaxSize;
			configDocument.fullText = true;
			// These types, and Tika, extract full text but make no thumbnail.
			configDocument.thumbnail = false;
			configDocument.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configDocument;
		} else if (fileHandlerDef == FileHandlerDef.HTML) {
			XfilConfigDocument configDocument = new XfilConfigDocument();
			configDocument.fileMaxSize = fileMaxSize;
			configDocument.fullText = true;
			configDocument.thumbnail = true;
			configDocument.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configDocument;
		} else if (fileHandlerDef == FileHandlerDef.Tika) {
			XfilConfigDocument configDocument = new XfilConfigDocument();
			configDocument.fileMaxSize = fileMaxSize;
			configDocument.fullText = true;
			configDocument.thumbnail = false;
			configDocument.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configDocument;
		} else if (fileHandlerDef == FileHandlerDef.Plain) {
			XfilConfigDefault configPlain = new XfilConfigDefault();
			// Plain is the only type given an explicit priority here.
			configPlain.priority = 900;
			configPlain.timeoutSec = timeoutSecDefault;
			fileHandlerConfig = configPlain;
		}
		if (fileHandlerConfig == null) {
			return null;
		}
		fileHandlerConfig.handlerCode = fileHandlerDef.code;
		List<String> globList = XfilConstants.getGlobList(fileHandlerDef.fileCategory);
		// The extensions are stored as one CSV string built from the category's glob list.
		fileHandlerConfig.fileExtention = BcCsvUtil.toCsv(globList);
		return fileHandlerConfig;
	}

}

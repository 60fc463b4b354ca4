/*
 * Plain holder for a category's code, name, file extensions and matching file category value.
 */
package jp.co.talrilia.module.xfil.web;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.module.xfil.common.XfilConstants;

class TmpCategory {
	public String code;
	public String name;
	public List<String> extentionList = new ArrayList<>();
	public XfilConstants.FileCategory fileCategory;
}

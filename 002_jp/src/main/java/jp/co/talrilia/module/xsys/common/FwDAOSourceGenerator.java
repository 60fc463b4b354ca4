/*
 * Builds Java source text for a serializable class that has one public field per model field, with
 * each line ended by lineSep.
 */
package jp.co.talrilia.module.xsys.common;

import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.mmd.MmdModel;

public class FwDAOSourceGenerator {
	/**
	 * Public and mutable, so changing it changes the line endings of every source generated
	 * afterwards; it defaults to CRLF.
	 */
	public static String lineSep = "\r\n";
	
	/**
	 * モデルからクラスのソースを生成します。
	 * @param dataModel モデル
	 * @param className 生成するクラスの名前
	 * @return 生成したソース
	 */
	public StringBuilder generateModelSource(MmdModel dataModel, String className) throws Exception {
		StringBuilder strbuf = new StringBuilder(2048);
		strbuf.append("import java.io.*;"+lineSep+lineSep+lineSep);
		
		strbuf.append("public class "+className+" extends Object implements Serializable {"+lineSep+lineSep+lineSep);
		
		for (int i=0; i<dataModel.getFieldCount(); i++) {
			MmdField mmdField = dataModel.getField(i);
			// Example: a field named age with dataClass Integer yields "  public java.lang.Integer
			// age;", because getName returns the fully qualified name.
			strbuf.append("  public "+mmdField.dataClass.getName()+" "+mmdField.fieldName+";"+lineSep);
		}
		
		strbuf.append(lineSep+lineSep+"}"+lineSep);
		
		return strbuf;
	}
	
	/**
	 * 文字列を "" でくくります。
	 * @param str 文字列
	 * @return ""でくくられた文字列
	 */
	public static String addDQ(String str) {
		// Example: addDQ("a") gives "\"a\"". Inner quotes are not escaped, and null becomes the
		// text null in quotes.
		return "\""+str+"\"";
	}
}

/*
 * Holds shared constants for the module: database location values, feature flags, the app-type and
 * command-line-argument enums, and helpers that stamp workbook metadata. The Workbook overload
 * takes the current time and the application name and version, then dispatches to the XSSF or HSSF
 * overload. Each of those writes the creation date, creator and title into that format's document
 * properties.
 */
package jp.co.talrilia.module.xsys.common;

import java.util.Date;
import java.util.Optional;

import jp.co.talrilia.app.common.AfbApplication;
import jp.co.talrilia.app.common.AfbLogUtil;
import jp.co.talrilia.base.core.BcTimeUtil;

import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class XsysConstants {
	
	private XsysConstants() {
	}
	
	public static final String DB_user = "xsys_admin";
	public static final String DB_password = "DB_PASSWORD_PLACEHOLDER";
	public static final String DB_name = "main";
	/**
	 * A virtual path with the ${APP} prefix, the same form AfbApplication.toReal resolves
	 * elsewhere; here it evaluates to "${APP}data/main".
	 */
	public static final String FP_dbPath = "${APP}data/"+DB_name;
	public static final int SCHEMA_VERSION = 6;
	
	public static final boolean MODELR = false;
	public static final boolean TASK = false;
	public static final boolean DOWNLOAD = false;
	
	public static final String MDPK_type = "type";
	
	/**
	 * Each constant carries the string matched against the application's type property;
	 * XsysClientModule compares the type with CsvDiffex.appType to pick the CSV pane.
	 */
	public static enum AppType {
		DatabaseClient("rydeen"),		// DB作成
		MovieFiler("movie_filer"),		// ムービー
		CsvDiffex("csv_diffex"); 		// DIFF 比較
		public final String appType;
		private AppType(String appType) {
			this.appType = appType;
		}
	}
	
	/**
	 * Each value is the literal switch passed to BcArgumentUtil.getArgumentValue; for example,
	 * file1 is looked up as "-file1".
	 */
	public enum AppArg {
		// file1
		file1("-file1"),
		// file2
		file2("-file2"),
		// excel で出力する
		workbook("-workbook"),
		// コメント行あり
		comment("-comment"),
		// help
		help("-help"),
		// h
		h("-h"),
		// ?
		questionMark("-?"),
		;
		
		/** 値 */
		public final String value;
		/** コンストラクタ */
		private AppArg(String value) {
			this.value = value;
		}
	}
	
	/**
	 * set workbook Properties
	 */
	public static void setWorkbookProperties(XSSFWorkbook workbook, Date date, String creator, String title) throws Exception {
		POIXMLProperties xmlProps = workbook.getProperties();
		POIXMLProperties.CoreProperties coreProps = xmlProps.getCoreProperties();
		// Optional.of throws NullPointerException for a null date, so a non-null date is required
		// here.
		Optional<Date> date2 = Optional.of(date);
		coreProps.setCreated(date2);
		coreProps.setCreator(creator);
		coreProps.setTitle(title);
	}
	
	/**
	 * set workbook SummaryInformation
	 */
	public static void setWorkbookProperties(HSSFWorkbook workbook, Date date, String creator, String title) throws Exception {
		SummaryInformation summaryInformation = workbook.getSummaryInformation();
		// A workbook may lack summary information. In that case it is created once and read again,
		// so the setters below have a target.
		if (summaryInformation == null) {
			workbook.createInformationProperties();
			summaryInformation = workbook.getSummaryInformation();
		}
		summaryInformation.setCreateDateTime(date);
		summaryInformation.setAuthor(creator);
		summaryInformation.setTitle(title);
	}
	
	/**
	 * set workbook Properties
	 */
	public static void setWorkbookProperties(Workbook workbook, String title) throws Exception {
		// 作成日時
		Date date = BcTimeUtil.createCalendar().getTime();
		// 作成者
		AfbApplication application = AfbApplication.getInstance();
		String creator = AfbLogUtil.appNameAndVersion(application.getApplicationContext());
		
		// set properties
		if (workbook instanceof XSSFWorkbook) {
			setWorkbookProperties((XSSFWorkbook) workbook, date, creator, title);
		} else if (workbook instanceof HSSFWorkbook) {
			setWorkbookProperties((HSSFWorkbook) workbook, date, creator, title);
		}
	}
}

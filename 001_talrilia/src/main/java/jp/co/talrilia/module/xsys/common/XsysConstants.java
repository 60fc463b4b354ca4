/*
 * Holds shared settings, flag constants, enums for application types, task types and command-line
 * flags, and helpers that stamp creation date, creator and title onto Apache POI workbooks. The
 * two-argument workbook helper computes the date and creator itself, then passes them to the XSSF
 * or HSSF overload according to the workbook's runtime class. TaskType links a numeric task id to
 * a bridge class name, and getById looks it up.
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
	 * Built at compile time from DB_name, giving "${APP}data/main"; nothing in this class replaces
	 * the ${APP} token.
	 */
	public static final String FP_dbPath = "${APP}data/"+DB_name;
	public static final int SCHEMA_VERSION = 7;

	/**
	 * These flags are compile-time constant false values, so javac can drop any code guarded by if
	 * on them.
	 */
	public static final boolean MODELR = false;

	public static final boolean TASK = false;
	public static final boolean DOWNLOAD = false;

	// MDPK
	public final static String MDPK_type = "type";


	// MAIN

	public enum HttpServerProperty {
		hostName, port, sessionTimeout, siteName
	}

	public enum Function {
		web
	}

	public enum AppType {
		/**
		 * Each constant carries the lowercase key in appType, separate from its enum name.
		 */
		DatabaseClient("rydeen"),
		MovieFiler("movie_filer"),
		CsvDiffex("csv_diffex"),
		;
		public final String appType;
		AppType(final String appType) {
			this.appType = appType;
		}
	}

	/** org.apache.poi.ss.usermodel.Workbook properties 用 */
	public static void setWorkbookProperties(XSSFWorkbook workbook, Date created, String creator, String title)
			throws Exception {
		final POIXMLProperties props = workbook.getProperties();
		final POIXMLProperties.CoreProperties coreProperties = props.getCoreProperties();
		// CoreProperties takes an Optional here, and Optional.of throws NullPointerException when
		// created is null, so callers must pass a date.
		coreProperties.setCreated(Optional.of(created));
		coreProperties.setCreator(creator);
		coreProperties.setTitle(title);
	}

	/** org.apache.poi.ss.usermodel.Workbook properties 用 */
	public static void setWorkbookProperties(HSSFWorkbook workbook, Date created, String creator, String title)
			throws Exception {
		// A new HSSFWorkbook may have no summary property set, so one is created first and the
		// read below has an object to write into.
		if (workbook.getSummaryInformation() == null) {
			workbook.createInformationProperties();
		}
		final SummaryInformation si = workbook.getSummaryInformation();
		si.setCreateDateTime(created);
		si.setAuthor(creator);
		si.setTitle(title);
	}

	/** org.apache.poi.ss.usermodel.Workbook properties 用 */
	public static void setWorkbookProperties(Workbook workbook, String title)
			throws Exception {
		// The timestamp comes from BcTimeUtil's calendar at call time, and the creator string from
		// the running application's name and version.
		final Date created = BcTimeUtil.createCalendar().getTime();
		final AfbApplication application = AfbApplication.getInstance();
		final String creator = AfbLogUtil.appNameAndVersion(application.getApplicationContext());
		// Any other Workbook implementation falls through both branches and is returned unchanged,
		// with no exception.
		if( workbook instanceof XSSFWorkbook ) {
			setWorkbookProperties((XSSFWorkbook) workbook, created, creator, title);
		}
		else if( workbook instanceof HSSFWorkbook ) {
			setWorkbookProperties((HSSFWorkbook)workbook, created, creator, title);
		}
	}



	//AUTHORIZE

	public static String DTS_dbTool = "dbTool";

	public static String createDatasourceName(final long id) {
		// Builds the name as the "xsys-" prefix followed by the decimal id, so id 1 gives
		// "xsys-1".
		return new StringBuilder("xsys-").append(id).toString();
	}

	/**
	 * The static method is called during class initialization, so this field holds "xsys-1".
	 */
	public static String DTS_filer = createDatasourceName(1);
	public static String DTS_image_e01 = "image_e01";



	//XSYS

	/**
	 * システムジョブのタスクの種類 (xsys_task.task_type_id)。bridgeClassName はその種類を実行する
	 * XsysAbstractTaskBridge のサブクラス。
	 */
	public enum TaskType {
		/** データソースのレポート: テーブルの行数と整数キーの使用率を CSV に書く (value1 はデータソースID) */
		report(1, "jp.co.talrilia.module.xdts.server.XdtsTaskBridge"),
		;
		public final int id;
		public final String bridgeClassName;
		TaskType(int id, String bridgeClassName) {
			this.id = id;
			this.bridgeClassName = bridgeClassName;
		}

		/** @return ID の種類。無ければ null */
		public static TaskType getById(int id) {
			// Linear scan over the constants, for example getById(1) returns report.
			for (TaskType taskType : values()) {
				if (taskType.id == id) {
					return taskType;
				}
			}
			// Unknown ids, such as 2 while only report exists, give null, so callers must check
			// for it.
			return null;
		}
	}

	public enum AppArg {
		if1("-if1"), if2("-if2"), of1("-of1"), of2("-of2"), workbook1("-workbook1"), workbook2("-workbook2"),
		file1("-file1"), file2("-file2"), workbook("-workbook"),
		comment("-comment"),
		/**
		 * These are three separate constants with the values "-help", "-h" and "-?".
		 */
		help("-help"), h("-h"), questionMark("-?");
		public final String value;
		AppArg(String value) {this.value = value;}
	}


}

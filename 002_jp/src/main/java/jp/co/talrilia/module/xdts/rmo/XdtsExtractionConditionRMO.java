/*
 * Serves remote calls that save, load, list, delete and copy stored extraction conditions through
 * XdtsExtractionConditionDAO, and builds a new condition from a SQL query. Save and copy share
 * createName, which keeps names unique per profile with a counter suffix on each clash. Building
 * validates the query, parses it, runs it on a work session for the profile limited to one row to
 * read column metadata, and then merges the resulting field list into the parsed condition.
 * Everything is returned wrapped in a BcResult, so validation errors reach the client as data.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.log.BcLogger;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.base.util.BcResult;
import jp.co.talrilia.base.util.BcWords;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.datasource.util.ScfMmdServerUtil;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.etc.util.EtcWordUtil;
import jp.co.talrilia.module.xdts.common.XdtsSqlParser;
import jp.co.talrilia.module.xdts.common.XdtsSqlParserUtil;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.dao.XdtsExtractionConditionDAO;
import jp.co.talrilia.module.xdts.model.v001.XdtsExtractionCondition;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

/**
 * 抽出条件RMOクラス
 */
public class XdtsExtractionConditionRMO extends RmiAbstractRMO {
	public static enum Method implements RmiRemoteMethod{
		/** エンティティの保存 */
		putEntity,
		/** エンティティの削除 */
		deleteEntity,
		/** エンティティの読み込み */
		getEntity,
		/** 抽出条件のリストを取得 */
		getList,
		/** 抽出条件のコピーを作成。コピー先指定 */
		copyExtractionCondition,
		/** 抽出条件の作成 */
		createExtractionCondition,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * Prefix for default names, built once per instance from the shared word for extraction
	 * condition plus a hyphen; a blank name becomes this prefix plus the entity id.
	 */
	String namePrefix = BcWords.getInstance().extractionCondition + "-";

	/**
	 * 抽出条件の保存
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void putEntity(RmiRmoArgument rmoArg) throws Exception {
		XdtsExtractionCondition extractionCondition = (XdtsExtractionCondition)rmoArg.getRequest().getData();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		// The name is trimmed and the group path reformed first, so a name that trims to empty
		// takes the generated-name branch below.
		extractionCondition.name = BcStringUtil.trim(extractionCondition.name);
		extractionCondition.group = XdtsUtil.reformPath(extractionCondition.group);

		XdtsExtractionConditionDAO.getInstance().putEntity(dtsSession, extractionCondition);

		//名前が未設定の場合データに基づくネーミング
		if(BcStringUtil.isEmpty(extractionCondition.name)) {
			// Naming runs after the first save and uses the id the condition holds at that point;
			// the second save stores the generated name.
			extractionCondition.name = createName(dtsSession, extractionCondition.profileId, extractionCondition.id, null, namePrefix);
			XdtsExtractionConditionDAO.getInstance().putEntity(dtsSession, extractionCondition);
		}

		//デバッグ
		getLogger().debug(XdtsUtil.createInfo(extractionCondition));

		rmoArg.getRespons().addData(extractionCondition);
	}

	/**
	 * 抽出条件の削除
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	@SuppressWarnings("unchecked")
	public void deleteEntity(RmiRmoArgument rmoArg) throws Exception {
		Collection<Integer> entityIdCollection = (Collection<Integer>)rmoArg.getRequest().getData();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		XdtsExtractionCondition extractionCondition = new XdtsExtractionCondition();
		int cnt = 0;
		// One object is reused with only its id changed per pass; cnt sums the DAO's returned
		// counts, so an empty collection answers 0.
		for(int entityId:entityIdCollection) {
			extractionCondition.id = entityId;
			cnt += XdtsExtractionConditionDAO.getInstance().deleteEntity(dtsSession, extractionCondition);
		}

		rmoArg.getRespons().addData(cnt);
	}

	/**
	 * 抽出条件読み込み
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void getEntity(RmiRmoArgument rmoArg) throws Exception {
		int entityId = rmoArg.getRequest().getDataAsInteger();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		XdtsExtractionCondition extractionCondition = XdtsExtractionConditionDAO.getInstance().getById(dtsSession, entityId);
		rmoArg.getRespons().addData(extractionCondition);
	}

	/**
	 * 抽出条件リストの取得
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void getList(RmiRmoArgument rmoArg) throws Exception {
		int profileId = rmoArg.getRequest().getDataAsInteger();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		List<XdtsExtractionCondition> extractionConditionList = XdtsExtractionConditionDAO.getInstance().getList(dtsSession,profileId);
		rmoArg.getRespons().addData(extractionConditionList);
	}


	/**
	 * 抽出条件のコピーを作成。コピー先指定
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	@SuppressWarnings("unchecked")
	public void copyExtractionCondition(RmiRmoArgument rmoArg) throws Exception {
		// Request items are read in this order: target profile id, ids to copy, then target group.
		int profileId = rmoArg.getRequest().getDataAsInteger();
		Collection<Integer> extractionConditionIdCollection = (Collection<Integer>)rmoArg.getRequest().getData();
		String group = rmoArg.getRequest().getDataAsString();

		DtsSession dtsSession = rmoArg.getDtsSession(this);

		List<XdtsExtractionCondition> extractionConditionList = new ArrayList<XdtsExtractionCondition>();
		for(int extractionConditionId:extractionConditionIdCollection) {

			XdtsExtractionCondition extractionCondition = XdtsExtractionConditionDAO.getInstance().getById(dtsSession, extractionConditionId);
			// The copy is moved to the target profile before naming, so uniqueness is checked
			// there; the source id only shapes the name if the source name is blank.
			extractionCondition.profileId = profileId;
			extractionCondition.name = createName(dtsSession, extractionCondition.profileId, extractionCondition.id, extractionCondition.name, namePrefix);
			// The id is set to -1 only after createName has used it, and before the save.
			extractionCondition.id = -1;
			extractionCondition.group = group;
			XdtsExtractionConditionDAO.getInstance().putEntity(dtsSession, extractionCondition);
			extractionConditionList.add(extractionCondition);
		}

		rmoArg.getRespons().addData(extractionConditionList);
	}

	/**
	 * ネーミング
	 * @param dtsSession DTSセッション
	 * @param profileId プロファイルID
	 * @param entityId TABLEデータID
	 * @param origName 基本名
	 * @param namePrefix ネーム接頭
	 * @return ネーム
	 * @throws Exception 例外
	 */
	public String createName(DtsSession dtsSession,int profileId,int entityId,String origName,String namePrefix) throws Exception {
		// Same probing as the custom SQL version, but through XdtsExtractionConditionDAO. Example:
		// origName null, entityId 7: prefix plus "7" is tried first. If taken, the base becomes
		// getBaseName of that name, or the name itself, and try n appends toElement(n).
		if(BcStringUtil.isEmpty(origName)) {
			origName = namePrefix + entityId;
		}
		String newName = BcStringUtil.toStringNotNull(origName);
		String baseName = null;
		int tryCnt = 0;
		while(true) {
			XdtsExtractionCondition extractionCondition = XdtsExtractionConditionDAO.getInstance().getByName(dtsSession, profileId, newName);
			if(extractionCondition == null)
				break;
			if(BcStringUtil.isEmpty(baseName)) {
				baseName = EtcWordUtil.getBaseName(origName);
				if(BcStringUtil.isEmpty(baseName))
					baseName = origName;
			}
			tryCnt++;
			newName = baseName + EtcEnumStrUtil.toElement(Integer.valueOf(tryCnt));
		}
		return newName;
	}


	/**
	 * 抽出条件の作成
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void createExtractionCondition(RmiRmoArgument rmoArg) throws Exception {
		// Profile id and query text are read from the request in that order.
		int profileId = rmoArg.getRequest().getDataAsInteger();
		String query = rmoArg.getRequest().getDataAsString();

		BcLogUtil.debug("profileId="+profileId+" query="+query);

		//基準となるセッションを取得
		DtsSession dtsSessionMain = rmoArg.getDtsSession(this);
		//作業用セッションを作成
		DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSessionMain,profileId);
		// The work session comes from the profile's own session factory, so the query runs against
		// that profile's database; finally releases it even when building throws.
		DtsSession workSession = dtsSessionFactory.createSession(this);

		BcResult result;
		try {
			workSession.getSqlContext();
			result = createExtractionCondition_L2(workSession,query,BcLogUtil.getDefaultLogger());
		}finally {
			workSession.desturuct();
		}
		// Only a successful result carries a condition as its user object. It gets the profile id
		// here because createExtractionCondition_L2 is not given one. The result is returned
		// either way, errors included.
		if(!result.hasError()) {
			XdtsExtractionCondition extractionCondition = (XdtsExtractionCondition)result.getUserObject();
			extractionCondition.profileId = profileId;
		}
		rmoArg.getRespons().addData(result);
	}


	/**
	 * 抽出条件の作成処理
	 * @param dtsSession DTSセッション
	 * @param query クエリ
	 * @param logger ロガー
	 * @return 結果
	 * @throws Exception 例外
	 */
	public BcResult createExtractionCondition_L2(DtsSession dtsSession,String query,BcLogger logger) throws Exception {
		// If validateSql reports errors, that result is returned as is, with no user object and
		// nothing parsed or executed.
		BcResult result = XdtsUtil.validateSql(query,false);
		if(result.hasError())
			return result;

		XdtsSqlParser sqlParser = new XdtsSqlParser();
		// Unlike in dataView, a parse exception here is not caught and propagates to the caller.
		XdtsExtractionCondition extractionCondition = sqlParser.createExtractionCondition(query);

		Statement stmt = dtsSession.getConnection().createStatement();
		List<MmdField> mmdFieldList = null;
		try {
			//列情報のみ必要なため1行に制限
			stmt.setMaxRows(1);
			// With max rows set to 1, at most one row comes back; only the result set's metadata
			// is used.
			ResultSet rs = stmt.executeQuery(query);
			Map<String,MmdField> mmdFieldMap = null;
			DtsWordManager wordManager = dtsSession.getSessionFactory().wordManager;
			List<String> columnNameList = null;
			// The field list is built from the metadata, the parser's supplement and the session
			// factory's word manager, with the field map and column name list passed as null.
			mmdFieldList = ScfMmdServerUtil.createMmdFieldList(rs.getMetaData(), mmdFieldMap, wordManager , sqlParser.rsmdSupplement, Locale.getDefault(), columnNameList);
			rs.close();
		}catch(Exception ex) {
			// The catch only rethrows; the statement is closed in finally either way, while the
			// result set is closed only on the success path.
			throw ex;
		}finally {
			stmt.close();
		}
		BcLogUtil.debug("mmdFieldList.size()="+mmdFieldList.size());
		for(int i=0;i<mmdFieldList.size();i++) {
			MmdField mmdField = mmdFieldList.get(i);
			BcLogUtil.debug("mmdField.tableColumnName="+mmdField.tableColumnName);
		}
		// The parsed condition is completed from the column field list, with notes going to the
		// logger passed in.
		XdtsSqlParserUtil.createExtractionCondition(extractionCondition, mmdFieldList, logger);

		// The built condition travels back as the user object of the validation result.
		result.setUserObject(extractionCondition);
		return result;
	}
}

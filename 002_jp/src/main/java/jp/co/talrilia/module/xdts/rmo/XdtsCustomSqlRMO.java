/*
 * Serves remote calls that save, load, list, delete and copy stored custom SQL entries through
 * XdtsCustomSqlDAO, each working in the caller's DtsSession and adding its outcome to the
 * response. Saving and copying both pass through createName, which keeps a name unique within a
 * profile by probing the DAO and appending a counter-based suffix on each clash.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.etc.util.EtcEnumStrUtil;
import jp.co.talrilia.etc.util.EtcWordUtil;
import jp.co.talrilia.module.xdts.common.XdtsUtil;
import jp.co.talrilia.module.xdts.dao.XdtsCustomSqlDAO;
import jp.co.talrilia.module.xdts.model.XdtsCustomSql;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

/**
 * カスタムSQLRMOクラス
 */
public class XdtsCustomSqlRMO extends RmiAbstractRMO {
	/**
	 * getMethodName returns name(), so each remote method name is exactly the constant's spelling,
	 * matching the public method of that name below.
	 */
	public static enum Method implements RmiRemoteMethod{
		/** エンティティの保存 */
		putEntity,
		/** エンティティの読み込み */
		getEntity,
		/** エンティティの削除 */
		deleteEntity,
		/** カスタムSQLのリストを取得 */
		getCustomSqlList,
		/** カスタムSQLのコピーを作成。コピー先指定 */
		copyCustomSql;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * Prefix for generated names: a blank name becomes this prefix plus the data id, e.g. id 42
	 * gives "SQL-42".
	 */
	String namePrefix = "SQL-";

	/**
	 * カスタムSQLの保存
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void putEntity(RmiRmoArgument rmoArg) throws Exception {
		XdtsCustomSql customSql = (XdtsCustomSql)rmoArg.getRequest().getData();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		// The name is trimmed and the group path reformed before saving, so a name that trims to
		// empty takes the generated-name branch below.
		customSql.name = BcStringUtil.trim(customSql.name);
		customSql.group = XdtsUtil.reformPath(customSql.group);

		XdtsCustomSqlDAO.getInstance().putEntity(dtsSession, customSql);

		//名前が未設定の場合データに基づくネーミング
		if(BcStringUtil.isEmpty(customSql.name)) {
			// Naming runs after the first save and uses the data id the entity holds at that
			// point; the second save stores the generated name.
			customSql.name = createName(dtsSession, customSql.profileId, customSql.getDataId(), null, namePrefix);
			XdtsCustomSqlDAO.getInstance().putEntity(dtsSession, customSql);
		}

		rmoArg.getRespons().addData(customSql);
	}

	/**
	 * カスタムSQLの読み込み
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void getEntity(RmiRmoArgument rmoArg) throws Exception {
		int entityId = rmoArg.getRequest().getDataAsInteger();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		XdtsCustomSql customSql = (XdtsCustomSql)XdtsCustomSqlDAO.getInstance().getById(dtsSession, entityId);

		rmoArg.getRespons().addData(customSql);
	}


	/**
	 * カスタムSQLの削除
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	@SuppressWarnings("unchecked")
	public void deleteEntity(RmiRmoArgument rmoArg) throws Exception {
		Collection<Integer> entityIdCollection = (Collection<Integer>)rmoArg.getRequest().getData();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		XdtsCustomSql sustomSql = new XdtsCustomSql();
		int cnt = 0;
		// One object is reused and only its data id changes per pass; cnt sums what the DAO
		// returns for each delete, so an empty collection answers 0.
		for(int entityId:entityIdCollection) {
			sustomSql.setDataId(entityId);
			cnt += XdtsCustomSqlDAO.getInstance().deleteEntity(dtsSession, sustomSql);
		}

		rmoArg.getRespons().addData(cnt);
	}


	/**
	 * カスタムSQLリストの取得
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	public void getCustomSqlList(RmiRmoArgument rmoArg) throws Exception {
		int profileId = rmoArg.getRequest().getDataAsInteger();
		DtsSession dtsSession = rmoArg.getDtsSession(this);

		List<XdtsCustomSql> customSqlList = XdtsCustomSqlDAO.getInstance().getList(dtsSession,profileId);
		rmoArg.getRespons().addData(customSqlList);
	}


	/**
	 * カスタムSQLのコピーを作成。コピー先指定
	 * @param rmoArg RMO引数
	 * @throws Exception 例外
	 */
	@SuppressWarnings("unchecked")
	public void copyCustomSql(RmiRmoArgument rmoArg) throws Exception {
		// Request items are read in this order: target profile id, ids to copy, then target group.
		int profileId = rmoArg.getRequest().getDataAsInteger();
		Collection<Integer> customSqlIdCollection = (Collection<Integer>)rmoArg.getRequest().getData();
		String group = rmoArg.getRequest().getDataAsString();

		getLogger().debug("copyCustomSql:profileId="+profileId);

		DtsSession dtsSession = rmoArg.getDtsSession(this);

		List<XdtsCustomSql> customSqlList = new ArrayList<XdtsCustomSql>();
		for(int customSqlId:customSqlIdCollection) {

			getLogger().debug("copyCustomSql:customSqlId="+customSqlId);

			XdtsCustomSql customSql = (XdtsCustomSql)XdtsCustomSqlDAO.getInstance().getById(dtsSession, customSqlId);

			getLogger().debug("customSql="+customSql);

			// The copy is moved to the target profile before naming, so uniqueness is checked
			// there; the source name is the base, and the source id only matters if that name is
			// blank.
			customSql.profileId = profileId;
			customSql.name = createName(dtsSession, customSql.profileId, customSql.getDataId(), customSql.name, namePrefix);
			// Both ids are set to -1 after the name is built and before the save, so putEntity
			// does not receive the source entry's ids.
			customSql.setObjectId(-1L);
			customSql.setDataId(-1);
			customSql.group = group;
			XdtsCustomSqlDAO.getInstance().putEntity(dtsSession, customSql);
			customSqlList.add(customSql);
		}

		rmoArg.getRespons().addData(customSqlList);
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
		// With no base name, the candidate is prefix plus entityId. Each candidate is looked up by
		// name in the profile; the first with no match is returned. On the first clash the base
		// becomes EtcWordUtil.getBaseName(origName), or origName if that is empty, and try n
		// appends toElement(n). Example: origName null, entityId 7: "SQL-7" is tried, then base
		// plus toElement(1) if taken.
		if(BcStringUtil.isEmpty(origName)) {
			origName = namePrefix + entityId;
		}
		String newName = BcStringUtil.toStringNotNull(origName);
		String baseName = null;
		int tryCnt = 0;
		while(true) {
			getLogger().debug("newName="+newName);
			XdtsCustomSql customSql = XdtsCustomSqlDAO.getInstance().getByName(dtsSession, profileId, newName);
			if(customSql == null)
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
}

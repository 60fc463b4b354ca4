/*
 * Remote lookup of an indexed file entity by folder and name, used to tell whether a path is
 * already registered.
 */
package jp.co.talrilia.module.xfil.rmo;

import java.util.List;

import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.module.xfil.server.XfilServerUtil;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

/**
 * インデックスのファイルのエンティティの RMO
 */
public class XfilUriEntityRMO extends RmiAbstractRMO {

	public static enum Method implements RmiRemoteMethod {
		/** パスで登録済みのエンティティ */
		getUriByPath,
		;

		@Override
		public String getMethodName() {
			return name();
		}
	}

	/**
	 * 要求: エンティティ (フォルダと名前、インデックスグループ (0 以下は全て))。
	 * 応答: 同じパスで登録済みの最初のエンティティ (無ければ null)
	 */
	public void getUriByPath(RmiRmoArgument rmoArg) throws Exception {
		XfilUriEntity uriEntity = (XfilUriEntity) rmoArg.getRequest().getData();
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		// The request's indexGroupId, directory and name are passed through unchanged. When
		// several rows share the path, only the first one the DAO returns is sent back.
		List<XfilUriEntity> list = XfilServerUtil.getInstance().getUriEntityDAO().getListByPath(dtsSession, uriEntity.indexGroupId, uriEntity.directory, uriEntity.name, false);
		rmoArg.getRespons().addData(BcCollectionUtil.getFirst(list));
	}
}

/*
 * Serves two remote calls for a profile's word definitions. getWordList reads a profile id from
 * the request and returns that profile's stored words through the response. putWordCollection
 * reads the profile id and then a word collection and a field collection from the request,
 * replaces the stored words for the profile with the new ones, and pushes the words and fields
 * into the server-side session factory of that profile. The live word manager and field map are
 * therefore updated directly from the same request data that was persisted.
 */
package jp.co.talrilia.module.xdts.rmo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.log.BcLogUtil;
import jp.co.talrilia.base.mmd.MmdField;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactory;
import jp.co.talrilia.datasource.util.DtsWordManager;
import jp.co.talrilia.etc.model.EtcWord;
import jp.co.talrilia.etc.util.EtcWordUtil;
import jp.co.talrilia.module.xdts.dao.XdtsWordDAO;
import jp.co.talrilia.module.xdts.server.XdtsSessionFactoryManager;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

public class XdtsWordRMO extends RmiAbstractRMO
{
	/**
	 * getMethodName returns the constant's own name, which matches the handler method of the same
	 * name in this class.
	 */
	public static enum Method implements RmiRemoteMethod
	{
		getWordList,
		putWordCollection,
		;

		@Override
		public String getMethodName()
		{
			return name();
		}
	}

	/**
	 * @param rmoArg rmo引数
	 * @throws Exception
	 */
	public void getWordList(RmiRmoArgument rmoArg) throws Exception
	{
		//プロファイルID
		int profileId = rmoArg.getRequest().getDataAsInteger();
		// The session is taken from the argument for this RMO and used for the DAO read.
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		//単語動的項目定義情報取得
		List<EtcWord> wordList = XdtsWordDAO.getInstance().getListByProfileId(dtsSession, profileId);
		rmoArg.getRespons().addData(wordList);
	}

	/**
	 * @param rmoArg rmo引数
	 * @throws Exception
	 */
	public void putWordCollection(RmiRmoArgument rmoArg) throws Exception
	{
		//プロファイルID
		int profileId = rmoArg.getRequest().getDataAsInteger();
		@SuppressWarnings("unchecked")
		Collection<EtcWord> wordCollection = (Collection<EtcWord>) rmoArg.getRequest().getData();
		@SuppressWarnings("unchecked")
		Collection<MmdField> filedCollection = (Collection<MmdField>) rmoArg.getRequest().getData();
		// The delete runs before the insert, so the profile's stored words are replaced rather
		// than added to.
		DtsSession dtsSession = rmoArg.getDtsSession(this);
		//既存の単語動的項目定義情報を削除
		int cnt = XdtsWordDAO.getInstance().deleteByProfileId(dtsSession, profileId);
		BcLogUtil.debug("既存データ削除数=" + cnt);
		//単語動的項目定義情報を登録
		// 単語 (EtcWord) はプロファイルを持たないので、プロファイルIDも渡す
		XdtsWordDAO.getInstance().putEntityCollection(dtsSession, profileId, wordCollection);
		BcLogUtil.debug("永続化数=" + wordCollection.size());
		//サーバ側に単語を設定
		DtsSessionFactory dtsSessionFactory = XdtsSessionFactoryManager.getInstance().getSessionFactory(dtsSession, profileId);
		DtsWordManager wordManager = dtsSessionFactory.wordManager;
		EtcWordUtil.setWordCollection(wordManager, wordCollection);
		//サーバ側にフィールドを設定
		Map<String, MmdField> mmdFieldMap = dtsSessionFactory.mmdFieldMap;
		for(MmdField mmdField : filedCollection)
		{
			// The field's column name is lower-cased in place before being used as the key, so
			// "WORD_ID" is stored under "word_id" and replaces any earlier entry with that key.
			mmdField.tableColumnName = mmdField.tableColumnName.toLowerCase();
			mmdFieldMap.put(mmdField.tableColumnName, mmdField);
		}
	}
}

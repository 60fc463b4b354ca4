/*
 * Looks up accounts in a named site data source and keeps one cached instance per data source
 * name. Each lookup opens its own session, reads the account by person ID and closes the session
 * before returning.
 */
package jp.co.talrilia.module.wbs1.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.wbs1.dao.Wbs1AccountDAO;
import jp.co.talrilia.module.wbs1.model.Wbs1Account;

/**
 * サイトのデータソースごとの、人（アカウント）を引くもの.
 */
public class PersonManager {

	private static final Map<String, PersonManager> instanceMap = new ConcurrentHashMap<String, PersonManager>();

	/** サイトのデータソース名 */
	private final String dataSourceName;

	private PersonManager(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	/**
	 * @param dataSourceName サイトのデータソース名
	 * @return そのデータソースのもの
	 */
	public static PersonManager getInstance(String dataSourceName) {
		// computeIfAbsent creates at most one instance per name, even under concurrent calls; a
		// null name makes ConcurrentHashMap throw NullPointerException.
		return instanceMap.computeIfAbsent(dataSourceName, PersonManager::new);
	}

	/**
	 * @param personId 人のID
	 * @return アカウント、無ければ null
	 * @throws Exception 例外
	 */
	public Wbs1Account getAccountByPersonId(long personId) throws Exception {
		try (DtsSession dtsSession = DtsSessionFactoryManegaer.getInstance().createSession(dataSourceName, this)) {
			return Wbs1AccountDAO.getInstance().getById(dtsSession, personId);
		}
	}
}

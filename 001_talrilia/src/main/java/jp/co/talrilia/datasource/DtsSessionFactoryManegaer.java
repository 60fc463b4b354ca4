/*
 * Keeps a single process-wide registry of data sources keyed by name in a ConcurrentHashMap.
 * Factories are registered with addSessionFactory and looked up by name (null when absent) or as
 * "main"; createSession turns a missing name into an exception instead of a null.
 */
package jp.co.talrilia.datasource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * データソース (DtsSessionFactory) を名前で管理する。
 */
public class DtsSessionFactoryManegaer {

	/** プログラム自身のデータベースの名前 */
	private static final String NAME_main = "main";

	/**
	 * Created when the class loads; the private constructor allows no other instance.
	 */
	private static final DtsSessionFactoryManegaer instance = new DtsSessionFactoryManegaer();

	private final Map<String, DtsSessionFactory> sessionFactoryMap = new ConcurrentHashMap<String, DtsSessionFactory>();

	private DtsSessionFactoryManegaer() {
	}

	public static DtsSessionFactoryManegaer getInstance() {
		return instance;
	}

	/** 名前で登録する (同じ名前は置き換える) */
	public void addSessionFactory(DtsSessionFactory sessionFactory) {
		// Replacing an entry does not close the previous factory's connections.
		sessionFactoryMap.put(sessionFactory.getName(), sessionFactory);
	}

	/** @return 登録が無ければnull */
	public DtsSessionFactory getSessionFactory(String name) {
		return sessionFactoryMap.get(name);
	}

	/** プログラム自身のデータベース ("main") */
	public DtsSessionFactory getSessionFactoryMain() {
		return getSessionFactory(NAME_main);
	}

	/** 登録されたデータソースのMap (名前がキー) */
	public Map<String, DtsSessionFactory> getSessionFactoryMap() {
		// The live map is returned, so changes through it change the registry.
		return sessionFactoryMap;
	}

	/**
	 * 名前のデータソースのセッションを作る。
	 * @throws Exception 登録が無い場合
	 */
	public DtsSession createSession(String name, Object owner) throws Exception {
		DtsSessionFactory sessionFactory = getSessionFactory(name);
		if (sessionFactory == null) {
			// Fails early with the name, instead of a NullPointerException at the call below.
			throw new Exception("SessionFactory is not found. name=" + name);
		}
		return sessionFactory.createSession(owner);
	}
}

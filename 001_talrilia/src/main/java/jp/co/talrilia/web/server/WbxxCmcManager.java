package jp.co.talrilia.web.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.talrilia.rmi.common.RmiMethodContext;

/**
 * 呼び出しコードの管理（Class Method Context）.
 * <p>
 * "クラス名.メソッド名" の名前ごとに 1 つの RmiMethodContext を作って持ち、短い呼び出しコード（id）を振る。
 */
public class WbxxCmcManager {

	/** 名前 → コンテキスト */
	private final Map<String, RmiMethodContext> nameMap = new ConcurrentHashMap<String, RmiMethodContext>();

	/**
	 * 名前（"クラス名.メソッド名"）のコンテキストを返す。初めての名前なら作って登録する.
	 *
	 * @param wcbArg 引数
	 * @param name "クラス名.メソッド名"
	 * @return コンテキスト
	 * @throws Exception 名前にメソッド名が無い場合
	 */
	public RmiMethodContext getMethodContextByName(WbsArgument wcbArg, String name) throws Exception {
		return getMethodContextByName(wcbArg, name, null);
	}

	/**
	 * 名前（"クラス名.メソッド名"）のコンテキストを返す。初めての名前なら作って登録する.
	 *
	 * @param wcbArg 引数
	 * @param name "クラス名.メソッド名"
	 * @param id 初めて作るときの呼び出しコード（画面のリンクに書く固定のコード。null なら登録順の番号）
	 * @return コンテキスト
	 * @throws Exception 名前にメソッド名が無い場合
	 */
	public RmiMethodContext getMethodContextByName(WbsArgument wcbArg, String name, String id) throws Exception {
		RmiMethodContext methodContext = nameMap.get(name);
		if (methodContext != null) {
			return methodContext;
		}
		synchronized (nameMap) {
			methodContext = nameMap.get(name);
			if (methodContext == null) {
				int idx = name.lastIndexOf('.');
				if (idx <= 0 || idx == name.length() - 1) {
					throw new Exception("name=" + name);
				}
				methodContext = new RmiMethodContext();
				methodContext.className = name.substring(0, idx);
				methodContext.methodName = name.substring(idx + 1);
				// 固定のコードが無ければ、登録順の番号を 36 進で表したものを呼び出しコードにする
				methodContext.id = id != null ? id : "m" + Integer.toString(nameMap.size() + 1, Character.MAX_RADIX);
				nameMap.put(name, methodContext);
			}
		}
		return methodContext;
	}
}

/*
 * Gives out one shared instance whose getAreaList runs a fixed SELECT on the caller's DtsSession
 * connection and returns the city names; the helper itself keeps no state between calls.
 */
package jp.co.talrilia.module.wbs1.wcb;

import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.sql.SqlUtil;

/**
 * 一覧の画面の絞り込みの選択肢をサイトのデータから作る.
 */
public class Wbs1ShopDataHelper {

	private static final class SingletonHolder {
		/**
		 * Created by class initialization on the first getInstance call, so the instance does not
		 * exist until it is asked for.
		 */
		private static final Wbs1ShopDataHelper instance = new Wbs1ShopDataHelper();
	}

	public static Wbs1ShopDataHelper getInstance() {
		return SingletonHolder.instance;
	}

	private Wbs1ShopDataHelper() {
	}

	/**
	 * 地域の一覧: サイトに登録された住所 (表 wbs1_address) の市区町村の名前、重複なしで名前の順.
	 *
	 * @param dtsSession サイトのデータソースのセッション
	 * @return 地域の名前
	 */
	public List<String> getAreaList(DtsSession dtsSession) throws Exception {
		List<String> areaList = new ArrayList<>();
		// If the query adds no rows, the fresh list comes back empty rather than null.
		SqlUtil.getValueCollection(dtsSession.getConnection(),
				"SELECT DISTINCT city_name FROM wbs1_address WHERE city_name IS NOT NULL ORDER BY city_name", 1, areaList);
		return areaList;
	}
}

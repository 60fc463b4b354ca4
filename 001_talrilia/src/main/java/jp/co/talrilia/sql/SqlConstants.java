/*
 * Holds the fixed values for database access: the property names for a data-source login, the
 * supported database products, and the kinds of pattern match. DatabaseProduct links a JDBC
 * product name to a numeric id and to a dialect class. getByShortName finds a product from the
 * name a driver reports, and createSqlContext builds that product's dialect by reflection.
 */
package jp.co.talrilia.sql;

import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.context.SqlContext_DB2;
import jp.co.talrilia.sql.context.SqlContext_Derby;
import jp.co.talrilia.sql.context.SqlContext_H2;
import jp.co.talrilia.sql.context.SqlContext_HSQLDB;
import jp.co.talrilia.sql.context.SqlContext_MySQL;

/**
 * SQL関係の定数
 */
public final class SqlConstants {

	/**
	 * The private constructor stops instantiation; only the nested enums and their members are
	 * used.
	 */
	private SqlConstants() {
	}

	/** データソース (JDBC接続) のプロパティ名 */
	public enum DataSourceProperty {
		/** ユーザー */
		user,
		/** パスワード */
		password,
	}

	/**
	 * データベース製品。productName は JDBC の DatabaseMetaData.getDatabaseProductName() の値 (DB2 は先頭部分)。
	 */
	public enum DatabaseProduct {
		/**
		 * Declaration order matters because getByShortName returns the first prefix match. The ids
		 * are set explicitly and do not follow the ordinal.
		 */
		H2(1, "H2", SqlContext_H2.class),
		MySQL(2, "MySQL", SqlContext_MySQL.class),
		Derby(3, "Apache Derby", SqlContext_Derby.class),
		HSQLDB(4, "HSQL Database Engine", SqlContext_HSQLDB.class),
		DB2(5, "DB2", SqlContext_DB2.class),;

		/** ID (プロファイルに保存される) */
		public final int id;
		/** 製品名 */
		public final String productName;
		/** 方言クラス */
		private final Class<? extends SqlContext> contextClass;

		private DatabaseProduct(int id, String productName, Class<? extends SqlContext> contextClass) {
			this.id = id;
			this.productName = productName;
			this.contextClass = contextClass;
		}

		/**
		 * 製品名から製品を求める。大文字小文字は区別せず、"DB2/LINUXX8664" のような後ろに付いた版情報は無視する。
		 * @return 該当しない場合はnull
		 */
		public static DatabaseProduct getByShortName(String productName) {
			// A null name yields null, the same as a name that matches no product.
			if (productName == null) {
				return null;
			}
			// Both sides are upper-cased, so "mysql" and "MySQL" both give MySQL.
			String name = productName.toUpperCase();
			for (DatabaseProduct product : values()) {
				// This is a prefix test, so "Apache Derby Embedded" still maps to Derby. Any name
				// that begins with "H2" maps to H2.
				if (name.startsWith(product.productName.toUpperCase())) {
					return product;
				}
			}
			return null;
		}

		/** この製品の SqlContext を作成する */
		public SqlContext createSqlContext() throws Exception {
			// getConstructor finds only a public constructor that takes a DatabaseProduct. A
			// dialect class without one throws NoSuchMethodException. An exception raised inside
			// that constructor arrives wrapped in InvocationTargetException.
			return contextClass.getConstructor(DatabaseProduct.class).newInstance(this);
		}
	}

	/** 文字列のパターン一致の種類 */
	public enum PatternMatch {
		/** 前方一致 */
		forwardMatch,
		/** 後方一致 */
		backwardMatch,
		/** 部分一致 */
		partialMatch,
	}
}

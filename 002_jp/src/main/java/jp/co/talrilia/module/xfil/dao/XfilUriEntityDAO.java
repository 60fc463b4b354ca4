/*
 * Reads, writes and deletes rows of a file-record table whose name is chosen per instance, and
 * maps them to XfilUriEntity. Most lookups go through the first createSelectQuery. It turns each
 * non-empty argument into an ANDed WHERE element and writes the values straight into the SQL text;
 * getList then adds the entity columns, renders the query through the session's SqlContext and
 * maps the rows. The second createSelectQuery and getListByKeyword add keyword and extension
 * filters through addKeywordCondition, whose values are passed as ? parameters instead. putEntity
 * refuses to overwrite a row whose stored update time is later than the caller's copy.
 */
package jp.co.talrilia.module.xfil.dao;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.core.BcTimeUtil;
import jp.co.talrilia.base.util.BcCollectionUtil;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;
import jp.co.talrilia.sql.SqlConstants;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;
import jp.co.talrilia.sql.model.SqlSelectQuery;
import jp.co.talrilia.sql.model.SqlWhereElement;

/**
 * DAO
 */
public class XfilUriEntityDAO extends OrmAbstractDAO<XfilUriEntity> {

	// ========================================
	// フィールド
	// ========================================

	public enum Mode {
		/**
		 * Each constant's text is appended after the table alias in ORDER BY. missing,
		 * createThumbnail and tag all sort by id and differ only in the filters createSelectQuery
		 * adds for them.
		 */
		id("id"),
		/**
		 * The name_ text here is not read by createSelectQuery or getListByKeyword, which sort
		 * name mode by name_ and then directory_.
		 */
		name("name_"),
		missing("id"),
		createThumbnail("id"),
		tag("id"),
		/** ID の大きい順 */
		idDesc("id DESC"),
		/** 更新日時の新しい順 */
		lastModified("last_modified_datetime DESC"),
		;
		public final String orderBy;
		Mode(String orderBy) {
			this.orderBy = orderBy;
		}
	}

	/* シングルトン相当 */
	private static Map<String,XfilUriEntityDAO> instanceMap = new HashMap<>();

	// ========================================
	// コンストラクタ
	// ========================================

	/**
	 * コンストラクタ
	 */
	private XfilUriEntityDAO() {
		super(new XfilUriEntity[] {});
	}

	/**
	 * インスタンス取得
	 */
	public static XfilUriEntityDAO getInstance(String tableName) {
		// One DAO exists per table name: it is created on the first request for that name and
		// reused afterwards. The table name is set before the instance is stored, so no caller
		// gets an instance without it.
		XfilUriEntityDAO instance = instanceMap.get(tableName);
		if (instance == null) {
			instance = new XfilUriEntityDAO();
			instance.setTableName(tableName);
			instanceMap.put(tableName, instance);
		}
		return instance;
	}

	// ========================================
	// オーバーライド
	// ========================================

	/**
	 * @see OrmAbstractDAO#putEntity(DtsSession, int, OrmEntity)
	 */
	@Override
	public int putEntity(DtsSession dtsSession, int userId, XfilUriEntity entity) throws Exception
	{
		// getById returns null for an id of zero or less, so new entities skip the stale-write
		// check and go straight to saving.
		XfilUriEntity oldEntity = getById(dtsSession, entity.id);
		if (oldEntity != null) {
			// A caller copy without an update time is treated as current, so only a stored time
			// later than now can reject it.
			if (entity.updateTimestamp == null) {
				entity.updateTimestamp = BcTimeUtil.createCalendar();
			}
			// A stored row without a time is given the caller's time, which makes the difference
			// zero so the check passes.
			if (oldEntity.updateTimestamp == null) {
				oldEntity.updateTimestamp = entity.updateTimestamp;
			}
			// The difference is positive when the stored row was updated after the caller's copy.
			// For example, stored 10:00:05 against caller 10:00:00 gives 5000, and the save is
			// refused with the message millis=5000.
			long millis = oldEntity.updateTimestamp.getTimeInMillis() - entity.updateTimestamp.getTimeInMillis();
			if (millis > 0) {
				String message = "millis=" + millis;
				throw new Exception(message);
			}
		}
		if (entity.addTimestamp == null) {
			entity.addTimestamp = BcTimeUtil.createCalendar();
		}
		// The update time is always reset to the current time, whatever the caller passed, just
		// before the entity is handed to the base class.
		entity.updateTimestamp = BcTimeUtil.createCalendar();
		return super.putEntity(dtsSession, userId, entity);
	}

	/**
	 * Builds the WHERE, FROM and ORDER BY parts of a query on this table but no select list, which
	 * callers add. Ids of zero or less, empty strings and a null status add no condition, so
	 * callers pass -1 and null to leave a field open. Values are written into the SQL text, not
	 * into parameterList.
	 */
	public SqlSelectQuery createSelectQuery(SqlContext sqlContext, Mode mode, String alias, long entityId, long indexGroupId, long crawlId, String drive, String directory, String name, Short status, int rowLimit, boolean isFuzzy, long... exceptEntityIds) throws Exception {
		String aliasWk = SqlUtil.tableAliasToNotNull(alias);
		SqlSelectQuery selectQuery = new SqlSelectQuery();
		if (entityId > 0) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".id = " + entityId);
			selectQuery.addWhereElement(whereElement);
		}
		if (indexGroupId > 0) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".index_group_id = " + indexGroupId);
			selectQuery.addWhereElement(whereElement);
		}
		if (crawlId > 0) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".crawl_id = " + crawlId);
			selectQuery.addWhereElement(whereElement);
		}
		if (!BcStringUtil.isEmpty(drive)) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			// Fuzzy mode matches the value anywhere in the column through the context's
			// partial-match clause; otherwise the column must equal the value exactly.
			if (isFuzzy) {
				List<String> conditionValueList = new ArrayList<>();
				conditionValueList.add(drive);
				String formula = sqlContext.createPatternMatchClause("drive", SqlConstants.PatternMatch.partialMatch, true, false, conditionValueList);
				whereElement.setFormula(formula);
			} else {
				whereElement.setFormula(alias + ".drive" + sqlContext.toCondition_string("=", drive));
			}
			selectQuery.addWhereElement(whereElement);
		}
		if (!BcStringUtil.isEmpty(directory)) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			if (isFuzzy) {
				List<String> conditionValueList = new ArrayList<>();
				conditionValueList.add(directory);
				String formula = sqlContext.createPatternMatchClause("directory_", SqlConstants.PatternMatch.partialMatch, true, false, conditionValueList);
				whereElement.setFormula(formula);
			} else {
				whereElement.setFormula(alias + ".directory_" + sqlContext.toCondition_string("=", directory));
			}
			selectQuery.addWhereElement(whereElement);
		}
		if (!BcStringUtil.isEmpty(name)) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			if (isFuzzy) {
				List<String> conditionValueList = new ArrayList<>();
				conditionValueList.add(name);
				String formula = sqlContext.createPatternMatchClause(alias + ".name_", SqlConstants.PatternMatch.partialMatch, true, false, conditionValueList);
				whereElement.setFormula(formula);
			} else {
				whereElement.setFormula(alias + ".name_" + sqlContext.toCondition_string("=", name));
			}
			selectQuery.addWhereElement(whereElement);
		}
		// Mode.missing keeps only rows whose missing time is set.
		if (mode == Mode.missing) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".missing_timestamp" + " Is Not Null");
			selectQuery.addWhereElement(whereElement);
		}
		else if (mode == Mode.createThumbnail) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".missing_timestamp" + " Is Null");
			selectQuery.addWhereElement(whereElement);
			whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".thumbnail_timestamp" + " Is Null");
			selectQuery.addWhereElement(whereElement);
			whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".text_02" + " Is Null");
			selectQuery.addWhereElement(whereElement);
		}
		else if (mode == Mode.tag) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".tag" + " Is Null");
			selectQuery.addWhereElement(whereElement);
		}
		// A status also drops rows marked missing, and the status is matched against short_01.
		if (status != null) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".missing_timestamp" + " Is Null");
			selectQuery.addWhereElement(whereElement);
			whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".short_01 = " + status);
			selectQuery.addWhereElement(whereElement);
		}
		// The listed ids are excluded. For example, ids 5 and 9 are written as a comma list inside
		// NOT IN; getForThumbnail and getForTag use this to skip given rows.
		if (!BcCollectionUtil.isEmpty(exceptEntityIds)) {
			List<Long> exceptEntityIdList = BcCollectionUtil.toList(exceptEntityIds);
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(alias + ".id" + " NOT IN (" + BcCsvUtil.toCsv(exceptEntityIdList) + ")");
			selectQuery.addWhereElement(whereElement);
		}
		selectQuery.setFromClause(getTableName() + " AS " + alias);
		// Name mode sorts by name and then directory, so rows with the same name come out in
		// directory order; every other mode uses its own orderBy text.
		if (mode == Mode.name) {
			selectQuery.getOrderByList().add(aliasWk + "name_");
			selectQuery.getOrderByList().add(aliasWk + "directory_");
		} else {
			selectQuery.getOrderByList().add(aliasWk + mode.orderBy);
		}
		selectQuery.rowLimit = rowLimit;
		return selectQuery;
	}

	/**
	 * Runs the first createSelectQuery with the alias uri and maps every row. No parameters are
	 * bound, because that builder writes its values inline. The unchecked cast lets callers choose
	 * the element type.
	 */
	public <T> List<T> getList(DtsSession dtsSession, Mode mode, long entityId, long indexGroupId, long crawlId, String drive, String directory, String name, Short status, int rowLimit, boolean isFuzzy, long... exceptEntityIds) throws Exception
	{
		SqlContext sqlContext = dtsSession.getSqlContext();
		String alias = "uri";
		SqlSelectQuery selectQuery = createSelectQuery(sqlContext, mode, alias, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy, exceptEntityIds);
		selectQuery.getSelectColumnList().addAll(getColumnNameList(alias));
		String query = sqlContext.buildSelectQuery(selectQuery);
		return (List<T>) getEntityList(dtsSession, query);
	}

	/**
	 * createSelectQuery に、キーワード (名前だけ) と拡張子 (getListByKeyword と同じ)、ファイルの状態 (XfilUriEntity.inspectionStatus。
	 * 見つからなかったファイルは除く) の条件を足す。足した条件の値は selectQuery.parameterList の ? のパラメータ。
	 * @param extentionList 拡張子 (空なら条件なし)
	 * @param in true なら拡張子がリストにあるもの、false ならリストに無いもの
	 * @param status null なら条件なし
	 * @param keyword 空なら条件なし
	 */
	public SqlSelectQuery createSelectQuery(SqlContext sqlContext, Mode mode, String alias, long entityId, long indexGroupId, long crawlId, String drive, String directory, String name, Collection<String> extentionList, boolean in, Short status, int rowLimit, boolean isFuzzy, String keyword, long... exceptEntityIds) throws Exception {
		// Passes a null status so the base builder adds no short_01 condition; the status given
		// here filters inspection_status instead.
		SqlSelectQuery selectQuery = createSelectQuery(sqlContext, mode, alias, entityId, indexGroupId, crawlId, drive, directory, name, (Short) null, rowLimit, isFuzzy, exceptEntityIds);
		List<String> whereList = new ArrayList<>();
		// Keyword matching looks at names only (includeText is false). The keyword and extension
		// values go into parameterList in the same order as their ? marks.
		addKeywordCondition(whereList, selectQuery.parameterList, alias, keyword, false, extentionList, in);
		if (status != null) {
			whereList.add(alias + ".missing_timestamp IS NULL");
			whereList.add(alias + ".inspection_status = ?");
			selectQuery.parameterList.add(status);
		}
		// The conditions are appended in the order their values were pushed to parameterList,
		// which keeps the ? marks and values aligned.
		for (String formula : whereList) {
			SqlWhereElement whereElement = new SqlWhereElement();
			whereElement.setLogical_AND();
			whereElement.setFormula(formula);
			selectQuery.addWhereElement(whereElement);
		}
		return selectQuery;
	}

	/** createSelectQuery の、キーワード、拡張子、ファイルの状態でも絞る形で探す */
	public <T> List<T> getList(DtsSession dtsSession, Mode mode, long entityId, long indexGroupId, long crawlId, String drive, String directory, String name, Collection<String> extentionList, boolean in, Short status, int rowLimit, boolean isFuzzy, String keyword, long... exceptEntityIds) throws Exception {
		SqlContext sqlContext = dtsSession.getSqlContext();
		String alias = "uri";
		SqlSelectQuery selectQuery = createSelectQuery(sqlContext, mode, alias, entityId, indexGroupId, crawlId, drive, directory, name, extentionList, in, status, rowLimit, isFuzzy, keyword, exceptEntityIds);
		selectQuery.getSelectColumnList().addAll(getColumnNameList(alias));
		String query = sqlContext.buildSelectQuery(selectQuery);
		// Unlike the other getList, this one passes parameterList so the ? marks get bound.
		return (List<T>) getEntityList(dtsSession, query, selectQuery.parameterList.toArray());
	}

	/**
	 * Returns the first rowLimit rows in id order, with no filter.
	 */
	public <T> List<T> getListByLimit(DtsSession dtsSession, int rowLimit) throws Exception {
		SqlContext sqlContext = dtsSession.getSqlContext();
		String alias = "uri";
		long entityId = -1;
		long indexGroupId = -1;
		long crawlId = -1;
		String drive = null;
		String directory = null;
		String name = null;
		Short status = null;
		boolean isFuzzy = false;

		SqlSelectQuery selectQuery = createSelectQuery(sqlContext, Mode.id, alias, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy);
		selectQuery.getSelectColumnList().addAll(getColumnNameList(alias));
		String query = sqlContext.buildSelectQuery(selectQuery);
		return (List<T>) getEntityList(dtsSession, query);
	}

	/**
	 * キーワードと拡張子の条件 (getListByKeyword の説明のとおり) を whereList に、その値を paramList に足す。
	 */
	private static void addKeywordCondition(List<String> whereList, List<Object> paramList, String alias, String keyword, boolean includeText, Collection<String> extentionList, boolean in) {
		if (!BcStringUtil.isEmpty(keyword)) {
			for (String word : keyword.trim().split("\\s+")) {
				// The word is lower-cased and escaped for LIKE. The backslash is doubled first so
				// the escapes added for % and _ are not doubled again; for example, the word A_b
				// becomes the pattern %a\_b%.
				String pattern = "%" + word.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
				String clause = "LOWER(" + alias + ".name_) LIKE ? ESCAPE '\\'";
				paramList.add(pattern);
				// With includeText, one word can match name_ or text_01, so the same pattern is
				// added twice, once for each ? mark.
				if (includeText) {
					clause = "(" + clause + " OR LOWER(" + alias + ".text_01) LIKE ? ESCAPE '\\')";
					paramList.add(pattern);
				}
				whereList.add(clause);
			}
		}
		if (!BcCollectionUtil.isEmpty(extentionList)) {
			List<String> markList = new ArrayList<>();
			// Each extension gets one ? and is lower-cased to match the LOWER on the column. For
			// example, JPG and png give IN (?, ?) with the values jpg and png.
			for (String extention : extentionList) {
				markList.add("?");
				paramList.add(extention.toLowerCase());
			}
			String clause = "LOWER(" + alias + ".extention_)" + (in ? " IN (" : " NOT IN (") + String.join(", ", markList) + ")";
			// In the NOT IN form, a row with no extension would give an unknown result and be
			// dropped, so such rows are kept explicitly.
			if (!in) {
				clause = "(" + alias + ".extention_ IS NULL OR " + clause + ")";
			}
			whereList.add(clause);
		}
	}

	/**
	 * キーワードと拡張子で探す (WEB のファイル一覧)。キーワードは空白で区切った語がすべて、名前か全文テキスト
	 * (text_01) に含まれるもの (大文字小文字を区別しない)。値はパラメータで渡す。
	 * @param indexGroupId 0 以下なら全グループ
	 * @param keyword 空なら条件なし
	 * @param includeText true なら全文テキストも探す (false は名前だけ)
	 * @param extentionList 拡張子 (空なら条件なし)
	 * @param in true なら拡張子がリストにあるもの、false ならリストに無いもの
	 * @param rowLimit 0 以下は上限なし
	 * @param existsOnly true なら見つからなかったファイル (missing_timestamp あり) を除く
	 */
	public List<XfilUriEntity> getListByKeyword(DtsSession dtsSession, Mode mode, long indexGroupId, String keyword, boolean includeText, Collection<String> extentionList, boolean in, int rowLimit, boolean existsOnly) throws Exception {
		SqlContext sqlContext = dtsSession.getSqlContext();
		String alias = "uri";
		List<String> whereList = new ArrayList<>();
		List<Object> paramList = new ArrayList<>();
		if (indexGroupId > 0) {
			whereList.add(alias + ".index_group_id = ?");
			paramList.add(indexGroupId);
		}
		if (existsOnly) {
			whereList.add(alias + ".missing_timestamp IS NULL");
		}
		addKeywordCondition(whereList, paramList, alias, keyword, includeText, extentionList, in);
		// The SQL text is built directly rather than through SqlSelectQuery, so the collected
		// parameters can be bound to a PreparedStatement here.
		StringBuilder sb = new StringBuilder("SELECT ").append(String.join(", ", getColumnNameList(alias)));
		sb.append(" FROM ").append(getTableName()).append(" AS ").append(alias);
		if (!whereList.isEmpty()) {
			sb.append(" WHERE ").append(String.join(" AND ", whereList));
		}
		// Follows the same ordering rule as createSelectQuery.
		sb.append(" ORDER BY ").append(mode == Mode.name ? alias + ".name_, " + alias + ".directory_" : alias + "." + mode.orderBy);
		// The row limit is applied to the finished text by the session's SQL context.
		String query = sqlContext.setLimit(sb.toString(), rowLimit);
		List<XfilUriEntity> entityList = new ArrayList<>();
		try (PreparedStatement stmt = dtsSession.getConnection().prepareStatement(query)) {
			// JDBC parameters are 1-based and are bound in the order paramList was filled: group
			// id first, then keyword words, then extensions.
			for (int i = 0; i < paramList.size(); i++) {
				stmt.setObject(i + 1, paramList.get(i));
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// The persistence proxy copies each row into a fresh entity; the statement and
					// result set close when their try blocks end.
					entityList.add(getPersistenceProxy().getEntity(dtsSession, rs, new XfilUriEntity()));
				}
			}
		}
		return entityList;
	}

	public <T> T getById(DtsSession dtsSession, long entityId) throws Exception {
		// Ids of zero or less are never looked up and give null.
		if (entityId <= 0) {
			return null;
		}
		long indexGroupId = -1;
		long crawlId = -1;
		String drive = null;
		String directory = null;
		String fileName = null;
		Short status = null;
		int rowLimit = -1;
		boolean isFuzzy = false;
		List<T> entityList = getList(dtsSession, Mode.id, entityId, indexGroupId, crawlId, drive, directory, fileName, status, rowLimit, isFuzzy);
		return BcCollectionUtil.getFirst(entityList);
	}

	public <T> List<T> getListByPath(DtsSession dtsSession, long indexGroupId, String directory, String fileName, boolean isFuzzy) throws Exception {
		// Both parts are required here and an empty one is an error, while getByName and
		// getListByName return null for an empty name.
		if (BcStringUtil.isEmpty(directory) || BcStringUtil.isEmpty(fileName)) {
			throw new Exception("directory=" + directory + " fileName=" + fileName);
		}
		long entityId = -1;
		long crawlId = -1;
		String drive = null;
		Short status = null;
		int rowLimit = -1;
		List<T> entityList = getList(dtsSession, Mode.name, entityId, indexGroupId, crawlId, drive, directory, fileName, status, rowLimit, isFuzzy);
		return entityList;
	}

	public <T> T getByName(DtsSession dtsSession, long indexGroupId, String directory, String name) throws Exception {
		if (BcStringUtil.isEmpty(name)) {
			return null;
		}
		long entityId = -1;
		long crawlId = -1;
		String drive = null;
		Short status = null;
		int rowLimit = -1;
		boolean isFuzzy = false;
		// The directory may be empty, in which case only the name is matched and the first row in
		// name, directory order is returned.
		List<T> entityList = getList(dtsSession, Mode.name, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy);
		return BcCollectionUtil.getFirst(entityList);
	}

	public <T> List<T> getListByName(DtsSession dtsSession, long indexGroupId, String name, boolean isFuzzy) throws Exception {
		// Returns null, not an empty list, when the name is empty, so callers must check for null.
		if (BcStringUtil.isEmpty(name)) {
			return null;
		}
		long entityId = -1;
		long crawlId = -1;
		String drive = null;
		String directory = null;
		Short status = null;
		int rowLimit = -1;
		List<T> entityList = getList(dtsSession, Mode.name, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy);
		return entityList;
	}

	public <T> List<T> getListByDirectory(DtsSession dtsSession, long indexGroupId, String directory, boolean isFuzzy) throws Exception {
		// An empty directory also gives null rather than an empty list.
		if (BcStringUtil.isEmpty(directory)) {
			return null;
		}
		long entityId = -1;
		long crawlId = -1;
		String drive = null;
		String name = null;
		Short status = null;
		int rowLimit = -1;
		List<T> entityList = getList(dtsSession, Mode.name, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy);
		return entityList;
	}

	/**
	 * Returns the lowest-id row that is present and still lacks a thumbnail and text_02, skipping
	 * the given ids.
	 */
	public <T> T getForThumbnail(DtsSession dtsSession, long indexGroupId, long... exceptEntityIds) throws Exception {
		long entityId = -1;
		long crawlId = -1;
		String drive = null;
		String directory = null;
		String name = null;
		Short status = null;
		int rowLimit = -1;
		boolean isFuzzy = false;
		List<T> entityList = getList(dtsSession, Mode.createThumbnail, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy, exceptEntityIds);
		return BcCollectionUtil.getFirst(entityList);
	}

	/**
	 * Works like getForThumbnail, but for rows without a tag.
	 */
	public <T> T getForTag(DtsSession dtsSession, long indexGroupId, long... exceptEntityIds) throws Exception {
		long entityId = -1;
		long crawlId = -1;
		String drive = null;
		String directory = null;
		String name = null;
		Short status = null;
		int rowLimit = -1;
		boolean isFuzzy = false;
		List<T> entityList = getList(dtsSession, Mode.tag, entityId, indexGroupId, crawlId, drive, directory, name, status, rowLimit, isFuzzy, exceptEntityIds);
		return BcCollectionUtil.getFirst(entityList);
	}

	/**
	 * Deletes one row by id; the id is written into the SQL text.
	 */
	public int deleteBylId(DtsSession dtsSession, long entityId) throws Exception {
		String query = "DELETE FROM " + getTableName() + " WHERE id = " + entityId;
		return SqlUtil.executeUpdate(dtsSession.getConnection(), query);
	}

	public int deleteByIndexGroupId(DtsSession dtsSession, long indexGroupId) throws Exception {
		String query = "DELETE FROM " + getTableName() + " WHERE index_group_id = " + indexGroupId;
		return SqlUtil.executeUpdate(dtsSession.getConnection(), query);
	}

	/**
	 * Deletes the rows of one crawl, narrowed to a single id when entityId is positive and to
	 * missing rows when missing is true. For example, crawl 3 with id 0 and missing true deletes
	 * every missing row of crawl 3.
	 */
	public int deleteByCrawlId(DtsSession dtsSession, long crawlId, long entityId, boolean missing) throws Exception {
		String query = "DELETE FROM " + getTableName() + " WHERE crawl_id = " + crawlId;
		if (entityId > 0) {
			query += " AND id = " + entityId;
		}
		if (missing) {
			query += " AND missing_timestamp Is Not NUll";
		}
		return SqlUtil.executeUpdate(dtsSession.getConnection(), query);
	}

	/**
	 * インデックスグループIDの妥当性チェック
	 * @param indexGroupId
	 * @throws Exception インデックスグループIDが不正の場合
	 */
	public void check(long indexGroupId) throws Exception {
		// Zero is rejected as well as negative values.
		if (indexGroupId <= 0) {
			throw new Exception("indexGroupId=" + indexGroupId);
		}
	}
}

package jp.co.talrilia.module.xdts.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * データソースのプロファイル (表 xdts_profile の1行): 接続先と、その表示用の名前・グループ・メモ。
 */
public class XdtsProfile implements Serializable {
	private static final long serialVersionUID = 1L;

	/** プロファイルID (id)。0以下は未保存 */
	private int id = -1;

	/** グループ (group_) */
	public String group;
	/** 名前 (name_) */
	public String name;
	/** データベース製品のID (product_id, SqlConstants.DatabaseProduct.id) */
	public int productId = -1;
	/** JDBCドライバーのクラス名 (driver) */
	public String driver;
	/** JDBCドライバーのjarのパス (driver_file_path)。空ならクラスパスから読む */
	public String driverFilePath;
	/** JDBC URL (url_)。${APP} などの別名を書ける */
	public String url;
	/** ユーザ (user_) */
	public String user;
	/** パスワード (password_) */
	public String password;
	/** 接続の追加プロパティ (parameters_)。プロパティファイルの形式で1行に key=value */
	public String parameters;
	/** メモ (note_) */
	public String note;
	/** 接続回数 (connection_count) */
	public int connectionCount;
	/** 最後に接続した日時 (connection_timestamp) */
	public Calendar connectionTimestamp;

	/** @return プロファイルID */
	public int getEntityId() {
		return id;
	}

	/** @param id プロファイルID。0以下で新規として保存される */
	public void setEntityId(int id) {
		this.id = id;
	}

	/** @return プロファイルID (getEntityId と同じ。データソース名 "xsys-ID" などに使う) */
	public int getDataId() {
		return id;
	}
}

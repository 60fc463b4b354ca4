package jp.co.talrilia.module.arcv.dao;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;

import jp.co.talrilia.datasource.DtsSession;

/**
 * 読み出し中のバイナリの列: 文、結果セットと、その列のストリーム. 読み終えたら結果セットと文を閉じ、別に開いたセッションを返す.
 */
class ArcvBinaryHelper {

	/** 文 */
	Statement stmt;

	/** 結果セット (バイナリの行に置いたもの) */
	ResultSet rs;

	/** バイナリの列のストリーム */
	InputStream is;

	/** 別のデータソースのとき、開いたセッション (読み終えたら返す) */
	DtsSession dataSession;
}

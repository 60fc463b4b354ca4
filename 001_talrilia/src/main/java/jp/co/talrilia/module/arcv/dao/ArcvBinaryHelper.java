package jp.co.talrilia.module.arcv.dao;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * 読み出し中のバイナリの列: 文、結果セットと、その列のストリーム. 読み終えたら結果セットと文を閉じる.
 */
class ArcvBinaryHelper {

	/** 文 */
	Statement stmt;

	/** 結果セット (バイナリの行に置いたもの) */
	ResultSet rs;

	/** バイナリの列のストリーム */
	InputStream is;
}

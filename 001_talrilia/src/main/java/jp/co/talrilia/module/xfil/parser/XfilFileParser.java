/*
 * Abstract base for parsers that read a file of one format and write what they extract into an
 * XfilUriEntity. Callers pass two sessions and a DAO through setResource and then call parse.
 * Subclasses implement parse and may read the protected fields.
 */
package jp.co.talrilia.module.xfil.parser;

import java.io.File;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xfil.dao.XfilUriEntityDAO;
import jp.co.talrilia.module.xfil.model.XfilUriEntity;

/**
 * 
 * ファイルからサムネイル画像やテキストデータなどを抽出する。
 */
public abstract class XfilFileParser extends BcLoggableObject {
	
	//========================================
	// Field
	//========================================
	
	protected DtsSession dtsSessionMain;
	
	protected DtsSession dtsSessionWk;
	
	protected XfilUriEntityDAO uriEntityDao;
	
	//========================================
	// Method(public)
	//========================================
	
	/**
	 * コンストラクタ
	 */
	public XfilFileParser() {
	}
	
	/**
	 * リソースをセットする。
	 */
	public void setResource(DtsSession dtsSessionMain, DtsSession dtsSessionWk, XfilUriEntityDAO uriEntityDao) throws Exception{
		// Stores the references as given. The fields stay null until this is called.
		this.dtsSessionMain = dtsSessionMain;
		this.dtsSessionWk = dtsSessionWk;
		this.uriEntityDao = uriEntityDao;
	}
	
	/**
	 * ファイルを解析し、結果をエンティティにセットする。
	 */
	public abstract void parse(XfilUriEntity entity, File file) throws Exception;
	
}

package jp.co.talrilia.poi.excel;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 表の書き出しの条件 (PoiCsvWriter4Table)。作るときは PoiUtil.createExportCondition()。
 */
public class PiexExportCondition {

	/** 文字コード */
	public Charset charset = StandardCharsets.UTF_8;

	/** true なら1行目に見出し (カラムの headerValue) を書く */
	public boolean header = true;
}

package jp.co.talrilia.orm.entity;

/**
 * OrmAbstractDAO が読み書きするエンティティ。
 */
public interface OrmEntity {

	/** 永続化する項目を初期値に戻す */
	void clear();
}

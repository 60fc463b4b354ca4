package jp.co.talrilia.module.wbfw.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcInteger;

/**
 * <b>シーケンシャル対応のAttributeハンドルクラス</b><br>
 * 
 */
public class WbfwSequenceAttributeHandle extends WbfwAttributeHandle implements Serializable
{
	/**
	 *
	 */
	private static final long serialVersionUID = -6605841688365143923L;

	/** シーケンス番号 */
	protected BcInteger seqNo;

	/** メッセージリスト */
	protected List msgList;

	{
		// Runs after the parent's initializer, so the inherited attribute map already exists here.
		seqNo = new BcInteger();
		msgList = new ArrayList();
	}

	/**
	 * 現在のシーケンス番号を返します。
	 *
	 * @return シーケンス番号
	 */
	public int getSeqNo()
	{
		return seqNo.value;
	}

	/**
	 * シーケンス番号をカウントアップします。
	 *
	 * @return シーケンス番号
	 */
	public int countupSeqNo()
	{
		// Increments before returning, so the caller gets the new value.
		seqNo.value++;
		return seqNo.value;
	}

	/**
	 * 属性値を登録します。
	 *
	 * @param name 名前
	 * @param excIndex 例外発生番号
	 * @param transObj 属性値
	 * @throws 例外
	 */
	public void setSequentialTransObject(String name, int excIndex, Object transObj) throws Exception
	{
		// The key is the name plus a bracketed index, e.g. "order" with 2 gives "order[2]";
		// getters build the same key, so both sides must use the same name and index.
		String attrName = name+"["+excIndex+"]";
		setAttribute(attrName, transObj);
	}

	/**
	 * 属性値を登録します。<br>
	 * 例外発生番号は0とします。
	 *
	 * @param name 名前
	 * @param transObj 属性値
	 * @throws 例外
	 */
	public void setSequentialTransObject(String name, Object transObj) throws Exception
	{
		// The index defaults to 0, matching the single-argument getters.
		setSequentialTransObject(name, 0, transObj);
	}

	/**
	 * 属性値を登録します。<br>
	 *
	 * @param excIndex 例外発生番号
	 * @param transObj 属性値
	 * @throws 例外
	 */
	public void setSequentialTransObject(Object transObj, int excIndex) throws Exception
	{
		// The key comes from the runtime class name, so an instance of a subclass is not found by
		// a getter given the base class.
		setSequentialTransObject(transObj.getClass().getName(), excIndex, transObj);
	}

	/**
	 * 属性値を登録します。<br>
	 *
	 * @param transObj 属性値
	 * @throws 例外
	 */
	public void setSequentialTransObject(Object transObj) throws Exception
	{
		setSequentialTransObject(transObj.getClass().getName(), 0, transObj);
	}

	/**
	 * 属性値を取得します。
	 *
	 * @param name 名前
	 * @param excIndex 例外発生番号
	 * @return 属性値
	 * @throws Exception 例外
	 */
	public Object getSequentialTransObject(String name, int excIndex) throws Exception
	{
		String attrName = name+"["+excIndex+"]";
		return getAttribute(attrName);
	}

	/**
	 * 属性値を取得します。<br>
	 * 例外発生番号は0とします。
	 *
	 * @param name 名前
	 * @return 属性値
	 * @throws Exception 例外
	 */
	public Object getSequentialTransObject(String name) throws Exception
	{
		return getSequentialTransObject(name, 0);
	}

	/**
	 * 属性値を取得します。
	 *
	 * @param classType 名前
	 * @param excIndex 例外発生番号
	 * @return 属性値
	 * @throws Exception 例外
	 */
	public Object getSequentialTransObject(Class classType, int excIndex) throws Exception
	{
		return getSequentialTransObject(classType.getName(), excIndex);
	}

	/**
	 * 属性値を取得します。<br>
	 * 例外発生番号は0とします。
	 *
	 * @param classType 名前
	 * @return 属性値
	 * @throws Exception 例外
	 */
	public Object getSequentialTransObject(Class classType) throws Exception
	{
		return getSequentialTransObject(classType.getName(), 0);
	}

	/**
	 * リスト化されたメッセージを取得します。
	 *
	 * @return メッセージリスト
	 */
	public List getMessageList()
	{
		return msgList;
	}

	/**
	 * リスト化されたメッセージをセットします。
	 *
	 * @param msgList メッセージリスト
	 */
	public void setMessageList(List msgList)
	{
		// Keeps the given list itself rather than a copy.
		this.msgList = msgList;
	}
}

package jp.co.talrilia.module.wbfw.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.co.talrilia.scf.common.ScfHandleImpl;

/**
 * <b>属性ハンドルクラス</b><br>
 * 
 */
public class WbfwAttributeHandle extends ScfHandleImpl implements Serializable
{
	/**
	 *
	 */
	private static final long serialVersionUID = -1584762520868731674L;

	/** 属性マップ */
	protected Map<Object, Object> attributeMap;

	{
		// An instance initializer, so every constructor, including subclass ones, starts with an
		// empty map.
		attributeMap = new HashMap<Object, Object>();
	}

	/**
	 * After close the map is null, so any further attribute call on this handle throws
	 * NullPointerException.
	 */
	@Override
	public void close() throws Exception
	{
		super.close();
		if (attributeMap != null)
		{
			attributeMap.clear();
			attributeMap = null;
		}
	}

	/**
	 * 属性値を登録します。
	 *
	 * @param name 名前
	 * @param attribute 属性値
	 * @throws 例外
	 */
	public void setAttribute(Object name, Object attribute) throws Exception
	{
		attributeMap.put(name, attribute);
	}


	/**
	 * 属性値を削除します。
	 *
	 * @param name 名前
	 * @return 削除されたオブジェクト
	 * @throws Exception 例外
	 */
	public Object removeAttribute(Object name) throws Exception
	{
		return attributeMap.remove(name);
	}

	/**
	 * 属性値を全て削除します。
	 *
	 * @throws Exception 例外
	 */
	public void removeAttributeAll() throws Exception
	{
		attributeMap.clear();
	}

	/**
	 * 属性値を取得します。
	 *
	 * @param name 名前
	 * @return 属性値
	 * @throws Exception 例外
	 */
	public Object getAttribute(Object name) throws Exception
	{
		return attributeMap.get(name);
	}

	/**
	 * 属性値を取得します。
	 *
	 * @param name 名前
	 * @param defaultValue デフォルト値
	 * @return 属性値
	 * @throws Exception 例外
	 */
	public Object getAttribute(Object name, Object defaultValue) throws Exception
	{
		// A stored null and a missing key both return defaultValue.
		Object value = getAttribute(name);
		if (value != null)
		{
			return value;
		}

		return defaultValue;
	}

	/**
	 * 持っている属性値のマップを返します。
	 *
	 * @return 属性マップ
	 * @throws Exception 例外
	 */
	public Map getAttributeMap() throws Exception
	{
		// Returns the live map, not a copy, so changes made through it affect this handle.
		return attributeMap;
	}



}

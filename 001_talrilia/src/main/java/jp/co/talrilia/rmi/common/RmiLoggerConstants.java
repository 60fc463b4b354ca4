/*
 * Turns any object into the UTF-8 bytes of its toString() text; null becomes an empty array, never
 * null.
 */
package jp.co.talrilia.rmi.common;

import java.nio.charset.Charset;

public class RmiLoggerConstants {

	
	public static final Charset CHARSET = Charset.forName("UTF-8");


	/**
	 * Private, so no instance can be made from outside; callers use only the static members.
	 */
	private RmiLoggerConstants() throws Exception {
		super();
	}
	public static byte[] toByteArray(Object data) throws Exception {
		byte[] bytes = null;
		if(data != null){
			bytes = data.toString().getBytes(RmiLoggerConstants.CHARSET);
		}else{
			bytes =  new byte[0];
		}
		return bytes;
	}
}

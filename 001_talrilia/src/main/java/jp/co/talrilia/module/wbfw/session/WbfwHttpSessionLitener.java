/*
 * Tracks the number of live HTTP sessions in one static counter shared by all listener instances.
 * The counter goes up on each creation and down on each destruction, and the new value is printed
 * to standard output.
 */
package jp.co.talrilia.module.wbfw.session;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * <b>WbfwHttpSessionLitener</b><br>
 * 
 */
public class WbfwHttpSessionLitener implements HttpSessionListener
{
	/** カウント */
	private static int count = 0;

	/**
	 * コンストラクタ
	 */
	public WbfwHttpSessionLitener()
	{
	}

	@Override
	public void sessionCreated(HttpSessionEvent hse)
	{
		int current;
		synchronized (WbfwHttpSessionLitener.class)
		{
			// The value is copied inside the lock, so the printed count is the one this event
			// produced.
			current = ++count;
		}
		System.out.println("sessionCreated Count "+current);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent hse)
	{
		int current;
		synchronized (WbfwHttpSessionLitener.class)
		{
			current = --count;
		}
		System.out.println("sessionDestroyed Count "+current);
	}
}

/*
 * Runs a request against a server-side object in the same process: it resolves the object by class
 * name, calls the named public method that takes one RmiRmoArgument, then ends that argument's
 * sessions with commit on success or rollback on an exception.
 */
package jp.co.talrilia.rmi.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.rmi.model.RmiRequest;
import jp.co.talrilia.rmi.model.RmiRespons;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;
import jp.co.talrilia.rmi.util.RmiObjectPoolManager;

/**
 * 同じJVMのサーバー側を呼ぶエージェント。要求のクラス名からRMOを作り(プール可のものは使い回し)、
 * メソッド名の公開メソッドを RmiRmoArgument で呼ぶ。正常終了でコミット、例外でロールバックする。
 */
public class RmiLocalAgent extends BcLoggableObject {

	public RmiRespons invoke(RmiRequest rmiReq) throws Exception {
		Object rmo = getRmo(rmiReq.getClassName());
		// getMethod finds only public methods with exactly this one parameter type; if none
		// matches, it throws before any session is opened.
		Method method = rmo.getClass().getMethod(rmiReq.getMethodName(), RmiRmoArgument.class);
		RmiRespons rmiRes = new RmiRespons();
		RmiRmoArgument rmoArg = new RmiRmoArgument(rmiReq, rmiRes, this);
		try {
			method.invoke(rmo, rmoArg);
		} catch (InvocationTargetException ex) {
			// Rollback runs before the cause is rethrown; if end itself throws, that exception
			// replaces the method's.
			rmoArg.end(false);
			Throwable cause = ex.getCause();
			if (cause instanceof Exception) {
				// The reflective wrapper is removed so callers see the method's own exception; an
				// Error or other non-Exception cause is wrapped in a new Exception.
				throw (Exception) cause;
			}
			throw new Exception(cause);
		}
		// Commit runs only after the method returned normally; if it fails, the exception
		// propagates and no response is returned.
		rmoArg.end(true);
		return rmiRes;
	}

	private Object getRmo(String className) throws Exception {
		RmiObjectPoolManager pool = RmiObjectPoolManager.getInstance();
		// Locking the pool makes lookup and creation one step, so two threads cannot both create
		// and pool the same class.
		synchronized (pool) {
			Object rmo = pool.getObject(className);
			if (rmo != null) {
				return rmo;
			}
			rmo = Class.forName(className).getDeclaredConstructor().newInstance();
			// Only an RmiAbstractRMO with objectPoolEnabled is cached and then shared by later
			// calls; any other object is created anew on every call.
			if (rmo instanceof RmiAbstractRMO && ((RmiAbstractRMO) rmo).objectPoolEnabled) {
				pool.addObject(className, rmo);
			}
			return rmo;
		}
	}
}

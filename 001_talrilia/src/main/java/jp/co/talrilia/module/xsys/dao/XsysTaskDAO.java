/*
 * DAO for the system job task table xsys_task, with a getById overload that can turn a missing row
 * into an exception.
 */
package jp.co.talrilia.module.xsys.dao;

import jp.co.talrilia.base.util.BcObjectNotFoundException;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xsys.model.XsysTask;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * システムジョブのタスクの表 xsys_task の DAO。
 */
public class XsysTaskDAO extends OrmAbstractDAO<XsysTask> {

	/**
	 * The holder class is loaded on the first getInstance call, which creates the single DAO then.
	 */
	private static final class SingletonHolder {
		private static final XsysTaskDAO instance = new XsysTaskDAO();
	}

	private XsysTaskDAO() {
		super(new XsysTask[] {});
		setTableName("xsys_task");
	}

	public static XsysTaskDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * @param notFoundException true なら、無いときに BcObjectNotFoundException
	 * @return IDのタスク。無ければ null
	 */
	public XsysTask getById(DtsSession dtsSession, long id, boolean notFoundException) throws Exception {
		// Delegates to the inherited getById; with id 7 missing and notFoundException true it
		// throws with "taskId=7", otherwise it returns null.
		XsysTask task = getById(dtsSession, id);
		if (task == null && notFoundException) {
			throw new BcObjectNotFoundException("taskId=" + id);
		}
		return task;
	}
}

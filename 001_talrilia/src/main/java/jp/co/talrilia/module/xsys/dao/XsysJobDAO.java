/*
 * DAO for the system job table: it names the table xsys_job and adds a getById overload that can
 * turn a missing row into an exception.
 */
package jp.co.talrilia.module.xsys.dao;

import jp.co.talrilia.base.util.BcObjectNotFoundException;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xsys.model.XsysJob;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;

/**
 * システムジョブの表 xsys_job の DAO。
 */
public class XsysJobDAO extends OrmAbstractDAO<XsysJob> {

	/**
	 * The holder class is loaded on the first getInstance call, which creates the single DAO then.
	 */
	private static final class SingletonHolder {
		private static final XsysJobDAO instance = new XsysJobDAO();
	}

	private XsysJobDAO() {
		super(new XsysJob[] {});
		setTableName("xsys_job");
	}

	public static XsysJobDAO getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * @param notFoundException true なら、無いときに BcObjectNotFoundException
	 * @return IDのジョブ。無ければ null
	 */
	public XsysJob getById(DtsSession dtsSession, long id, boolean notFoundException) throws Exception {
		// Delegates to the inherited getById; with id 42 missing and notFoundException true it
		// throws with "jobId=42", otherwise it returns null.
		XsysJob job = getById(dtsSession, id);
		if (job == null && notFoundException) {
			throw new BcObjectNotFoundException("jobId=" + id);
		}
		return job;
	}
}

/*
 * Serves remote calls that store and fetch user records through the user DAO. The nested enum
 * lists the remote method names, and getMethodName returns each constant's own name. Each handler
 * reads its input from the request, gets a DtsSession bound to this object, and puts its result on
 * the response.
 */
package jp.co.talrilia.module.xsys.rmo;

import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.module.xsys.dao.XsysUserDAO;
import jp.co.talrilia.module.xsys.model.XsysUser;
import jp.co.talrilia.rmi.common.RmiRemoteMethod;
import jp.co.talrilia.rmi.model.RmiRmoArgument;
import jp.co.talrilia.rmi.rmo.RmiAbstractRMO;

public class XsysGeneralRMO extends RmiAbstractRMO {

    /** Remote Method */
    public static enum Method implements RmiRemoteMethod {
        putUser, getUser, fileCrawl_DnD,;

        @Override
        public String getMethodName() {
            return name();
        }
    }

    /**
     * Casts the request data to XsysUser, stores it through the DAO, then sends the same user
     * object back in the response.
     */
    public void putUser(RmiRmoArgument rmoArg) throws Exception {
        XsysUser user = (XsysUser) rmoArg.getRequest().getData();
        DtsSession dtsSession = rmoArg.getDtsSession(this);
        XsysUserDAO.getInstance().putEntity(dtsSession, user);
        rmoArg.getRespons().addData(user);
    }

    public void getUser(RmiRmoArgument rmoArg) throws Exception {
        // The request data is the user id; the response is null when no user has it.
        int userId = rmoArg.getRequest().getDataAsInteger();
        rmoArg.getRespons().addData(XsysUserDAO.getInstance().getById(rmoArg.getDtsSession(this), userId));
    }
}

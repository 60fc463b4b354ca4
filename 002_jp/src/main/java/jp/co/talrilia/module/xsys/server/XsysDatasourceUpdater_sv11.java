/*
 * A migration step that creates the xdts_timer table, with a BIGINT id primary key, a name and
 * three timestamps.
 */
package jp.co.talrilia.module.xsys.server;

import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.sql.SqlConnection;

class XsysDatasourceUpdater_sv11 extends BcLoggableObject {

    XsysDatasourceUpdater updater;

    public XsysDatasourceUpdater_sv11(XsysDatasourceUpdater updater) {
        this.updater = updater;
    }

    /**
     * isMain is not consulted, so the table is created on every datasource this step is run
     * against.
     */
    void update(SqlConnection sqlConn, boolean isMain) throws Exception {
        update_1(sqlConn);
    }

    void update_1(SqlConnection sqlConn) throws Exception {
        String query = "CREATE TABLE xdts_timer (id BIGINT NOT NULL, add_date_time TIMESTAMP, update_date_time TIMESTAMP, name_ VARCHAR(255), start_date_time TIMESTAMP, CONSTRAINT xdts_timer__k01 PRIMARY KEY (id))";
        XsysDatasourceUpdater.executeUpdate(sqlConn, query);
    }
}

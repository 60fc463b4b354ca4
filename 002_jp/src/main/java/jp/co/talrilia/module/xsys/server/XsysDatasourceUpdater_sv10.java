/*
 * A data migration step for one datasource. update runs steps 1 to 3 only on the main datasource,
 * then steps 4 and 5 on every datasource it is given. The steps rewrite the ${APP} alias to
 * ${APP_DIR} in profile URLs, driver paths, two property values and index segment directories.
 * They also empty five xfil tables and turn file-extension lists in the file handler JSON into
 * glob patterns. Each write goes through XsysDatasourceUpdater.executeUpdate on the same
 * connection.
 */
package jp.co.talrilia.module.xsys.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import jp.co.talrilia.base.core.BcStringUtil;
import jp.co.talrilia.base.log.BcLoggableObject;
import jp.co.talrilia.base.util.BcCsvUtil;
import jp.co.talrilia.base.util.BsGlobUtil;
import jp.co.talrilia.json.JacksonUtil;
import jp.co.talrilia.json.JsonNodeVisitor;
import jp.co.talrilia.orm.dao.OrmSequenceDAO;
import jp.co.talrilia.sql.SqlConnection;
import jp.co.talrilia.sql.context.SqlContext;

class XsysDatasourceUpdater_sv10 extends BcLoggableObject {

    XsysDatasourceUpdater updater;

    public XsysDatasourceUpdater_sv10(XsysDatasourceUpdater updater) {
        this.updater = updater;
    }

    /**
     * On the main datasource, update_3 deletes every xfil_file_handle_config and xfil_index_group
     * row before update_4 and update_5 read those tables, so those two steps find no rows there.
     */
    void update(SqlConnection sqlConn, boolean isMain) throws Exception {
        if (isMain) {
            update_1(sqlConn);
            update_2(sqlConn);
            update_3(sqlConn);
        }
        update_4(sqlConn);
        
        update_5(sqlConn);
    }

    void update_1(SqlConnection sqlConn) throws Exception {
        SqlContext sqlContext = sqlConn.getSqlContext();

        String query = "SELECT sy_oid, id, name_, url_, driver_file_path FROM xdts_profile";
        Statement stmt = sqlConn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                long sy_oid = rs.getLong(1);
                long id = rs.getLong(2);
                String name_ = rs.getString(3);
                String url_ = rs.getString(4);
                String driver_file_path = rs.getString(5);

                // A blank profile name is replaced by its id; for example, a row with id 7 and an
                // empty name gets the name "7".
                if (BcStringUtil.isEmpty(name_)) {
                    name_ = Long.toString(id);
                }

                url_ = convAlias(url_);
                driver_file_path = convAlias(driver_file_path);

                // Each row is rewritten by its sy_oid while the SELECT's ResultSet is still open,
                // and the query variable is reused for the UPDATE text.
                query = "UPDATE xdts_profile SET name_=" + sqlContext.toSet(name_) + ", url_=" + sqlContext.toSet(url_) + ", driver_file_path="
                        + sqlContext.toSet(driver_file_path) + " WHERE sy_oid=" + sy_oid;
                XsysDatasourceUpdater.executeUpdate(sqlConn, query);

            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            stmt.close();
        }
    }

    /**
     * A literal replacement; "${APP}/lib/d.jar" becomes "${APP_DIR}/lib/d.jar". "${APP_DIR}" does
     * not contain "${APP}", so running the step again leaves converted values as they are.
     */
    String convAlias(String str) throws Exception {
        str = BcStringUtil.replace(str, "${APP}", "${APP_DIR}");
        return str;

    }

    void update_2(SqlConnection sqlConn) throws Exception {
        // Applies the alias conversion to the index 1 value of two xdts_property items.
        update_2_L2(sqlConn, 2011);
        update_2_L2(sqlConn, 2012);
    }

    void update_2_L2(SqlConnection sqlConn, int itemId) throws Exception {
        SqlContext sqlContext = sqlConn.getSqlContext();

        String query = "SELECT value_ FROM xdts_property WHERE item_id=" + itemId + " AND index_=1";
        Statement stmt = sqlConn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                String value_ = rs.getString(1);

                value_ = convAlias(value_);

                // The UPDATE uses the same item_id and index_ filter as the SELECT, so every
                // matching row receives the converted value.
                query = "UPDATE xdts_property SET value_=" + sqlContext.toSet(value_) + " WHERE item_id=" + itemId + " AND index_=1";
                XsysDatasourceUpdater.executeUpdate(sqlConn, query);

            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            stmt.close();
        }
    }

    /**
     * Each of the five tables is emptied, then OrmSequenceDAO.conpareNumber is run for its id
     * column, with the same connection passed as both connection arguments.
     */
    void update_3(SqlConnection sqlConn) throws Exception {
        SqlContext sqlContext = sqlConn.getSqlContext();
        sqlContext.deleteAllRow(sqlConn, "xfil_crawl");
        OrmSequenceDAO.getInstance().conpareNumber(sqlConn, sqlConn, "xfil_crawl", "id", true);

        sqlContext.deleteAllRow(sqlConn, "xfil_crawler");
        OrmSequenceDAO.getInstance().conpareNumber(sqlConn, sqlConn, "xfil_crawler", "id", true);

        sqlContext.deleteAllRow(sqlConn, "xfil_entity");
        OrmSequenceDAO.getInstance().conpareNumber(sqlConn, sqlConn, "xfil_entity", "id", true);

        sqlContext.deleteAllRow(sqlConn, "xfil_file_handle_config");
        OrmSequenceDAO.getInstance().conpareNumber(sqlConn, sqlConn, "xfil_file_handle_config", "id", true);

        sqlContext.deleteAllRow(sqlConn, "xfil_index_group");
        OrmSequenceDAO.getInstance().conpareNumber(sqlConn, sqlConn, "xfil_index_group", "id", true);
    }

    void update_4(SqlConnection sqlConn) throws Exception {
        // SELECT * is read by column name, so only the id and value_ columns matter here.
        String query = "SELECT * FROM xfil_file_handle_config";
        Statement stmt = sqlConn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                long id = rs.getLong("id");
                String value_ = rs.getString("value_");
                update_file_handler_config(sqlConn, id, value_);
            }
            rs.close();

        } catch (Exception ex) {
            throw ex;
        } finally {
            stmt.close();
        }

    }

    /**
     * These are fields rather than locals because the local visitor class appends to the list; the
     * list is replaced at the start of every call, and key is the JSON field name looked for.
     */
    List<JsonNode> jsonNodeList;
    String key = "fileExtention";

    void update_file_handler_config(final SqlConnection sqlConn, long id, String jsonStr) throws Exception {
        getLogger().debug("update_file_handler_config:jsonStr=" + jsonStr);
        JsonNode jsonNode = JacksonUtil.getObjectMapper().readTree(jsonStr);
        jsonNodeList = new ArrayList<JsonNode>();

        class InnerJsonNodeVisitor extends JsonNodeVisitor {
            /**
             * JsonNodeの要素の訪問を受領します。
             * 
             * @param jsonNode JsonNode
             * @param path JsonPath
             * @param arrayIndex 要素が配列要素の場合のインデックス
             * @param name ノードの名前
             * @param parentName 親ノードの名前
             * @param jsonNodeParent 親JsonNode
             */
            @Override
            protected void accept(JsonNode jsonNode, String path, int arrayIndex, String name, String parentName, JsonNode jsonNodeParent)
                    throws Exception {
                // The visitor walks the whole tree and keeps the parent of every field named by
                // key, so nested configurations are converted too.
                if (name.equals(key)) {
                    jsonNodeList.add(jsonNodeParent);
                }
            }
        }
        InnerJsonNodeVisitor jsonNodeVisitor = new InnerJsonNodeVisitor();
        jsonNodeVisitor.parse(jsonNode);

        for (JsonNode jsonNode2 : jsonNodeList) {
            // The parent of a named field is an object node, which is what allows the cast and the
            // put below.
            ObjectNode objectNode = (ObjectNode) jsonNode2;
            JsonNode jsonNode3 = objectNode.get(key);
            String text = jsonNode3.asText();

            String globCsv = null;
            if (text != null) {
                // With the wildcard string W, an entry "jpg" becomes "W.jpg", and an entry already
                // starting with W is kept as it is.
                List<String> extentionList = BcCsvUtil.parse(text, true, false, true);
                List<String> globList = new ArrayList<String>();
                for (String extention : extentionList) {
                    if (!extention.startsWith(BsGlobUtil.WILDCARD.string)) {
                        globList.add(BsGlobUtil.WILDCARD.string + "." + extention);
                    } else {
                        globList.add(extention);
                    }
                }
                globCsv = BcCsvUtil.toCsv(globList);
                getLogger().debug("globCsv=" + globCsv);
            }
            // The field's text is overwritten with the glob CSV, or with null when no text was
            // read.
            objectNode.put(key, globCsv);
        }

        // The whole tree is serialized and written back to the row it came from, even when no
        // field named by key was found.
        jsonStr = JacksonUtil.getObjectMapper().writeValueAsString(jsonNode);
        SqlContext sqlContext = sqlConn.getSqlContext();
        String query = "UPDATE xfil_file_handle_config SET value_ = " + sqlContext.toSet(jsonStr) + " WHERE id = " + id;
        getLogger().debug("query=" + query);
        XsysDatasourceUpdater.executeUpdate(sqlConn, query);
    }

    void update_5(SqlConnection sqlConn) throws Exception {
        SqlContext sqlContext = sqlConn.getSqlContext();

        String query = "SELECT id, segment_directory FROM xfil_index_group";
        Statement stmt = sqlConn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery(query);
            while (rs.next()) {
                long id = rs.getLong(1);
                String segment_directory = rs.getString(2);

                // Segment directories get the same ${APP} to ${APP_DIR} conversion, and each row
                // is updated by its id.
                segment_directory = convAlias(segment_directory);

                query = "UPDATE xfil_index_group SET segment_directory=" + sqlContext.toSet(segment_directory) + " WHERE id=" + id;
                XsysDatasourceUpdater.executeUpdate(sqlConn, query);

            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            stmt.close();
        }
    }
}

/*
 * Stores, reads, streams and deletes binary records. For each binary id, binaryGenerationDAO gives
 * the table and the datasource that hold the record. getDtsSession returns the caller's session
 * when that datasource matches it, and otherwise opens a new session; each public method then
 * commits (when writing) and desturucts only such a separately opened session, and leaves the
 * caller's own session to the caller. createTable creates a binary table on first use. Index
 * entries go through binaryIndexDAO on the caller's session, and only when that DAO is set.
 */
package jp.co.talrilia.module.arcv.dao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.talrilia.base.io.BcFileUtil;
import jp.co.talrilia.base.io.BcStreamUtil;
import jp.co.talrilia.datasource.DtsSession;
import jp.co.talrilia.datasource.DtsSessionFactoryManegaer;
import jp.co.talrilia.module.arcv.common.ArcvUtil;
import jp.co.talrilia.module.arcv.model.ArcvBinary;
import jp.co.talrilia.module.arcv.model.ArcvBinaryGeneration;
import jp.co.talrilia.module.arcv.model.ArcvBinaryIndex;
import jp.co.talrilia.orm.dao.OrmAbstractDAO;
import jp.co.talrilia.orm.dao.OrmSequenceDAO;
import jp.co.talrilia.sql.SqlUtil;
import jp.co.talrilia.sql.context.SqlContext;

public class ArcvAbstractBinaryDAO extends OrmAbstractDAO<ArcvBinary>{

    /**
     * Every lookup uses this field without a null check, so it must be set before any store, read
     * or delete. binaryIndexDAO may stay null, which skips index writes and deletes.
     */
    protected ArcvAbstructBinaryGenerationDAO binaryGenerationDAO;
    protected ArcvAbstractBinaryIndexDAO      binaryIndexDAO;

    /**
     * Names the column that putBinary writes, createBinaryHelper reads and createTable creates.
     * The constructor sets it to "binary_data".
     */
    private String  binaryColumnName  ;

    /**
     * Buffer size that outputById passes to BcStreamUtil.transmit.
     */
    protected int    bufSize              = 4096;

    public ArcvAbstractBinaryDAO() {
        super(new ArcvBinary[0]);
        setBinaryColumnName("binary_data");
    }

    public String getBinaryColumnName() {
        return binaryColumnName;
    }

    public void setBinaryColumnName(String binaryColumnName) {
        this.binaryColumnName = binaryColumnName;
    }

    /**
     * Callers compare the hashCode of the returned session with the caller's own session to decide
     * whether to commit and desturuct it. The method throws when no generation was found for the
     * id.
     */
    protected DtsSession getDtsSession( DtsSession session, ArcvBinaryGeneration binaryGeneration ) throws Exception {
        if( binaryGeneration == null ) {
            throw new Exception("BinaryGeneration is null.");
        }
        DtsSession rtnSession = null;
        if( binaryGeneration.datasourceName.equals(session.getSessionFactory().getName()) ) {
            rtnSession = session;
        } else {
            rtnSession = DtsSessionFactoryManegaer.getInstance().createSession(binaryGeneration.datasourceName, this);
        }
        return rtnSession;
    }

    /**
     * バイナリデータを格納する。<br>
     * 指定したバイナリデータIDが０以下の場合は新規採番される。<br>
     * バイナリデータIDが既存の場合は、その値で登録（更新）される。<br>
     * バイナリインデックスを更新する場合は、バイナリインデックスエンティティのバイナリデータIDも
     * 同じく新規採番時は発番された値が格納される。<br>
     * バイナリインデックスDAOが設定されている場合は、バイナリインデックスもＤＢに更新する。<br>
     * バイナリインデックスDAOが設定されていない場合は、バイナリインデックスはＤＢに更新されない。<br>
     * @param session
     * @param binary
     * @param is
     * @param len
     * @param binaryIndex
     */
    public void putBinary( DtsSession session, ArcvBinary binary, InputStream is, long len, ArcvBinaryIndex binaryIndex ) throws Exception {
        // An id must be assigned before the generation lookup, because that lookup is keyed by the
        // data id. The sequence name is tableName plus ".id", so a table "arcv_binary" draws its
        // next number from "arcv_binary.id".
        if(binary.getDataId() <= 0) {
            //バイナリIDが未設定の場合は発番
            long newId = OrmSequenceDAO.getInstance().generateNumber(session, new StringBuilder(String.valueOf(tableName)).append(".id").toString());
            binary.setEntityId((int)newId);
        }

        ArcvBinaryGeneration binaryGeneration = binaryGenerationDAO.getByBinaryId_Cash(session, binary.getDataId());

        DtsSession binarySession = getDtsSession(session, binaryGeneration);

        SqlContext sqlContext = session.getSqlContext();
        try {
            // The existence check uses the caller's SqlContext but runs against the binary
            // session's connection, so the table is created in the datasource that the generation
            // names.
            boolean existTable = sqlContext.existTable(binarySession.getConnection(), binaryGeneration.tableName);
            if(!existTable) {
                createTable(binarySession, binaryGeneration.tableName);
            }
            getPersistenceProxy().putEntitys_3(binarySession, binaryGeneration.tableName, binary);

            // When a stream is given, it is written, after the entity row is stored, into
            // binaryColumnName of the row matching "id = N", with len cast to int. The stream is
            // closed here.
            if( is != null ) {
                String where = new StringBuilder("id = ").append(binary.getDataId()).toString();
                sqlContext.putBinary(binarySession.getConnection(), binaryGeneration.tableName, binaryColumnName, where, is, (int)len);
                is.close();
            }
            // Only a separately opened session is committed here. When the table is in the
            // caller's datasource, the row stays uncommitted until the caller commits.
            if( binarySession.hashCode() != session.hashCode() ) {
                binarySession.commit();
            }
        } catch( Exception e ) {
            throw e;
        } finally {
            if( binarySession.hashCode() != session.hashCode() ) {
                try {
                    binarySession.desturuct();
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }
        }

        // binaryIndex must not be null, because it always receives the data id, including a newly
        // assigned one. The index is written on the caller's session, which may not be the session
        // that holds the binary row.
        binaryIndex.setEntityId(binary.getDataId());
        if( binaryIndexDAO != null ) {
            binaryIndexDAO.putEntity(session, binaryIndex);
        }
    }

    /**
     * A null file stores the entity row with no binary data and a length of 0.
     */
    public void putBinary( DtsSession session, ArcvBinary binary, File file, ArcvBinaryIndex binaryIndex ) throws Exception {
        BufferedInputStream is = null;
        if( file != null ) {
            // The index gets its file information before the nested call. The length, type 1, name
            // and extension below are set on it only after the nested call returns.
            ArcvUtil.setFileInfo(binaryIndex, file);
            is = new BufferedInputStream( new FileInputStream(file) );
            try {
                putBinary(session, binary, is, file.length(), binaryIndex );
            } finally {
                // Closes the stream even when the nested call fails before its own close.
                is.close();
            }
            
            binaryIndex.binaryLength = file.length();
            binaryIndex.binaryType = 1;
            binaryIndex.binaryName = file.getName();
            binaryIndex.fileExtention = BcFileUtil.getExtention(file);
        } else {
            putBinary(session, binary, null, 0 , binaryIndex );
        }
    }

    /**
     * バイナリデータを削除する。
     * バイナリインデックスＤＡＯを設定している場合は、同じバイナリデータIDのインデックスも削除する。
     * @param session
     * @param binaryId
     * @return
     */    
    public int deleteById( DtsSession session, long binaryId ) throws Exception {
        // The row is deleted from the table and datasource that the generation names, and the
        // method returns the count from that delete. The index delete afterwards runs on the
        // caller's session, and its count is not added.
        ArcvBinaryGeneration binaryGeneration = binaryGenerationDAO.getByBinaryId_Cash(session, binaryId);

        DtsSession dataSession = getDtsSession(session, binaryGeneration);
        
        int cnt = 0;
        try {
            ArcvBinary binary = new ArcvBinary();
            binary.setEntityId( (int)binaryId );
            cnt = getPersistenceProxy().deleteEntity(dataSession, binaryGeneration.tableName, binary);
            
            if( dataSession.hashCode() != session.hashCode() ) {
                dataSession.commit();
            }
        } catch( Exception e ) {
            throw e;
        } finally {
            if( dataSession.hashCode() != session.hashCode() ) {
                try {
                    dataSession.desturuct();
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }
        }
        ArcvBinaryIndex binaryIndex = new ArcvBinaryIndex();
        binaryIndex.setEntityId((int)binaryId);
        if( binaryIndexDAO != null ) {
            binaryIndexDAO.deleteEntity(session, binaryIndex);
        }
        
        return cnt;
    }


    /**
     * Reads only the entity columns, not the binary column, from the given table. The tableName
     * parameter hides the DAO's own tableName field here.
     */
    protected ArcvBinary getById( DtsSession session, String tableName, long id ) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append(getPersistenceProxy().createSelectColumnPhrase(this.getEntityClass()));
        sb.append(" FROM ").append(tableName);
        sb.append(" WHERE id = ").append(id);

        return this.getEntity(session, sb.toString());
    }

    /**
     * 指定されたバイナリデータIDから該当するバイナリデータエンティティを取得する。<br>
     * エンティティはバイナリデータを含まない。<br>
     * @param session
     * @param binaryId
     * @return
     * @throws Exception
     */
    public ArcvBinary getById( DtsSession session, long binaryId ) throws Exception {
        ArcvBinary binary = null;

        ArcvBinaryGeneration binaryGeneration = binaryGenerationDAO.getByBinaryId_Cash(session, binaryId);

        DtsSession dataSession = getDtsSession(session, binaryGeneration);

        try {
            binary = getById(dataSession, binaryGeneration.tableName, binaryId);
        } catch( Exception e ) {
            throw e;
        } finally {
            // A separately opened session is released right after this single read, because the
            // returned entity holds no stream.
            if( dataSession.hashCode() != session.hashCode() ) {
                try {
                    dataSession.desturuct();
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }
        }
        return binary;
    }

    /**
     * 指定されたバイナリデータを出力ストリームへ出力する。<br>
     * @param session
     * @param binaryId
     * @param os
     * @return
     * @throws Exception
     */
    public boolean outputById( DtsSession session, long binaryId, OutputStream os ) throws Exception {
        // Returns false only when no helper is created. The result set, statement and a separately
        // opened session are closed here whether or not the transfer succeeds.
        ArcvBinaryHelper helper = null;
        try {
            helper = this.createBinaryHelper(session, binaryId);
            if( helper == null) {
                return false;
            }
            // The bytes go straight from the helper's input stream to os while the result set is
            // still open, with bufSize as the buffer size.
            BcStreamUtil.transmit(helper.is, os, false, bufSize);
        } catch( Exception e ) {
            throw e;
        } finally {
            if( helper != null ) {
                try {
                    helper.rs.close();
                } catch (Exception e) {
                    getLogger().error(e);
                }
                try {
                    helper.stmt.close();
                } catch (Exception e) {
                    getLogger().error(e);
                }
                try {
                    if( helper.dataSession != null ) {
                        helper.dataSession.desturuct();
                    }
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }
        }
        return true;
    }

    /**
     * Returns null when ArcvServerUtil.createBinaryHelper gives no helper; in that case a
     * separately opened session is desturucted at once. Otherwise that session is attached to the
     * helper, so outputById can destroy it after streaming. The caller's own session is never
     * attached.
     */
    protected ArcvBinaryHelper createBinaryHelper( DtsSession session, long binaryId ) throws Exception {
        ArcvBinaryGeneration binaryGeneration = binaryGenerationDAO.getByBinaryId_Cash(session, binaryId);

        DtsSession dataSession = getDtsSession(session, binaryGeneration);
        
        StringBuilder sb = new StringBuilder();
        // Only the binary column is selected, so the helper streams that column of the row with
        // the given id.
        sb.append("SELECT ").append(getBinaryColumnName());
        sb.append(" FROM ").append(binaryGeneration.tableName);
        sb.append(" WHERE id = ").append(binaryId);
        ArcvBinaryHelper helper = ArcvServerUtil.createBinaryHelper(dataSession.getConnection(), sb.toString());
        if( dataSession.hashCode() != session.hashCode() ) {
            if( helper == null ) {
                dataSession.desturuct();
            } else {
                helper.dataSession = dataSession;
            }
        }
        return helper;
    }

    public void createTable( DtsSession dtsSession, String tableName ) throws Exception {
        // The constraint name is the table name plus "__k01", so "bin_0001" gives "bin_0001__k01".
        // The binary column is named after binaryColumnName. BYTEA is a
        // PostgreSQL type.
        String PK_BINARY_TABLE_TACTICS = tableName + "__k01";

        String query = new StringBuilder().append("CREATE TABLE ").append(tableName).append(" (")
            .append(" id BIGINT")
            .append(",").append(binaryColumnName).append(" BYTEA")
            .append(" ,CONSTRAINT ").append(PK_BINARY_TABLE_TACTICS)
            .append(" PRIMARY KEY (id)")
            .append(")")
            .toString();

        getLogger().info(new StringBuilder("query=").append(query).toString());
        // Runs on the connection of the given session, which in putBinary is the session for the
        // generation's datasource.
        SqlUtil.executeUpdate(dtsSession.getConnection(), query);
    }


}

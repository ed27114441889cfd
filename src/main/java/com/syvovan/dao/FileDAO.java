/*
 * Reads, copies and deletes file records in file_info, its history table and tables named by the
 * caller, using JDBC on the inherited dataSource. Queries map result rows to FileInfo through
 * ResultUtil.assemble. One method collects several rows into a single insert statement through
 * InsertSQL. A table's records can be moved into the table of the same name with "_history"
 * appended, copying first and then deleting. Errors are logged and not rethrown, and the queries
 * then return null.
 */
package com.syvovan.dao;

import com.syvovan.dao.commonUtils.DBUtil;
import com.syvovan.dao.commonUtils.InsertSQL;
import com.syvovan.dao.commonUtils.ResultUtil;
import com.syvovan.form.FileInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class FileDAO extends SimpleDAO {

    /**
     * Fetches at most one pending (status 0) file record of type 0 from file_info.
     */
    public List<FileInfo> queryRecvFileInfo() {
        // The list stays null if the query throws, so callers must handle null as well as an empty
        // list.
        List<FileInfo> resultList = null;
        String sql = "select file_sn, yw_code, file_name, file_type, mobile_count, create_time, update_time, status from file_info where status = 0 and file_type = 0 limit 1";

        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            conn = dataSource.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();

            resultList = ResultUtil.assemble(rs, FileInfo.class);
        } catch (Exception e) {
            log.error("FileDAO queryRecvFileInfo exception", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps, rs);
        }

        return resultList;
    }

    /**
     * Copies the given records into file_info_history with their original file_sn. A null or empty
     * list returns before any connection is opened.
     */
    public void insertRecvFileInfoToHistory(List<FileInfo> recvFileList) {
        if (recvFileList == null || recvFileList.size() <= 0) {
            return;
        }

        String sql = "insert into file_info_history (file_sn, yw_code, file_name, file_type, mobile_count, create_time, update_time, status)"
                + "values(?, ?, ?, ?, ?, ?, ?, ?)";
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = dataSource.getConnection();

            // Each row's values go into InsertSQL, and only the text from getFinalSql is prepared
            // and executed, once, after the loop.
            InsertSQL insql = new InsertSQL(sql);
            for (FileInfo each : recvFileList) {
                insql.setLong(1, each.getFile_sn());
                insql.setInt(2, each.getYw_code());
                insql.setString(3, each.getFile_name());
                insql.setInt(4, each.getFile_type());
                insql.setInt(5, each.getMobile_count());

                insql.setString(6, each.getCreate_time());
                insql.setString(7, each.getUpdate_time());
                insql.setInt(8, each.getStatus());
                insql.addBatch();
            }

            ps = conn.prepareStatement(insql.getFinalSql());
            ps.execute();

        } catch (Exception e) {
            log.error("insert file_info_history", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps);
        }
    }

    /**
     * The IN list is seeded with -1, so it is never empty. A null or empty list gives "in (-1)",
     * and [7, 12] gives "in (-1,7,12)". The count comes from SimpleDAO.executeUpdate.
     */
    public int deleteFromRecvFileInfo(List<FileInfo> recvFileList) {
        StringBuilder sb = new StringBuilder("-1");
        if (recvFileList != null) {
            for (FileInfo each : recvFileList) {
                sb.append(",").append(each.getFile_sn());
            }
        }

        String sql = new StringBuilder("delete from file_info where file_sn in (").append(sb.toString()).append(")").toString();
        return super.executeUpdate(sql);
    }


    /**
     * Returns at most 10 rows from the named table, which must have all the selected columns. The
     * name is placed into the SQL text as given. The result is null on error.
     */
    public List<FileInfo> selectFileTable(String tableName) {
        List<FileInfo> result = null;
        String sql = new StringBuilder("select file_sn,yw_code,file_name,td_sn,file_type,mobile_count,create_time,update_time,status from ").append(tableName).append("  limit  10").toString();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = dataSource.getConnection();
            ps = conn.prepareStatement(sql);
            rs = ps.executeQuery();
            result = ResultUtil.assemble(rs, FileInfo.class);

        } catch (Exception e) {
            log.error("query File exception", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps, rs);
        }
        return result;
    }

    /**
     * Copies the row into the table whose name has "_history" appended, then deletes it from the
     * source table. The copy writes null for file_sn instead of the original value.
     */
    public void deleteFileRecordFormTable(long file_sn, String tableName) {
        Connection conn = null;
        try {

            conn = dataSource.getConnection();
            String sql = new StringBuilder("delete from ").append(tableName).append(" where file_sn = ?").toString();
            String table_history = tableName + "_history";
            String sql_insert_toHistory = new StringBuilder("insert into ")
                    .append(table_history).append(" (file_sn,yw_code,file_name,td_sn,file_type,mobile_count,create_time,update_time,status) " +
                            "select null,yw_code,file_name,td_sn,file_type,mobile_count,create_time,update_time,status from ")
                    .append(tableName).append(" where file_sn=").append(file_sn).toString();
            PreparedStatement pstmt = conn.prepareStatement(sql);
            PreparedStatement pstmt_history = conn.prepareStatement(sql_insert_toHistory);
            pstmt.setLong(1, file_sn);
            // The copy must run before the delete, or the select inside it would find nothing. No
            // transaction wraps the pair, so a failed delete leaves the row in both tables.
            pstmt_history.execute();
            pstmt.execute();

        } catch (Exception e) {
            log.error("delete File exception", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn);
        }

    }

    /**
     * A null fileInfo returns at once. Otherwise one row goes into destTable, with both timestamps
     * taken from now().
     */
    public void insertFileInfo(FileInfo fileInfo, String destTable) {
        if (fileInfo == null) {
            return;
        }

        String sql = new StringBuilder("insert into ")
                .append(destTable)
                .append(" (yw_code, file_name, mobile_count, file_type, status, create_time, update_time) values (?,?,?,?,?,now(),now())").toString();
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = dataSource.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setInt(1, fileInfo.getYw_code());
            ps.setString(2, fileInfo.getFile_name());
            ps.setInt(3, fileInfo.getMobile_count());
            ps.setInt(4, fileInfo.getFile_type());
            ps.setInt(5, fileInfo.getStatus());

            ps.execute();
        } catch (SQLException e) {
            log.error("", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps);
        }
    }
}

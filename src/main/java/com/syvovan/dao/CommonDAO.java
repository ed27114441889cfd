/*
 * Moves SMS submission records and status reports between MySQL tables with plain JDBC on the
 * inherited dataSource. Catch rows older than three days are read as SmsMessage objects and
 * written back in one batch to submit_message_send_history. Status reports are joined to their
 * cached submission by mobile and tmp_msg_id, and each report's err code sets the message's
 * response. The other methods insert into report_message, submit_message_send_catch,
 * receive_report_info and receive_deliver, or copy report rows into a cache table by sn. Errors
 * are logged and not rethrown, so callers see a partial or empty list, or nothing at all.
 */
package com.syvovan.dao;

import com.syvovan.dao.commonUtils.DBUtil;
import com.syvovan.form.SmsMessage;
import com.syvovan.utils.DateUtil;
import com.selbelio.utils.ConcatUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

@Repository
public class CommonDAO extends SimpleDAO {

    /**
     * Returns at most 1000 catch rows whose insert_time is more than three days old. The query has
     * no order by, so which rows come back is not defined. Extra fields are stored under the same
     * keys that insertHistoryByBatch reads back, so the two methods can be chained.
     */
    public List<SmsMessage> selectCatchTimeOut() {
        String sql_select = "select submit_sn,user_sn,sp_number,src_number,mobile,msg_content,msg_id,insert_time,update_time,status,response,fail_desc,yw_code,tmp_msg_id,pknumber,pktotal,sub_msg_id,charge_count,msg_format,dest_flag,msg_receiveTime,msg_scanTime,msg_wordCheckTime,msg_sendTime,msg_reportTime,filter_flag, check_user, cache_sn from submit_message_send_catch where insert_time < now() - interval 3 day limit  1000";

        Connection conn = null;
        PreparedStatement stmt = null;

        ResultSet rs = null;
        List<SmsMessage> catch_list = new ArrayList<SmsMessage>();

        try {

            conn = dataSource.getConnection();

            stmt = conn.prepareStatement(sql_select);

            rs = stmt.executeQuery();

            // Each row becomes one SmsMessage. The selected response and update_time columns are
            // never read.
            while (rs.next()) {
                SmsMessage catchMessage = new SmsMessage();
                catchMessage.setSubmit_sn(rs.getInt("submit_sn"));
                catchMessage.setUser_sn(rs.getInt("user_sn"));
                catchMessage.setSp_number(rs.getString("sp_number"));
                catchMessage.setSrc_number(rs.getString("src_number"));
                catchMessage.setMobile(rs.getString("mobile"));
                catchMessage.setMsg_content(rs.getString("msg_content"));
                catchMessage.setMsg_id(rs.getString("msg_id"));
                catchMessage.setInsert_time(rs.getString("insert_time"));
                catchMessage.setYw_code(rs.getInt("yw_code"));
                catchMessage.setTmp_msg_id(rs.getString("tmp_msg_id"));
                catchMessage.setPknumber(rs.getInt("pknumber"));
                catchMessage.setPktotal(rs.getInt("pktotal"));
                catchMessage.setSub_msg_id(rs.getInt("sub_msg_id"));
                catchMessage.setCharge_count(rs.getInt("charge_count"));
                catchMessage.setMsg_format(rs.getInt("msg_format"));
                catchMessage.setStatus(rs.getInt("status"));
                // Whatever response was stored is replaced by the fixed code 800, and err by the
                // matching string "800". A history row written from this list therefore carries
                // 800 in both columns.
                catchMessage.setResponse(800);
                catchMessage.setFail_desc(rs.getString("fail_desc"));
                catchMessage.setErr("800");

                catchMessage.setMsg_receiveTime(rs.getString("msg_receiveTime"));
                catchMessage.setMsg_scanTime(rs.getString("msg_scanTime"));
                catchMessage.setMsg_wordCheckTime(rs.getString("msg_wordCheckTime"));
                catchMessage.setMsg_sendTime(rs.getString("msg_sendTime"));
                catchMessage.setDest_flag(rs.getString("dest_flag"));
                catchMessage.setMsg_reportTime(rs.getString("msg_reportTime"));
                // getInt returns 0 for a SQL NULL, so a missing filter_flag or cache_sn arrives as
                // 0, not null.
                catchMessage.addExtraField("filter_flag", rs.getInt("filter_flag"));
                // A null check_user is stored as "", so this extra field is never null when it is
                // bound later.
                catchMessage.addExtraField("check_user", rs.getString("check_user") == null ? "" : rs.getString("check_user"));
                catchMessage.addExtraField("cache_sn", rs.getInt("cache_sn"));
                catch_list.add(catchMessage);
            }
            // The return inside try still runs the finally block, so the connection is freed on
            // both paths.
            return catch_list;

        } catch (SQLException e) {
            log.error("", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, stmt, rs);
        }

        // Reached only after a SQLException. It returns the rows mapped before the failure, which
        // may be none.
        return catch_list;
    }

    /**
     * Writes every message into submit_message_send_history as one JDBC batch in a single
     * transaction. stat_flag is fixed at 0 and both timestamps at now(). The 28 placeholders skip
     * those three literal columns, so the parameter indices run 1 to 28 in column order. catchList
     * must not be null: a null list throws a NullPointerException, which the catch does not
     * handle, though the finally still frees the connection.
     */
    public void insertHistoryByBatch(List<SmsMessage> catchList) {
        String sql = "insert submit_message_send_history(submit_sn ,user_sn ,sp_number ,mobile ,msg_content ,msg_id ,status ,response ,fail_desc ,yw_code ,tmp_msg_id ,stat_flag ,insert_time ,update_time ,pknumber ,pktotal ,sub_msg_id ,charge_count ,msg_format ,src_number ,err ,dest_flag ,msg_receiveTime ,msg_scanTime ,msg_wordCheckTime ,msg_sendTime ,msg_reportTime ,check_user ,cache_sn, src_yw_code, filter_flag) values(?,?,?,?,?,?,?,?,?,?,?,0,now(),now(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ,?)";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            // Auto-commit is off, so every row lands at the single commit. If any statement fails,
            // the commit is skipped and the exception is only logged.
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);

            for (SmsMessage message : catchList) {
                ps.setInt(1, message.getSubmit_sn());
                ps.setInt(2, message.getUser_sn());
                ps.setString(3, message.getSp_number());
                ps.setString(4, message.getMobile());
                ps.setString(5, message.getMsg_content());
                ps.setString(6, message.getMsg_id());
                ps.setInt(7, message.getStatus());
                ps.setInt(8, message.getResponse());
                ps.setString(9, message.getFail_desc());
                ps.setInt(10, message.getYw_code());
                ps.setString(11, message.getTmp_msg_id());
                ps.setInt(12, message.getPknumber());
                ps.setInt(13, message.getPktotal());
                ps.setInt(14, message.getSub_msg_id());
                ps.setInt(15, message.getCharge_count());
                ps.setInt(16, message.getMsg_format());
                ps.setString(17, message.getSrc_number());
                ps.setString(18, message.getErr());
                ps.setString(19, message.getDest_flag());
                ps.setString(20, message.getMsg_receiveTime());
                ps.setString(21, message.getMsg_scanTime());
                ps.setString(22, message.getMsg_wordCheckTime());
                ps.setString(23, message.getMsg_sendTime());
                ps.setString(24, message.getMsg_reportTime());

                // Extra fields are bound with setObject, so their runtime type (Integer or String,
                // as stored) decides the SQL type sent.
                ps.setObject(25, message.getExtraField("check_user"));
                ps.setObject(26, message.getExtraField("cache_sn"));
                ps.setObject(27, message.getExtraField("src_yw_code"));
                ps.setObject(28, message.getExtraField("filter_flag"));

                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();
        } catch (SQLException e) {
            log.error("", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps);
        }

    }


    /**
     * Reads up to limit reports with sn strictly greater than receive_sn, keeping one report per
     * (mobile, tmp_msg_id) pair. Each is left-joined to its catch row. A report with no matching
     * catch row still produces a message, with every c. column coming back as 0 or null. An
     * exception is logged, and the rows mapped before it are returned.
     */
    public List<SmsMessage> fetchReceiveReportNew(int receive_sn, int limit) {
        List<SmsMessage> list = new ArrayList<>();
        String sql = "select c.submit_sn,c.user_sn,c.sp_number,c.src_number,c.mobile,c.msg_content,c.msg_id,c.td_msg_id,c.insert_time,c.update_time,c.status,c.response,c.fail_desc,c.yw_code,c.tmp_msg_id,c.pknumber,c.pktotal,c.sub_msg_id,c.charge_count,c.msg_format,c.dest_flag,c.msg_receiveTime,c.msg_scanTime,c.msg_wordCheckTime,c.msg_sendTime,c.msg_reportTime,c.cache_sn,c.check_user,c.src_yw_code,c.filter_flag,r.sn,r.fail_desc,r.arr_time,r.sub_sn,r.insert_time,r.err,r.stat " +
                " from (select * from  receive_report_info where sn > ? group by mobile,tmp_msg_id limit ?) r left join submit_message_send_catch c " +
                " on  r.mobile = c.mobile  and  r.tmp_msg_id = c.tmp_msg_id";
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = dataSource.getConnection();
            ps = conn.prepareStatement(sql);
            // receive_sn is an exclusive lower bound. Passing 100 only considers reports with sn
            // 101 and above.
            ps.setInt(1, receive_sn);
            ps.setInt(2, limit);
            rs = ps.executeQuery();
            SmsMessage form;
            while (rs.next()) {
                form = new SmsMessage();
                form.setSubmit_sn(rs.getInt("c.submit_sn"));
                form.setUser_sn(rs.getInt("c.user_sn"));
                form.setSp_number(rs.getString("c.sp_number"));
                form.setSrc_number(rs.getString("c.src_number"));
                form.setMobile(rs.getString("c.mobile"));
                form.setMsg_content(rs.getString("c.msg_content"));
                form.setMsg_id(rs.getString("c.msg_id"));
                form.setInsert_time(rs.getString("c.insert_time"));
                form.setYw_code(rs.getInt("c.yw_code"));
                form.setTmp_msg_id(rs.getString("c.tmp_msg_id"));
                form.setPknumber(rs.getInt("c.pknumber"));
                form.setPktotal(rs.getInt("c.pktotal"));
                form.setSub_msg_id(rs.getInt("c.sub_msg_id"));
                form.setCharge_count(rs.getInt("c.charge_count"));
                form.setMsg_format(rs.getInt("c.msg_format"));
                form.setDest_flag(rs.getString("c.dest_flag"));
                form.setStatus(rs.getInt("c.status"));
                form.addExtraField("filter_flag", rs.getInt("c.filter_flag"));
                // A null err leaves response at whatever SmsMessage starts with. Otherwise the err
                // is trimmed: " 000 " becomes "000" and gives 0, while "17" gives 2.
                if (rs.getString("r.err") != null) {
                    if (rs.getString("r.err").trim().equals("000") || rs.getString("r.err").trim().equals("0")) {
                        form.setResponse(0);
                    } else {
                        form.setResponse(2);
                    }
                }
                // fail_desc is built from both the catch and the report values through
                // ConcatUtil.concat. The report's own value is also kept unchanged in the
                // fail_desc extra field.
                form.setFail_desc(ConcatUtil.concat(rs.getString("c.fail_desc"), rs.getString("r.fail_desc")));
                form.setMsg_receiveTime(rs.getString("c.msg_receiveTime"));
                form.setMsg_scanTime(rs.getString("c.msg_scanTime"));
                form.setMsg_wordCheckTime(rs.getString("c.msg_wordCheckTime"));
                form.setMsg_sendTime(rs.getString("c.msg_sendTime"));
                // The report time is the report row's insert_time, not the catch row's
                // msg_reportTime.
                form.setMsg_reportTime(rs.getString("r.insert_time"));

                // These fields come from the report side, so they are filled even when the join
                // found no catch row.
                form.setSn(rs.getInt("r.sn"));
                form.setSub_sn(rs.getString("r.sub_sn"));
                form.addExtraField("fail_desc", rs.getString("r.fail_desc"));
                form.setErr(rs.getString("r.err"));
                form.setStat(rs.getInt("r.stat"));
                form.setArr_time(rs.getString("r.arr_time"));
                form.addExtraField("check_user", rs.getString("c.check_user") == null ? "" : rs.getString("c.check_user"));
                form.addExtraField("cache_sn", rs.getInt("cache_sn"));
                form.addExtraField("src_yw_code", rs.getInt("c.src_yw_code"));
                list.add(form);
            }
        } catch (SQLException e) {
            log.error("", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps, rs);
        }
        return list;
    }

    /**
     * Copies whole rows from receive_report_info into receive_report_info_cache by sn. A null or
     * empty list returns early, since it would produce "in ()", which is not valid SQL.
     */
    public void insertReceiveCache(List<Integer> receive_sn_list) {
        if (receive_sn_list == null || receive_sn_list.size() == 0) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("insert into receive_report_info_cache select * from receive_report_info where sn in (");
        // The Integers are joined as plain numeric literals. For example, [5, 9] gives "where sn
        // in (5,9)".
        builder.append(StringUtils.join(receive_sn_list.toArray(), ","));

        builder.append(")");
        super.execute(builder.toString());
    }


    /**
     * 批量插入状态报告
     *
     * @param report_list
     */
    public void insertReportByBatch(List<SmsMessage> report_list) {

        // "insert ignore" makes MySQL skip rows that hit a unique key, so duplicate reports are
        // dropped without an error. status and try_times are always written as 0.
        String sql = "insert ignore into report_message(user_sn,sp_number,mobile,msg_id,status,fail_desc,try_times,insert_time,update_time,src_number,err,stat,submit_time) values(?,?,?,?,?,?,0,now(),now(),?,?,?,?)";
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            for (SmsMessage form : report_list) {
                ps.setInt(1, form.getUser_sn());
                ps.setString(2, form.getSp_number());
                ps.setString(3, form.getMobile());
                ps.setString(4, form.getMsg_id());
                ps.setInt(5, 0);
                ps.setString(6, form.getFail_desc());
                // Any fail_desc other than the exact, case-sensitive "DELIVRD" replaces the value
                // bound just above with "UNDELIV". This includes null and empty strings. The
                // column therefore only ever holds one of those two strings; for example,
                // "delivrd" becomes "UNDELIV".
                if (form.getFail_desc() == null || form.getFail_desc().equals("") || !form.getFail_desc().equals("DELIVRD")) {
                    ps.setString(6, "UNDELIV");
                }
                ps.setString(7, form.getSrc_number());
                ps.setString(8, form.getErr());
                ps.setInt(9, form.getStat());
                // submit_time is taken from the message's msg_sendTime.
                ps.setString(10, form.getMsg_sendTime());
                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();
        } catch (Exception e) {
            log.error("insert report_message Excepiton", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps);
        }
    }

    /**
     * 批量插入提交表
     *
     * @param smsList
     */
    public void insertSubmitCatchByBatch(List<SmsMessage> smsList) {

        // "insert ignore" drops rows that clash on a unique key. Both timestamps come from the
        // database clock. submit_sn is not in the column list, so it is not supplied here.
        String sql = "insert ignore into submit_message_send_catch( user_sn ,sp_number ,mobile ,msg_content ,msg_id ,insert_time ,update_time ,status ,response ,yw_code ,tmp_msg_id ,pktotal ,pknumber ,sub_msg_id ,msg_format ,charge_count ,src_number ,dest_flag ,msg_receiveTime ,msg_scanTime ,msg_wordCheckTime ,msg_sendTime ,cache_sn ,check_user, src_yw_code,filter_flag,fail_desc) values( ? , ? , ? , ? , ? , now() , now() , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ? , ?, ? ,? ,? , ?, ?)";
        Connection conn = null;
        PreparedStatement ps = null;

        try {
            conn = dataSource.getConnection();
            conn.setAutoCommit(false);
            ps = conn.prepareStatement(sql);
            // A null smsList runs no iterations, so an empty batch is executed and committed
            // without error.
            for (int i = 0; smsList != null && i < smsList.size(); i++) {
                ps.setInt(1, smsList.get(i).getUser_sn());
                ps.setString(2, smsList.get(i).getSp_number());
                ps.setString(3, smsList.get(i).getMobile());
                ps.setString(4, smsList.get(i).getMsg_content());
                ps.setString(5, smsList.get(i).getMsg_id());

                ps.setInt(6, smsList.get(i).getStatus());
                ps.setInt(7, smsList.get(i).getResponse());
                ps.setInt(8, smsList.get(i).getYw_code());
                ps.setString(9, smsList.get(i).getTmp_msg_id());
                ps.setInt(10, smsList.get(i).getPktotal());
                ps.setInt(11, smsList.get(i).getPknumber());
                ps.setInt(12, smsList.get(i).getSub_msg_id());
                ps.setInt(13, smsList.get(i).getMsg_format());
                ps.setInt(14, smsList.get(i).getCharge_count());
                ps.setString(15, smsList.get(i).getSrc_number());
                ps.setString(16, smsList.get(i).getDest_flag());
                ps.setString(17, smsList.get(i).getMsg_receiveTime());
                ps.setString(18, smsList.get(i).getMsg_scanTime());
                ps.setString(19, smsList.get(i).getMsg_wordCheckTime());
                ps.setString(20, smsList.get(i).getMsg_sendTime());

                // cache_sn and check_user are bound at 21 and 22 in this statement's column order.
                // That order is the reverse of the history insert.
                ps.setObject(21, smsList.get(i).getExtraField("cache_sn"));
                ps.setObject(22, smsList.get(i).getExtraField("check_user"));
                ps.setObject(23, smsList.get(i).getExtraField("src_yw_code"));
                ps.setObject(24, smsList.get(i).getExtraField("filter_flag"));
                ps.setString(25, smsList.get(i).getFail_desc());
                ps.addBatch();
            }
            ps.executeBatch();
            conn.commit();

        } catch (Exception e) {
            log.error("insert submit_message_send_catch exception", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, ps);
        }
    }


    /**
     * 批量插入 状态报告表
     *
     * @param message_list
     */
    public void insertReceiveReport(List<SmsMessage> message_list) {

        // Each message is inserted with its own executeUpdate, and auto-commit is left untouched.
        // If a row fails, the rows before it stay inserted and the rest of the list is skipped.
        // status is always 0.
        String sql = "insert into  receive_report_info (yw_code,mobile,sp_number,status,fail_desc,arr_time,sub_sn,tmp_msg_id,insert_time,err,stat)" +
                " values(?,?,?,0,?,?,?,?,?,?,?)";

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = dataSource.getConnection();
            stmt = conn.prepareStatement(sql);
            if (message_list != null && message_list.size() > 0) {
                for (SmsMessage report_message : message_list) {
                    stmt.setInt(1, report_message.getYw_code());
                    stmt.setString(2, report_message.getMobile());
                    stmt.setString(3, report_message.getSp_number());
                    stmt.setString(4, report_message.getFail_desc());
                    stmt.setString(5, report_message.getArr_time());
                    stmt.setString(6, report_message.getSub_sn());
                    stmt.setString(7, report_message.getTmp_msg_id());
                    // insert_time is bound from DateUtil.currentTime() on the Java side, not from
                    // the database's now().
                    stmt.setString(8, DateUtil.currentTime());
                    stmt.setString(9, report_message.getErr());
                    stmt.setInt(10, report_message.getStat());
                    stmt.executeUpdate();
                }
            }

        } catch (Exception e) {
            log.error("insert receive report exception: ", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, stmt);
        }
    }


    /**
     * Inserts incoming messages into receive_deliver one statement at a time, with status 0 and
     * insert_time from now(). A null or empty list still opens a connection and inserts nothing. A
     * failure leaves the earlier rows in place.
     */
    public void insertReceiveDeliver(List<SmsMessage> message_list) {

        String sql = "insert into receive_deliver (sp_number,mobile,msg_content,status,insert_time,long_msg_count,long_msg_id,long_msg_sub_sn,msg_format)"
                + "values(?,?,?,0,now(),?,?,?,?)";

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = dataSource.getConnection();
            stmt = conn.prepareStatement(sql);
            if (message_list != null && message_list.size() > 0) {
                for (SmsMessage deliver_message : message_list) {
                    // Every value is bound with setObject, so each getter's return type decides
                    // the SQL type.
                    stmt.setObject(1, deliver_message.getSp_number());
                    stmt.setObject(2, deliver_message.getMobile());
                    stmt.setObject(3, deliver_message.getMsg_content());
                    stmt.setObject(4, deliver_message.getLong_msg_count());
                    stmt.setObject(5, deliver_message.getLong_msg_id());
                    stmt.setObject(6, deliver_message.getLong_msg_sub_sn());
                    stmt.setObject(7, deliver_message.getMsg_format());
                    stmt.executeUpdate();
                }
            }

        } catch (Exception e) {
            log.error("insert receive deliver exception : ", e);
            e.printStackTrace();
        } finally {
            DBUtil.freeConnection(conn, stmt);
        }

    }

}

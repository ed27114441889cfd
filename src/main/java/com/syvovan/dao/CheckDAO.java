/*
 * Moves SMS message rows between the check, check-cache, check-group, long and long-cache tables
 * using plain JDBC on connections from the inherited dataSource. The read methods build SmsMessage
 * objects and keep columns that have no setter (submit_sn, user_id, check_user, filter_flag,
 * cache_sn, md5_index, src_yw_code) in the message's extra fields. The write methods read those
 * same keys back, so the key names must match on both sides. queryCheckedData,
 * insertCheckCacheByBatch(Map) and deleteFromCheckTable share one status-keyed map, so rows can be
 * read, copied to the cache table and then deleted by submit_sn. Most methods catch and log their
 * exceptions instead of throwing.
 */
package com.syvovan.dao;

import com.syvovan.dao.commonUtils.DBUtil;
import com.syvovan.dao.commonUtils.InsertSQL;
import com.syvovan.form.SmsMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository; dataSource and log are not declared here and come from
 * SimpleDAO.
 */
@Repository
public class CheckDAO extends SimpleDAO {
	/**
	 * Queues one insert per message and sends them in chunks, so a long list never builds one huge
	 * batch.
	 */
	public void insertIntoSubmitCheckTableByBatch(List<SmsMessage> smsList) {
		// There are 18 placeholders; insert_time, update_time and scan_time are filled by the
		// database with now().
		String sql = "insert into submit_message_check (user_sn, user_id, sp_number, mobile, msg_content, msg_id, yw_code, status, response, insert_time, update_time, pknumber, pktotal, sub_msg_id, charge_count, msg_format, check_user, filter_flag, receive_time, scan_time, check_time) values" +
						" (?,?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,now(),?)";
		
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			int count = 0;
			for (SmsMessage msg : smsList) {
				// The per-message try means a message that fails to bind is logged and skipped
				// while the rest of the list still gets queued.
				try {
					ps.setInt(1, msg.getUser_sn());
					// user_id, check_user (15) and check_time (18) are always written as empty
					// strings, and filter_flag (16) as 0, whatever the message holds.
					ps.setString(2, "");
					ps.setString(3, msg.getSp_number());
					ps.setString(4, msg.getMobile());
					ps.setString(5, msg.getMsg_content());
					ps.setString(6, msg.getMsg_id());
					ps.setInt(7, msg.getYw_code());
					ps.setInt(8, msg.getStatus());
					ps.setInt(9, msg.getResponse());
					
					ps.setInt(10, msg.getPknumber());
					ps.setInt(11, msg.getPktotal());
					ps.setInt(12, msg.getSub_msg_id());
					ps.setInt(13, msg.getCharge_count());
					ps.setInt(14, msg.getMsg_format());
					ps.setString(15, "");
					ps.setInt(16, 0);
					ps.setString(17, msg.getMsg_receiveTime());
					ps.setString(18, "");
					ps.addBatch();
					
					count++;
					// The check runs after the increment, so a flush happens once 51 rows are
					// queued. For 120 messages, batches of 51 and 51 go out here and the last 18
					// go out after the loop.
					if (count > 50) {
						ps.executeBatch();
						count = 0;
					}
				} catch(Exception ex) {
					log.error("checkDAO insert check for looper Exception", ex);
					ex.printStackTrace();
				}
			}
			// Sends whatever is left after the last chunk; with an empty list this runs an empty
			// batch.
			ps.executeBatch();
		} catch (Exception e) {
			log.error("Check DAO execute insert Exception!", e);
			e.printStackTrace();
		} finally {
			DBUtil.freeConnection(conn, ps);
		}
	}
	
	/**
	 * Fills resultMap with rows of status 1 or 2, grouped by status, and returns true if at least
	 * one row was read. The caller must already have put a list under keys 1 and 2. Otherwise
	 * resultMap.get returns null, the add throws, and the catch logs it and stops reading.
	 */
	public boolean queryCheckedData(Map<Integer, List<SmsMessage>> resultMap, int limit) {
		boolean result = false;
		String sql = new StringBuilder("select submit_sn, user_sn, user_id, sp_number, mobile, msg_content, msg_id," +
									   " yw_code, status, response, fail_desc ,insert_time, update_time, pknumber," +
									   " pktotal, sub_msg_id, charge_count, msg_format, check_user, filter_flag," +
									   " receive_time, scan_time, check_time, cache_sn, content, md5_index ,src_number ,src_yw_code " +
									   " from submit_message_check where status = 1 or status = 2 limit ").append(limit).toString();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			resultSet = ps.executeQuery();
			while (resultSet.next()) {
				SmsMessage message = new SmsMessage();
				// submit_sn goes into the extra field and not into setSubmit_sn;
				// deleteFromCheckTable and insertCheckCacheByBatch read it back under this key.
				message.addExtraField("submit_sn", resultSet.getInt("submit_sn"));
				message.setUser_sn(resultSet.getInt("user_sn"));
				message.addExtraField("user_id", resultSet.getString("user_id"));
				message.setSp_number(resultSet.getString("sp_number"));
				message.setMobile(resultSet.getString("mobile"));
				message.setMsg_content(resultSet.getString("msg_content"));
				
				message.setMsg_id(resultSet.getString("msg_id"));
				message.setYw_code(resultSet.getInt("yw_code"));
				message.setStatus(resultSet.getInt("status"));
				message.setResponse(resultSet.getInt("response"));
				message.setFail_desc(resultSet.getString("fail_desc"));
				
				message.setInsert_time(resultSet.getString("insert_time"));
				message.setUpdate_time(resultSet.getString("update_time"));
				message.setPknumber(resultSet.getInt("pknumber"));
				message.setPktotal(resultSet.getInt("pktotal"));
				message.setSub_msg_id(resultSet.getInt("sub_msg_id"));
				
				message.setCharge_count(resultSet.getInt("charge_count"));
				message.setMsg_format(resultSet.getInt("msg_format"));
				// A null check_user is stored as "" so the cache insert writes an empty string
				// rather than NULL.
				message.addExtraField("check_user", (resultSet.getString("check_user") == null ? "" : resultSet.getString("check_user")));
				message.addExtraField("filter_flag", resultSet.getInt("filter_flag"));
				message.setMsg_receiveTime(resultSet.getString("receive_time"));
				
				message.setMsg_scanTime(resultSet.getString("scan_time"));
				message.setMsg_wordCheckTime(resultSet.getString("check_time"));
				message.addExtraField("cache_sn", resultSet.getInt("cache_sn"));
				message.setComplete_content(resultSet.getString("content"));
				message.addExtraField("md5_index", resultSet.getString("md5_index"));
				message.setSrc_number(resultSet.getString("src_number"));
				message.addExtraField("src_yw_code", resultSet.getInt("src_yw_code"));
				resultMap.get(message.getStatus()).add(message);
				// Set per row, so false means either no matching rows or a failure before the
				// first row was added.
				result = true;
			}
		} catch(Exception e) {
			log.error("checkDAO queryCheckedData Exception", e);
			e.printStackTrace();
		} finally {
			DBUtil.freeConnection(conn, ps, resultSet);
		}
		return result;
	}
	
	/**
	 * Copies every status group to the cache table, one list-level call and one connection per
	 * key.
	 */
	public void insertCheckCacheByBatch(Map<Integer, List<SmsMessage>> resultMap) {
		for (Integer status : resultMap.keySet()) {
			insertCheckCacheByBatch(resultMap.get(status));
		}
	}
	
	/**
	 * Skips null or empty lists, so no statement is prepared and no connection is opened for them.
	 */
	public void insertCheckCacheByBatch(List<SmsMessage> sendList) {
		if (sendList != null && sendList.size() > 0) {
			String sql = "insert into submit_message_check_cache (submit_sn,user_sn,user_id,sp_number,mobile,msg_content,msg_id,yw_code,status,response,insert_time,update_time,pknumber,pktotal,sub_msg_id,charge_count,msg_format,check_user,filter_flag,receive_time,scan_time,check_time,content,cache_sn,md5_index,fail_desc) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Connection conn = null;
			PreparedStatement ps = null;
			// All messages are collected into one InsertSQL, and the SQL it produces is prepared
			// and run as a single statement after the loop. A bad value in any message therefore
			// fails the whole list.
			InsertSQL insql = new InsertSQL(sql);
			try {
				conn = dataSource.getConnection();
				for (SmsMessage msg : sendList) {
					// The cast expects the Integer that queryCheckedData stored under "submit_sn".
					insql.setInt(1, (Integer)msg.getExtraField("submit_sn"));
					insql.setInt(2, msg.getUser_sn());
					insql.setObject(3, msg.getExtraField("user_id"));
					insql.setString(4, msg.getSp_number());
					insql.setString(5, msg.getMobile());
					insql.setString(6, msg.getMsg_content());

					insql.setString(7, msg.getMsg_id());
					insql.setInt(8, msg.getYw_code());
					insql.setInt(9, msg.getStatus());
					insql.setInt(10, msg.getResponse());
					insql.setString(11, msg.getInsert_time());
					
					insql.setString(12, msg.getUpdate_time());
					insql.setInt(13, msg.getPknumber());
					insql.setInt(14, msg.getPktotal());
					insql.setInt(15, msg.getSub_msg_id());
					insql.setInt(16, msg.getCharge_count());
					
					insql.setInt(17, msg.getMsg_format());
					insql.setObject(18, msg.getExtraField("check_user"));
					insql.setObject(19, msg.getExtraField("filter_flag"));
					insql.setString(20, msg.getMsg_receiveTime());
					insql.setString(21, msg.getMsg_scanTime());
					
					insql.setString(22, msg.getMsg_wordCheckTime());
					insql.setString(23, msg.getComplete_content());
					insql.setObject(24, msg.getExtraField("cache_sn"));
					insql.setObject(25, msg.getExtraField("md5_index"));
					insql.setString(26, msg.getFail_desc());
					insql.addBatch();
				}
				// The statement is prepared from the finished SQL text only after all messages are
				// added, so it is not a JDBC batch.
				ps = conn.prepareStatement(insql.getFinalSql());
				ps.executeUpdate();
			} catch(Exception e1) {
				log.error("checkDAO exception where insert into submit_message_check_cache", e1);
				e1.printStackTrace();
			} finally {
				DBUtil.freeConnection(conn, ps);
			}
		}
	}
	
	/**
	 * Deletes from the check table every submit_sn found in all status lists of the map, usually
	 * the same map just copied to the cache.
	 */
	public void deleteFromCheckTable(Map<Integer, List<SmsMessage>> resultMap) {
		StringBuilder sb = new StringBuilder();
		for (Integer status : resultMap.keySet()) {
			for (SmsMessage msg : resultMap.get(status)) {
				sb.append(msg.getExtraField("submit_sn") + ",");
			}
		}
		// The trailing -1 closes the comma list and keeps it non-empty. For ids 5 and 7 the clause
		// reads "in (5,7,-1)", and for an empty map "in (-1)", which matches nothing as long as no
		// row has submit_sn -1.
		sb.append(-1);
		String sql = new StringBuilder("delete from submit_message_check where submit_sn in (").append(sb.toString()).append(")").toString();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			ps.executeUpdate();
		} catch(Exception e1) {
			log.error("checkDAO exception where delete submit_message_check", e1);
			e1.printStackTrace();
		} finally {
			DBUtil.freeConnection(conn, ps);
		}
	}

	/**
	 * Reads recent rows of the long-message table through the shared query.
	 */
	public List<SmsMessage> querySplitLongMsg(int limit) {
		return queryMessage(limit, "submit_message_long");
	}
	
	public List<SmsMessage> selectSubmitMessageTest(int limit) {
		return queryMessage(limit, "submit_message_test");
	}
	
	/**
	 * table_name is concatenated into the SQL text, so it must be a table that has every selected
	 * column. The list is empty when no rows match or on SQLException.
	 */
	public List<SmsMessage> queryMessage(int limit, String table_name) {
		List<SmsMessage> resultList = new ArrayList<SmsMessage>();
		String sql = new StringBuilder("select submit_sn, user_sn, user_id, sp_number, "
				+ "mobile, msg_content, msg_id, yw_code, status, response, "
				+ "insert_time, update_time, pknumber, pktotal, sub_msg_id, "
				+ "charge_count, msg_format, check_user, filter_flag, receive_time, scan_time ,src_number,src_yw_code "
				+ " from ").append(table_name).append(" where insert_time > now() - interval 1 day"
								   + " order by mobile, insert_time desc limit ").append(limit).toString();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			resultSet = ps.executeQuery();
			while (resultSet.next()) {
				SmsMessage message = new SmsMessage();
				// Unlike queryCheckedData, submit_sn is set through setSubmit_sn here, which is
				// what insertIntoSubmitMessageLong and insertLongMsgHistoryByBatch read.
				message.setSubmit_sn(resultSet.getInt("submit_sn"));
				message.setUser_sn(resultSet.getInt("user_sn"));
				message.addExtraField("user_id", resultSet.getString("user_id"));
				message.setSp_number(resultSet.getString("sp_number"));
				message.setMobile(resultSet.getString("mobile"));
				
				message.setMsg_content(resultSet.getString("msg_content"));
				message.setMsg_id(resultSet.getString("msg_id"));
				message.setYw_code(resultSet.getInt("yw_code"));
				message.setStatus(resultSet.getInt("status"));
				message.setResponse(resultSet.getInt("response"));
				
				message.setInsert_time(resultSet.getString("insert_time"));
				message.setUpdate_time(resultSet.getString("update_time"));
				message.setPknumber(resultSet.getInt("pknumber"));
				message.setPktotal(resultSet.getInt("pktotal"));
				message.setSub_msg_id(resultSet.getInt("sub_msg_id"));
				
				message.setCharge_count(resultSet.getInt("charge_count"));
				message.setMsg_format(resultSet.getInt("msg_format"));
				message.addExtraField("filter_flag", resultSet.getInt("filter_flag"));
				message.setMsg_receiveTime(resultSet.getString("receive_time"));
				message.setMsg_scanTime(resultSet.getString("scan_time"));
				message.setSrc_number(resultSet.getString("src_number"));
				message.addExtraField("src_yw_code", resultSet.getInt("src_yw_code"));
				resultList.add(message);
			}
		} catch (SQLException e1) {
			log.error("", e1);
			e1.printStackTrace();
		} finally {
			DBUtil.freeConnection(conn, ps, resultSet);
		}
		return resultList;
	}

	/**
	 * 将拼接好的长短信送到缓存表
	 */
	public void moveSplicedLongMessage(List<SmsMessage> longMessageList) {
		// Builds one id list from each message's "pKeyStr" extra field, closed with -1 in the same
		// way as deleteFromCheckTable.
		StringBuilder sb = new StringBuilder();
		for (SmsMessage sms : longMessageList) {
			sb.append(sms.getExtraField("pKeyStr") + ",");
		}
		sb.append(-1);
		// Copies the rows with insert ... select *, so submit_message_long_cache must have the
		// same column layout and order as submit_message_long.
		String insert_sql = new StringBuilder("insert into submit_message_long_cache (select * from submit_message_long where submit_sn in (").append(sb.toString()).append("))").toString();
		// The copy must run before the delete below. The two are separate calls, so if the copy
		// fails the delete still runs.
		executeUpdate(insert_sql);
		String del_sql = new StringBuilder("delete from submit_message_long where submit_sn in (").append(sb.toString()).append(")").toString();
		executeUpdate(del_sql);
	}

	/**
	 * Writes the given messages into the long-message table in one statement built by InsertSQL,
	 * keeping each message's own submit_sn.
	 */
	public void insertIntoSubmitMessageLong(List<SmsMessage> smsList) {
		if (smsList != null && smsList.size() > 0) {
			// There are 18 placeholders; insert_time and update_time come from now().
			String sql = "insert into submit_message_long (submit_sn, user_sn, user_id, sp_number, mobile, msg_content, msg_id, yw_code, status, response, insert_time, update_time, pknumber, pktotal, sub_msg_id, charge_count, msg_format, receive_time, src_number, src_yw_code)" +
					"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), now(), ?, ?, ?, ?, ?, ?, ? ,?)";			
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				conn = dataSource.getConnection();
				InsertSQL insql = new InsertSQL(sql);
				for (SmsMessage each : smsList) {
					insql.setInt(1, each.getSubmit_sn());
					insql.setInt(2, each.getUser_sn());
					insql.setString(3, "");
					insql.setString(4, each.getSp_number());
					insql.setString(5, each.getMobile());
					insql.setString(6, each.getMsg_content());
					insql.setString(7, each.getMsg_id());
					insql.setInt(8, each.getYw_code());
					insql.setInt(9, each.getStatus());
					insql.setInt(10, each.getResponse());
					insql.setInt(11, each.getPknumber());
					insql.setInt(12, each.getPktotal());
					insql.setInt(13, each.getSub_msg_id());
					insql.setInt(14, each.getCharge_count());
					insql.setInt(15, each.getMsg_format());
					insql.setString(16, each.getMsg_receiveTime());
					insql.setString(17, each.getSrc_number());
					// src_yw_code is taken from the extra field that the read methods fill with
					// the column value.
					insql.setObject(18, each.getExtraField("src_yw_code"));
					insql.addBatch();
				}
				ps = conn.prepareStatement(insql.getFinalSql());
				ps.execute();
			} catch (SQLException e1) {
				log.error("", e1);
				e1.printStackTrace();
			} finally {
				DBUtil.freeConnection(conn, ps);
			}
		}
	}

	/**
	 * Re-inserts messages into the check table as checked by "system", with check_time set to
	 * now().
	 */
	public void insertIntoSubmitMessageCheck(List<SmsMessage> smsList) {
		if (smsList != null && smsList.size() > 0) {
			// submit_sn is given as the literal null and not bound, so there are 24 placeholders
			// and the message's own submit_sn is not written.
			String sql = "insert into submit_message_check(submit_sn,user_sn,user_id,sp_number,mobile,msg_content,msg_id,yw_code,status,response,insert_time,update_time,pknumber,pktotal,sub_msg_id,charge_count,msg_format,check_user,filter_flag,receive_time,scan_time,check_time,content,cache_sn,md5_index,fail_desc,src_number,src_yw_code ) values(null,?,?,?,?,?,?,?,?,?,now(),now(),?,?,?,?,?,?,?,?,?,now(),?,?,?,?,? ,?)";
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				conn = dataSource.getConnection();
				InsertSQL insql = new InsertSQL(sql);
				for (SmsMessage each : smsList) {
					insql.setInt(1, each.getUser_sn());
					insql.setString(2, "");
					insql.setString(3, each.getSp_number());
					insql.setString(4, each.getMobile());
					insql.setString(5, each.getMsg_content());
					insql.setString(6, each.getMsg_id());
					insql.setInt(7, each.getYw_code());
					insql.setInt(8, each.getStatus());
					insql.setInt(9, each.getResponse());
					insql.setInt(10, each.getPknumber());
					insql.setInt(11, each.getPktotal());
					insql.setInt(12, each.getSub_msg_id());
					insql.setInt(13, each.getCharge_count());
					insql.setInt(14, each.getMsg_format());
					// check_user is fixed to "system" here, unlike insertCheckGroupByBatch, which
					// keeps a user stored on the message.
					insql.setString(15, "system");
					insql.setObject(16, each.getExtraField("filter_flag"));
					insql.setString(17, each.getMsg_receiveTime());
					insql.setString(18, each.getMsg_scanTime());
					insql.setString(19, each.getComplete_content());
					insql.setObject(20, each.getExtraField("cache_sn"));
					insql.setObject(21, each.getExtraField("md5_index"));
					insql.setString(22, each.getFail_desc());
					insql.setString(23, each.getSrc_number());
					insql.setObject(24, each.getExtraField("src_yw_code"));
					
					insql.addBatch();
				}
				ps = conn.prepareStatement(insql.getFinalSql());
				ps.execute();
			} catch (SQLException e1) {
				log.error("", e1);
				e1.printStackTrace();
			} finally {
				DBUtil.freeConnection(conn, ps);
			}
		}
	}

	/**
	 * Records status-0 messages in the check-group table. When the row's unique key already
	 * exists, only its count is increased by one.
	 */
	public void insertCheckGroupByBatch(List<SmsMessage> checkList) {
		String sql = "insert into submit_message_check_group(user_sn, content, md5_index, td_code, count, status, check_user,fail_desc,response, check_time, check_sp_number, src_number)" +
				" values(?,?,?,?,?,?,?,?,?,now(),?,?) on duplicate key update count = count + 1";
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			conn = dataSource.getConnection();
			// With auto-commit off, the whole batch becomes visible only at the commit below.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (SmsMessage message : checkList) {
				// Messages of any other status are skipped. If none have status 0, an empty batch
				// is executed and committed.
				if (message.getStatus() == 0) {
					ps.setInt(1, message.getUser_sn());
					ps.setString(2, message.getComplete_content());
					ps.setObject(3, message.getExtraField("md5_index"));
					// td_code is bound from yw_code, and the count column (5) from the extra field
					// "mass_id".
					ps.setInt(4, message.getYw_code());
					ps.setObject(5, message.getExtraField("mass_id"));

					ps.setInt(6, message.getStatus());
					// Falls back to "system" when the message has no check_user extra field.
					if (message.getExtraField("check_user") != null) {
						ps.setObject(7, message.getExtraField("check_user"));
					} else {
						ps.setString(7, "system");
					}
					ps.setString(8, message.getFail_desc());
					ps.setInt(9, message.getResponse());
					ps.setString(10, message.getSp_number());
					ps.setString(11, message.getSrc_number());
					ps.addBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e1) {
			log.error("", e1);
			e1.printStackTrace();
		} finally {
			DBUtil.freeConnection(conn, ps);
		}
	}

	
	/**
	 * Returns long-message rows older than 1450 minutes (24 hours 10 minutes). Rows between 1440
	 * and 1450 minutes old are in neither this result nor the one-day window of queryMessage.
	 */
	public List<SmsMessage> selectLongMsgTimeOut(int limit) {
		List<SmsMessage> resultList = new ArrayList<SmsMessage>();
		String sql = new StringBuilder("select submit_sn, user_sn, sp_number, mobile, msg_content, msg_id, yw_code, status, " +
				"response, insert_time, update_time, pknumber, pktotal, sub_msg_id, charge_count, msg_format," +
				"filter_flag, receive_time, content,src_number,src_yw_code  from submit_message_long " +
				" where insert_time < now() - interval 1450 minute limit ").append(limit).toString();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			conn = dataSource.getConnection();
			ps = conn.prepareStatement(sql);
			resultSet = ps.executeQuery();
			while (resultSet.next()) {
				SmsMessage message = new SmsMessage();
				message.setSubmit_sn(resultSet.getInt("submit_sn"));
				message.setUser_sn(resultSet.getInt("user_sn"));
				message.setSp_number(resultSet.getString("sp_number"));
				message.setMobile(resultSet.getString("mobile"));
				
				message.setMsg_content(resultSet.getString("msg_content"));
				message.setMsg_id(resultSet.getString("msg_id"));
				message.setYw_code(resultSet.getInt("yw_code"));
				message.setStatus(resultSet.getInt("status"));
				message.setResponse(resultSet.getInt("response"));
				
				message.setInsert_time(resultSet.getString("insert_time"));
				message.setUpdate_time(resultSet.getString("update_time"));
				message.setPknumber(resultSet.getInt("pknumber"));
				message.setPktotal(resultSet.getInt("pktotal"));
				message.setSub_msg_id(resultSet.getInt("sub_msg_id"));
				
				message.setCharge_count(resultSet.getInt("charge_count"));
				message.setMsg_format(resultSet.getInt("msg_format"));
				// filter_flag is stored as an Integer extra field; insertLongMsgHistoryByBatch
				// casts it back with (Integer).
				message.addExtraField("filter_flag", resultSet.getInt("filter_flag"));
				message.setMsg_receiveTime(resultSet.getString("receive_time"));
				// This query also reads the content column, which queryMessage does not select.
				message.setComplete_content(resultSet.getString("content"));
				message.setSrc_number(resultSet.getString("src_number"));
				message.addExtraField("src_yw_code", resultSet.getInt("src_yw_code"));
				
				resultList.add(message);
			}
		} catch (SQLException e1) {
			log.error("", e1);
			e1.printStackTrace();
		} finally {
			DBUtil.freeConnection(conn, ps, resultSet);
		}
		return resultList;
	}

	/**
	 * Writes messages into the long-message cache table in one InsertSQL statement. Only list size
	 * is checked, so the list must not be null.
	 */
	public void insertLongMsgHistoryByBatch(List<SmsMessage> smsList) {
		if (smsList.size() > 0) {
			// There are 17 placeholders; insert_time and update_time are set to now() rather than
			// copied from the message.
			String sql = "insert into submit_message_long_cache (submit_sn, user_sn, user_id, sp_number, mobile, msg_content, msg_id, yw_code, status, response, insert_time, update_time, pknumber, pktotal, sub_msg_id, charge_count, msg_format, receive_time,filter_flag)" + 
					"values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now(), now(), ?, ?, ?, ?, ?, ?, ?)";
			Connection conn = null;
			PreparedStatement ps = null;
			try {
				conn = dataSource.getConnection();
				InsertSQL insql = new InsertSQL(sql);
				for (SmsMessage each : smsList) {
					insql.setInt(1, each.getSubmit_sn());
					insql.setInt(2, each.getUser_sn());
					insql.setString(3, "");
					insql.setString(4, each.getSp_number());
					insql.setString(5, each.getMobile());
					insql.setString(6, each.getMsg_content());
					insql.setString(7, each.getMsg_id());
					insql.setInt(8, each.getYw_code());
					insql.setInt(9, each.getStatus());
					insql.setInt(10, each.getResponse());
					insql.setInt(11, each.getPknumber());
					insql.setInt(12, each.getPktotal());
					insql.setInt(13, each.getSub_msg_id());
					insql.setInt(14, each.getCharge_count());
					insql.setInt(15, each.getMsg_format());
					insql.setString(16, each.getMsg_receiveTime());
					// Each message needs an Integer under "filter_flag", as selectLongMsgTimeOut
					// and queryMessage put there.
					insql.setInt(17, (Integer)each.getExtraField("filter_flag"));
					insql.addBatch();
				}
				ps = conn.prepareStatement(insql.getFinalSql());
				ps.execute();
			} catch (SQLException e1) {
				log.error("", e1);
				e1.printStackTrace();
			} finally {
				DBUtil.freeConnection(conn, ps);
			}
		}
	}
}

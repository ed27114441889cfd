/*
 * Carries one SMS through the gateway as a mutable bean, with fixed columns as typed fields and
 * anything else in the extraFields map. Checks write into it in place: SystemCheckDealThread adds
 * md5_index and sets status, response and fail_desc, so every holder of the same instance sees
 * those changes. toReportForm turns one message into status reports by cloning it. clone copies
 * the map, so extra fields added to one report stay apart from the others, while the map's value
 * objects are shared.
 */
package com.syvovan.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条短信. 网关读写的 .sms 文件保存的就是这个类的序列化对象. 表中没有固定字段的值放在 extraFields 中.
 */
public class SmsMessage implements Serializable, Cloneable {

	/**
	 * Fixed so that serialized .sms files keep matching this class. Under Java serialization, a
	 * field renamed here loses its stored value, and a field whose type changes makes reading
	 * older files fail.
	 */
	private static final long serialVersionUID = 1L;

	private int submit_sn;
	private int user_sn;
	private String sp_number;
	private String mobile;
	private String msg_content;
	/**
	 * SystemCheckDealThread hashes this text, a null counting as empty, to get md5_index;
	 * msg_content is not part of that hash.
	 */
	private String complete_content;
	/**
	 * May hold several ids joined by ","; toReportForm splits on that separator.
	 */
	private String msg_id;
	private int yw_code;
	/**
	 * Routing value read by SystemCheckDealThread.dispatch after the checks have run.
	 */
	private int status;
	private int response;
	private String fail_desc;
	private String insert_time;
	private String update_time;
	/**
	 * Part of the repeat-filter key, so parts of one long message with identical text do not count
	 * as repeats of each other.
	 */
	private int pknumber;
	private int pktotal;
	private int sub_msg_id;
	private int charge_count;
	private int msg_format;
	private String src_number;
	private String tmp_msg_id;
	private String dest_flag;
	private String err;
	private int stat;
	private int sn;
	private String sub_sn;
	private String arr_time;
	private String msg_receiveTime;
	private String msg_scanTime;
	private String msg_wordCheckTime;
	private String msg_sendTime;
	private String msg_reportTime;
	private int long_msg_count;
	private int long_msg_id;
	private int long_msg_sub_sn;

	/**
	 * The map is part of the serialized form, so its values must be Serializable for the message
	 * to be written. Keys used in the shown code include md5_index, fail_desc, mass_id and
	 * check_user.
	 */
	private HashMap<String, Object> extraFields = new HashMap<String, Object>();

	/**
	 * Replaces any earlier value under the same key.
	 */
	public void addExtraField(String key, Object value) {
		extraFields.put(key, value);
	}

	public Object getExtraField(String key) {
		return extraFields.get(key);
	}

	/**
	 * 状态报告: 每个 msg_id 一条 (合并的长短信的 msg_id 以 "," 连接), 状态为给定值.
	 * fail_desc 优先取报告自己的 (扩展字段 fail_desc), 没有则取短信的.
	 */
	public List<SmsMessage> toReportForm(int status) {
		// Example: msg_id "a,b" with status 3 gives two clones with ids a and b, both at status 3.
		// A null msg_id still gives one report, whose id is null. String.split drops trailing
		// empty parts, so "a," gives one report.
		List<SmsMessage> result = new ArrayList<SmsMessage>();
		String[] ids = msg_id == null ? new String[] { null } : msg_id.split(",");
		// Any non-null value counts, whatever its type; it is turned into text with toString.
		Object report_fail_desc = getExtraField("fail_desc");
		for (String id : ids) {
			// Each report is its own clone, so setting its id and status leaves this message
			// unchanged.
			SmsMessage report = (SmsMessage) clone();
			report.setMsg_id(id);
			report.setStatus(status);
			if (report_fail_desc != null) {
				report.setFail_desc(report_fail_desc.toString());
			}
			result.add(report);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		try {
			// super.clone copies every field as is; only extraFields is then replaced by a shallow
			// HashMap copy. Adding a key to a clone therefore leaves the original's map alone,
			// while the value objects stay shared.
			SmsMessage copy = (SmsMessage) super.clone();
			copy.extraFields = (HashMap<String, Object>) extraFields.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; it is wrapped so that callers
			// need not catch a checked exception.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		// Lists only some fields; the times, src_number and the long-message fields are left out.
		return "SmsMessage:[submit_sn = " + submit_sn + " | user_sn = " + user_sn + " | sp_number = " + sp_number
				+ " | mobile = " + mobile + " | msg_id = " + msg_id + " | yw_code = " + yw_code + " | status = " + status
				+ " | response = " + response + " | fail_desc = " + fail_desc + " | pknumber = " + pknumber
				+ " | pktotal = " + pktotal + " | sub_msg_id = " + sub_msg_id + " | msg_content = " + msg_content
				+ " | extra = " + extraFields + "]";
	}

	public int getSubmit_sn() {
		return submit_sn;
	}

	public void setSubmit_sn(int submit_sn) {
		this.submit_sn = submit_sn;
	}

	public int getUser_sn() {
		return user_sn;
	}

	public void setUser_sn(int user_sn) {
		this.user_sn = user_sn;
	}

	public String getSp_number() {
		return sp_number;
	}

	public void setSp_number(String sp_number) {
		this.sp_number = sp_number;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getComplete_content() {
		return complete_content;
	}

	public void setComplete_content(String complete_content) {
		this.complete_content = complete_content;
	}

	public String getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public int getYw_code() {
		return yw_code;
	}

	public void setYw_code(int yw_code) {
		this.yw_code = yw_code;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public String getFail_desc() {
		return fail_desc;
	}

	public void setFail_desc(String fail_desc) {
		this.fail_desc = fail_desc;
	}

	public String getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(String insert_time) {
		this.insert_time = insert_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public int getPknumber() {
		return pknumber;
	}

	public void setPknumber(int pknumber) {
		this.pknumber = pknumber;
	}

	public int getPktotal() {
		return pktotal;
	}

	public void setPktotal(int pktotal) {
		this.pktotal = pktotal;
	}

	public int getSub_msg_id() {
		return sub_msg_id;
	}

	public void setSub_msg_id(int sub_msg_id) {
		this.sub_msg_id = sub_msg_id;
	}

	public int getCharge_count() {
		return charge_count;
	}

	public void setCharge_count(int charge_count) {
		this.charge_count = charge_count;
	}

	public int getMsg_format() {
		return msg_format;
	}

	public void setMsg_format(int msg_format) {
		this.msg_format = msg_format;
	}

	public String getSrc_number() {
		return src_number;
	}

	public void setSrc_number(String src_number) {
		this.src_number = src_number;
	}

	public String getTmp_msg_id() {
		return tmp_msg_id;
	}

	public void setTmp_msg_id(String tmp_msg_id) {
		this.tmp_msg_id = tmp_msg_id;
	}

	public String getDest_flag() {
		return dest_flag;
	}

	public void setDest_flag(String dest_flag) {
		this.dest_flag = dest_flag;
	}

	public String getErr() {
		return err;
	}

	public void setErr(String err) {
		this.err = err;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public String getSub_sn() {
		return sub_sn;
	}

	public void setSub_sn(String sub_sn) {
		this.sub_sn = sub_sn;
	}

	public String getArr_time() {
		return arr_time;
	}

	public void setArr_time(String arr_time) {
		this.arr_time = arr_time;
	}

	public String getMsg_receiveTime() {
		return msg_receiveTime;
	}

	public void setMsg_receiveTime(String msg_receiveTime) {
		this.msg_receiveTime = msg_receiveTime;
	}

	public String getMsg_scanTime() {
		return msg_scanTime;
	}

	public void setMsg_scanTime(String msg_scanTime) {
		this.msg_scanTime = msg_scanTime;
	}

	public String getMsg_wordCheckTime() {
		return msg_wordCheckTime;
	}

	public void setMsg_wordCheckTime(String msg_wordCheckTime) {
		this.msg_wordCheckTime = msg_wordCheckTime;
	}

	public String getMsg_sendTime() {
		return msg_sendTime;
	}

	public void setMsg_sendTime(String msg_sendTime) {
		this.msg_sendTime = msg_sendTime;
	}

	public String getMsg_reportTime() {
		return msg_reportTime;
	}

	public void setMsg_reportTime(String msg_reportTime) {
		this.msg_reportTime = msg_reportTime;
	}

	public int getLong_msg_count() {
		return long_msg_count;
	}

	public void setLong_msg_count(int long_msg_count) {
		this.long_msg_count = long_msg_count;
	}

	public int getLong_msg_id() {
		return long_msg_id;
	}

	public void setLong_msg_id(int long_msg_id) {
		this.long_msg_id = long_msg_id;
	}

	public int getLong_msg_sub_sn() {
		return long_msg_sub_sn;
	}

	public void setLong_msg_sub_sn(int long_msg_sub_sn) {
		this.long_msg_sub_sn = long_msg_sub_sn;
	}
}

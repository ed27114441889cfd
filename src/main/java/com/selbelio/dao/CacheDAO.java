/*
 * Loads the lookup tables used by CacheCenter, each in one query, and reshapes the rows into maps
 * keyed by user, channel, name or scope column. Grouped word and phone lists go through toSetMap.
 * Single-row lookups become keyed maps where a later duplicate key replaces the earlier one, and
 * load_user_check_mode keeps per-user lists in check order. Query errors come back as empty or
 * partial results from SimpleDAO, while parse errors in numeric columns are thrown to the caller.
 */
package com.selbelio.dao;

import com.syvovan.dao.SimpleDAO;
import com.syvovan.form.ErrCode;
import com.syvovan.form.TdInfo;
import com.syvovan.form.UserInfo;
import com.selbelio.form.KeywordForm;
import com.selbelio.form.TdSwitchInfo;
import com.selbelio.form.UserCheckType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Repository;

/**
 * CacheCenter 的数据来源
 */
@Repository
public class CacheDAO extends SimpleDAO {

	/**
	 * type 0 按 user_id, type 1 按通道 (yw_code) 分组的白名单词
	 */
	public Map<String, Set<String>> loadWhiteList(int type) {
		// Any type other than 0 groups by td_code, not only type 1.
		String key = type == 0 ? "user_id" : "td_code";
		return toSetMap(query(String[].class, "select " + key + ", word from white_list where type = ?", type));
	}

	public List<KeywordForm> loadAccountKeyWord(int level) {
		return query(KeywordForm.class, "select td_code, level, word, user_id from keyword_info where level = ?", level);
	}

	public Map<String, TdInfo> load_td_info() {
		Map<String, TdInfo> result = new HashMap<String, TdInfo>();
		// Keyed by td_code; if two rows share a code, the later one is kept.
		for (TdInfo each : query(TdInfo.class, "select td_code, level from td_info")) {
			result.put(each.getTd_code(), each);
		}
		return result;
	}

	/**
	 * 每个用户的校验方式, 按 check_order 排序
	 */
	public Map<Integer, List<UserCheckType>> load_user_check_mode() {
		Map<Integer, List<UserCheckType>> result = new HashMap<Integer, List<UserCheckType>>();
		// The query sorts by user_sn and then check_order, so appending keeps each user's list in
		// ascending check_order, e.g. orders 2, 1 are stored as 1, 2.
		for (UserCheckType each : query(UserCheckType.class,
				"select user_sn, check_type, check_order from user_check_mode order by user_sn, check_order")) {
			if (!result.containsKey(each.getUser_sn())) {
				result.put(each.getUser_sn(), new ArrayList<UserCheckType>());
			}
			result.get(each.getUser_sn()).add(each);
		}
		return result;
	}

	public Map<String, ErrCode> load_err_code() {
		Map<String, ErrCode> result = new HashMap<String, ErrCode>();
		// The parse runs after query returns, so a null or non-numeric response or stat throws
		// NumberFormatException out of this method. The map is keyed by name.
		for (String[] row : query(String[].class, "select name, response, fail_desc, stat from err_code")) {
			ErrCode err = new ErrCode();
			err.setResponse(Integer.parseInt(row[1]));
			err.setFail_desc(row[2]);
			err.setStat(Integer.parseInt(row[3]));
			result.put(row[0], err);
		}
		return result;
	}

	/**
	 * column 为分组的列或表达式 ('globle', user_id, td_code)
	 */
	public Map<String, Set<String>> loadBlackScopeByCondition(String column, int type) {
		// The column text is pasted into the select list. A quoted literal such as 'globle'
		// therefore puts every row under that one key, while user_id or td_code groups per value.
		return toSetMap(query(String[].class, "select " + column + ", scope from black_scope where type = ?", type));
	}

	public Map<String, Set<String>> loadBlackMobileByCondition(String column, int type) {
		return toSetMap(query(String[].class, "select " + column + ", mobile from black_mobile where type = ?", type));
	}

	public List<TdSwitchInfo> loadTdSwitchInfo() {
		// select * works here because ResultUtil only calls setters whose names match column
		// labels; other columns are ignored.
		return query(TdSwitchInfo.class, "select * from td_switch_info");
	}

	public Map<String, String> loadGateConfig() {
		Map<String, String> result = new HashMap<String, String>();
		for (String[] row : query(String[].class, "select name, value from gate_config")) {
			// A repeated name keeps the last row's value.
			result.put(row[0], row[1]);
		}
		return result;
	}

	public Set<Integer> loadHqUserSn(String userTable) {
		Set<Integer> result = new HashSet<Integer>();
		// userTable is concatenated into the SQL and must be a plain table name. A null user_sn
		// makes Integer.valueOf throw.
		for (String[] row : query(String[].class, "select user_sn from " + userTable + " where is_hq = 1")) {
			result.add(Integer.valueOf(row[0]));
		}
		return result;
	}

	public Map<String, Set<String>> loadWhiteMobile() {
		return toSetMap(query(String[].class, "select user_id, mobile from white_mobile"));
	}

	public Map<Integer, UserInfo> loadUserInfo(String userTable) {
		Map<Integer, UserInfo> result = new HashMap<Integer, UserInfo>();
		// Keyed by user_sn, with later rows replacing earlier ones of the same sn.
		for (UserInfo each : query(UserInfo.class, "select user_sn, user_id, max_mass_num from " + userTable)) {
			result.put(each.getUser_sn(), each);
		}
		return result;
	}

	/**
	 * Groups two-column rows: the first column is the key and the second is added to that key's
	 * set. Rows (u1,a), (u1,b), (u1,a), (u2,a) give {u1=[a, b], u2=[a]}, and a null key is kept as
	 * the map's null key.
	 */
	private Map<String, Set<String>> toSetMap(List<String[]> rows) {
		Map<String, Set<String>> result = new HashMap<String, Set<String>>();
		for (String[] row : rows) {
			if (!result.containsKey(row[0])) {
				result.put(row[0], new HashSet<String>());
			}
			result.get(row[0]).add(row[1]);
		}
		return result;
	}
}

/*
 * Loads keyword rows from the DAO, groups them by level, and precompiles levels 0 to 3 into sets
 * of pattern arrays that getKeywords returns by level constant. loadKeywordData must run before
 * getKeywords returns anything; getMap triggers it lazily, getKeywords does not. Level 7 rows are
 * kept only in the raw map.
 */
package com.selbelio.check;

import com.syvovan.log.CommonLogFactory;
import com.selbelio.dao.KeyWordDAO;
import com.selbelio.form.KeywordForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.springframework.beans.factory.annotation.Autowired;

public class KeywordService {
	private Log log = CommonLogFactory.getLog(getClass());

	public final static int BASIC_KEYWORD = 0;
	public final static int TD_KEYWORD = 1;
	public final static int COMMON_KEYWORD = 2;
	public final static int SPICAL_KEYWORD = 3;
	public final static int ACCOUNT_KEYWORD = 7;

	private Map<Integer, List<KeywordForm>> map;
	private Set<Pattern[]> basickeywords;
	private Set<Pattern[]> tdkeywords;
	private Set<Pattern[]> commonkeywords;
	private Set<Pattern[]> specialkeywords;
	@Autowired
	private KeyWordDAO keyWordDAO;

	public void loadKeywordData() {
		log.info("load keyword data!");
		List<KeywordForm> list = keyWordDAO.fetchKeyWord();
		Map<Integer, List<KeywordForm>> tmpMap = new HashMap<Integer, List<KeywordForm>>();
		if (list != null) {
			for (KeywordForm each : list) {
				int level = each.getLevel();
				if (!tmpMap.containsKey(level)) {
					tmpMap.put(level, new ArrayList<KeywordForm>());
				}
				tmpMap.get(level).add(each);
			}

		}
		// If the DAO returns null, the map is empty and all four sets become null.
		map = tmpMap;
		basickeywords = _getKeyWords(BASIC_KEYWORD);
		tdkeywords = _getKeyWords(TD_KEYWORD);
		commonkeywords = _getKeyWords(COMMON_KEYWORD);
		specialkeywords = _getKeyWords(SPICAL_KEYWORD);
	}

	private Set<Pattern[]> _getKeyWords(int level) {
		if (map == null) {
			return null;
		}
		List<KeywordForm> list = map.get(level);
		if (list == null) {
			return null;
		}
		Set<Pattern[]> set = new HashSet<Pattern[]>();
		for (KeywordForm each : list) {
			// Each word becomes one array with one pattern per &-separated part, and full-width
			// parentheses are turned into ASCII first, so "a（b）&c" gives the patterns "a(b)" and
			// "c".
			String regxs[] = each.getWord().split("&");
			if (regxs != null && regxs.length > 0) {
				Pattern[] regxPatterns = new Pattern[regxs.length];
				for (int i = 0; i < regxs.length; i++) {
					String regx = regxs[i];
					regx = regx.replace("（", "(");
					regx = regx.replace("）", ")");
					try {
						regxPatterns[i] = Pattern.compile(regx.trim());
					} catch (Exception e) {
						System.err.println("与或关键词不合法：" + each.getWord());
					}
				}
				// Arrays use identity equality, so identical words are not merged in the set.
				set.add(regxPatterns);
			}
		}
		return set;
	}

	public Map<Integer, List<KeywordForm>> getMap() {
		if (map == null) {
			loadKeywordData();
		}
		return map;
	}

	public Set<Pattern[]> getKeywords(int level) {
		if (level == BASIC_KEYWORD) {
			return basickeywords;
		} else if (level == TD_KEYWORD) {
			return tdkeywords;
		} else if (level == COMMON_KEYWORD) {
			return commonkeywords;
		} else if (level == SPICAL_KEYWORD) {
			return specialkeywords;
		}
		return null;
	}

}

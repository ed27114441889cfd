/*
 * Turns keyword strings into arrays of compiled regexes, one array per word, grouped under the
 * same keys as the input. SmsFilter.filterContentBySplitRgex then needs every regex of an array to
 * be found.
 */
package com.selbelio.utils;

import com.selbelio.form.KeywordForm;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 把词编译为正则数组: 一个词以 "&" 分成几段, 每段一个正则, 全部命中才算命中.
 */
public class PatternTool {

	/**
	 * A null map gives an empty result, not null.
	 */
	public static Map<String, Set<Pattern[]>> complieMap(Map<String, Set<String>> wordMap) {
		Map<String, Set<Pattern[]>> result = new HashMap<String, Set<Pattern[]>>();
		if (wordMap != null) {
			for (Map.Entry<String, Set<String>> each : wordMap.entrySet()) {
				result.put(each.getKey(), compile(each.getValue()));
			}
		}
		return result;
	}

	/**
	 * 按 user_id 分组编译
	 */
	public static Map<String, Set<Pattern[]>> groupList(List<KeywordForm> list) {
		Map<String, Set<String>> wordMap = new HashMap<String, Set<String>>();
		if (list != null) {
			for (KeywordForm each : list) {
				// Words are grouped by user_id, null included, and repeated words of one user
				// collapse in the set.
				if (!wordMap.containsKey(each.getUser_id())) {
					wordMap.put(each.getUser_id(), new HashSet<String>());
				}
				wordMap.get(each.getUser_id()).add(each.getWord());
			}
		}
		return complieMap(wordMap);
	}

	/**
	 * 与 KeywordService 相同: 不合法的一段留空 (null), 这个词就不会命中
	 */
	private static Set<Pattern[]> compile(Collection<String> words) {
		Set<Pattern[]> set = new HashSet<Pattern[]>();
		for (String word : words) {
			// String.split drops trailing empty parts but keeps inner and leading ones. So "a&b"
			// gives two regexes, "a&" gives one, and "a&&b" gives three, the empty one matching
			// any text.
			String[] regxs = word.split("&");
			Pattern[] patterns = new Pattern[regxs.length];
			for (int i = 0; i < regxs.length; i++) {
				try {
					// Full-width parentheses become ASCII and surrounding blanks are trimmed, so
					// "（x） " compiles as "(x)".
					patterns[i] = Pattern.compile(regxs[i].replace("（", "(").replace("）", ")").trim());
				} catch (Exception e) {
					// A segment that fails to compile is logged and left null, which makes the
					// word miss.
					System.err.println("与或关键词不合法：" + word);
				}
			}
			// Arrays compare by identity, so the set never merges two arrays, even if they hold
			// the same regexes.
			set.add(patterns);
		}
		return set;
	}
}

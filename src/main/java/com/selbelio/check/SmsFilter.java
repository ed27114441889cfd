/*
 * Normalises message text and matches it against keyword rules, where a rule is an array of
 * regexes that must all be found in the text.
 */
package com.selbelio.check;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容过滤工具
 */
public class SmsFilter {

	/**
	 * 只留字母和数字, 防止在关键字中间插入空白、标点或符号绕过检测
	 */
	public static String handle(String content) {
		// Letters and digits of any script are kept, e.g. "a b-c1" becomes "abc1". A null content
		// throws NullPointerException.
		return content.replaceAll("[^\\p{L}\\p{N}]", "");
	}

	/**
	 * 找到第一个全部正则都命中的词, 返回命中的文字, 每段前加 "&" (如 "&A&B"); 没有命中返回 null
	 */
	public static String filterContentBySplitRgex(String content, Set<Pattern[]> patternSet) {
		if (content == null || patternSet == null) {
			return null;
		}
		for (Pattern[] patterns : patternSet) {
			StringBuilder hit = new StringBuilder();
			for (Pattern pattern : patterns) {
				Matcher m = pattern == null ? null : pattern.matcher(content);
				// A null slot, which PatternTool leaves for a segment that failed to compile,
				// makes the whole rule miss.
				if (m == null || !m.find()) {
					hit = null;
					break;
				}
				// Only the first match of each regex is recorded.
				hit.append("&").append(m.group());
			}
			// An empty pattern array leaves hit empty, so such a rule never counts as a hit.
			if (hit != null && hit.length() > 0) {
				return hit.toString();
			}
		}
		return null;
	}
}

/*
 * Carries one keyword row. PatternTool groups the words by user_id and splits each at "&" into
 * regexes that must all match, and level is the value loadAccountKeyWord filters on.
 */
package com.selbelio.form;

/**
 * 关键字: 通道, 级别, 词 (可用 & 连接多个正则) 和所属账号
 */
public class KeywordForm {
	private String td_code;
	private int level;
	/**
	 * Full-width parentheses in a word are turned into ASCII ones before compiling.
	 */
	private String word;
	private String user_id;

	public String getTd_code() {
		return td_code;
	}

	public void setTd_code(String td_code) {
		this.td_code = td_code;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}

/*
 * Holds one cached error row: response code, failure text and stat, looked up per codeName;
 * SystemCheckDealThread.reject copies the response and text onto a message, but not stat.
 */
package com.syvovan.form;

/**
 * 错误码, 每个 codeName 对应 err_code 表中的一行. fail_desc 中的 "$" 由调用方替换.
 */
public class ErrCode {

	/**
	 * CacheCenterTest asks CacheCenter.getErrCode for every value here and expects a failure text,
	 * so each new value needs a matching row.
	 */
	public enum codeName {
		blackMobileReject, repeatReject, whiteFilterReject, basicKeyWordReject, accountKeyWordReject,
		specialKeyWordReject, manualKeyWordReject, manualReject, manualCacheReject, massReject,
		massCacheReject, massManualReject, ChildCountReject, longSpliceFail, submitNoResponse, submitErr
	}

	private int response;
	private String fail_desc;
	private int stat;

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

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}
}

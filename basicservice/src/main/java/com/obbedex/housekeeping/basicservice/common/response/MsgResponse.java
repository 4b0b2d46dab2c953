/*
 * Result code and message of a call: code 0, set initially, means success, and FAIL builds a
 * failure with code -1.
 */
package com.obbedex.housekeeping.basicservice.common.response;

public class MsgResponse {

	private Long code = 0L;
	private String msg;

	public Long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean checkOK() {
		// A null code, possible through fail, counts as not OK.
		return code != null && code == 0L;
	}

	protected MsgResponse fail(Long code, String msg) {
		this.code = code;
		this.msg = msg;
		return this;
	}

	public static MsgResponse FAIL(String msg) {
		return new MsgResponse().fail(-1L, msg);
	}
}

/*
 * A response carrying one data object and an optional count; OK keeps the initial success code 0,
 * and the FAIL builders set the given code, or -1, with the message.
 */
package com.obbedex.housekeeping.basicservice.common.response;

public class ObjMsgResponse<T> extends MsgResponse {

	private T data;
	private Long count;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public static <T> ObjMsgResponse<T> OK(T data) {
		ObjMsgResponse<T> resp = new ObjMsgResponse<T>();
		resp.setData(data);
		return resp;
	}

	public static <T> ObjMsgResponse<T> FAIL(Long code, String msg) {
		ObjMsgResponse<T> resp = new ObjMsgResponse<T>();
		resp.fail(code, msg);
		return resp;
	}

	/**
	 * Raw type so the result can be assigned to any ObjMsgResponse<T>.
	 */
	@SuppressWarnings("rawtypes")
	public static ObjMsgResponse FAIL(String msg) {
		return FAIL(-1L, msg);
	}
}

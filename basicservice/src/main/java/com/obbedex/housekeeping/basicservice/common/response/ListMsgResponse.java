/*
 * A response carrying a list of items and an optional total count, with code and msg inherited;
 * data starts as an empty list and count stays null until set.
 */
package com.obbedex.housekeeping.basicservice.common.response;

import java.util.ArrayList;
import java.util.List;

public class ListMsgResponse<T> extends MsgResponse {

	private List<T> data = new ArrayList<T>();
	private Long count;

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public static <T> ListMsgResponse<T> FAIL(Long code, String msg) {
		ListMsgResponse<T> resp = new ListMsgResponse<T>();
		resp.fail(code, msg);
		return resp;
	}
}

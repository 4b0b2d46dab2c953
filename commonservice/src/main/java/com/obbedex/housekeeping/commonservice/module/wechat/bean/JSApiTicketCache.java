package com.obbedex.housekeeping.commonservice.module.wechat.bean;

import com.foxinmy.weixin4j.cache.Cacheable;

/**
 * Answer of WeChat's getticket call (jsapi ticket), kept in the weixin4j cache. expires_in is in
 * seconds; the cache reads expires in ms from the moment the answer was made.
 */
public class JSApiTicketCache implements Cacheable {

	private static final long serialVersionUID = 1L;

	private Integer errcode;
	private String errmsg;
	private String ticket;
	private long expires_in;
	/**
	 * Set when the object is built, which is when the JSON answer is mapped, not when it is
	 * cached.
	 */
	private long createTime = System.currentTimeMillis();

	public Integer getErrcode() {
		return errcode;
	}

	public void setErrcode(Integer errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	@Override
	public long getExpires() {
		// For example, expires_in 7200 gives 7200000 ms.
		return expires_in * 1000L;
	}

	@Override
	public long getCreateTime() {
		return createTime;
	}
}

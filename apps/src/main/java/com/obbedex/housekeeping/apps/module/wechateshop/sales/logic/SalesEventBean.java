/*
 * Carries the withdrawal log id and the requester's IP as the event payload; SalesmanAppLogic
 * reads the id to load the log and forwards the IP to the red-packet send.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.sales.logic;

public class SalesEventBean {

	private Long fetchLogId;
	private String userIp;
	
	public SalesEventBean()
	{
		
	}
	
	public SalesEventBean(Long fetchLogId,String userIp)
	{
		this.fetchLogId = fetchLogId;
		this.userIp = userIp;
	}
	
	public Long getFetchLogId() {
		return fetchLogId;
	}
	public void setFetchLogId(Long fetchLogId) {
		this.fetchLogId = fetchLogId;
	}
	public String getUserIp() {
		return userIp;
	}
	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}
}

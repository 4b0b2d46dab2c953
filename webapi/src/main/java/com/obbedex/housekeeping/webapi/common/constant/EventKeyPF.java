/*
 * Integer event-type keys; the contract and order keys use hex values well above the small
 * sequential ones.
 */
package com.obbedex.housekeeping.webapi.common.constant;

public class EventKeyPF {
	public static final int TEST = 1;
	public static final int sendTipMsg=2; //发送提示消息
	public static final int LOG=3; //记录日志
	public static final int Contract_EVENT=0x2000;//合同相关事件
	public static final int Order_Event=0x1000;//订单相关事件
	
}

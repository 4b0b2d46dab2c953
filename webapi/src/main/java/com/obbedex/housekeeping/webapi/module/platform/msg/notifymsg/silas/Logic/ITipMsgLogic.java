package com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.Logic;

/**
 * 广播消息 Logic Interface
 */
public interface ITipMsgLogic {
}

/*
 * Event names shared by both socket listeners and the chat logic, each passed as the event name to
 * sendEvent.
 */
package com.obbedex.housekeeping.kfchat.modules.chat.listennter;

public class EventListennter {
    /**
     * 客服消息
     */
    public static final String MSG_TIP = "tip";
    public static final String MSG_USER_STATE_LIST = "msg_user_state_list";
    public static final String MSG_USER_STATE = "msg_user_state";
    public static final String MSG_MSG = "msg";
    public static final String MSG_USER_MSGS_LIST = "msg_user_msgs_list";
}

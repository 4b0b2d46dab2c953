package com.obbedex.housekeeping.center.common.timer;

/**
 * 消息警报
 *
 */
public class AlarmMessageTimer {
}

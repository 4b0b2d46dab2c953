package com.obbedex.housekeeping.kfchat.common.timer;

/**
 * 信息报警timer
 *
 */
public class AlarmMessageTimer
{
}

/*
 * RoomPrx's cast methods instantiate this class; all call logic lives in RoomPrx's defaults.
 */
package com.obbedex.housekeeping.kfchat.zeroc.kfchat;

/**
 * 聊天室代理实现
 *
 **/
public class _RoomPrxI extends com.zeroc.Ice._ObjectPrxI implements RoomPrx
{
    public static final long serialVersionUID = 0L;
}

/*
 * Message base whose run() simply delegates to execute().
 */
package com.obbedex.housekeeping.apps.common.event;

import com.obbedex.mycommon.msg.IMsg;

/**
 * IEventMsg - 子消息
 */
public abstract class IEventMsg implements IMsg {
    public void run(){
        execute();
    }
}

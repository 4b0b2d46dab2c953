/*
 * Base for event messages: running one simply calls its execute method, which subclasses supply.
 */
package com.obbedex.housekeeping.commonservice.common.event;

import com.obbedex.mycommon.msg.IMsg;

/**
 * 事件消息
 */
public abstract class IEventMsg implements IMsg {
    @Override
    public void run() {
        this.execute();
    }
}

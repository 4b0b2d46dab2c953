/*
 * Abstract IIoOper whose subclasses must supply the Weixin id they act for.
 */
package com.obbedex.housekeeping.center.common.async;

import com.obbedex.mycommon.async.IIoOper;

public abstract class WechatRedPacketTaskOper implements IIoOper {
    public abstract String getWeixinId();
}

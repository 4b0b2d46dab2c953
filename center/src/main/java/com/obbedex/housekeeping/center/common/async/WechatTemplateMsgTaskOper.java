/*
 * Abstract IIoOper for template-message tasks; subclasses supply the Weixin id.
 */
package com.obbedex.housekeeping.center.common.async;

import com.obbedex.mycommon.async.IIoOper;

public abstract class WechatTemplateMsgTaskOper implements IIoOper {
    public abstract String getWeixinId();
}

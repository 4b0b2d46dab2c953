package com.obbedex.housekeeping.kfchat.common.async;

import com.obbedex.mycommon.async.IIoOper;

/**
 * 微信消息发送队列
 *
 */
public abstract class WechatTemplateMsgTaskOper implements IIoOper {
    /**
     * 微信公众号id
     */
    public abstract String getWeixinId();
}

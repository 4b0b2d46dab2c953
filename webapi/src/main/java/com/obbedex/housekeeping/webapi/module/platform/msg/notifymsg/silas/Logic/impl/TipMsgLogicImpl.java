/*
 * Listener that receives a `Param` carrying a system-to-frontend tip message and forwards it to
 * `ITipMsgService.push`. It only pushes when the message has both an organization id and an
 * organization type, and any exception is logged and swallowed.
 */
package com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.Logic.impl;

import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.support.MyListener;
import com.obbedex.housekeeping.basicservice.common.support.Param;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service.ITipMsgService;
import com.obbedex.housekeeping.webapi.module.platform.msg.notifymsg.silas.Logic.ITipMsgLogic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息提示 Logic
 */
public class TipMsgLogicImpl implements ITipMsgLogic {
    protected final static Logger logger = LoggerFactory.getLogger(TipMsgLogicImpl.class);

    @Inject
    ITipMsgService _tipMsgService;
    /// <summary>
    /// 发送 系统到前端的消息提示
    /// </summary>
    @MyListener( subStr = "", value = 2)
    public void SendTipMsg(Param param) {
        try {
            // The cast throws if the payload is not a `TipMsgBean`, and the catch below absorbs
            // that.
            TipMsgBean msg = (TipMsgBean)param.get();
            if (msg == null) return;
            // Messages missing an organization id or type are dropped without logging.
            if(msg.getOrgId()==null || msg.getOrgType()==null)
                return;
            _tipMsgService.push(msg);
        }
        catch (Exception ex) {
            // Errors stop at this log line, so the event source never sees a failed push.
            logger.error(ex.getMessage(),ex);
        }
    }
}

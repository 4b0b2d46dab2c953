package com.obbedex.housekeeping.basicservice.module.msg.tipmsg.service;

import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;

import java.util.List;

/**
 * Tip messages are kept per organisation, keyed by orgType and orgId; popping or reading a message
 * removes it from that organisation's list.
 */
public interface ITipMsgService {
    
    /**
     * 生成一条消息
     * @param msg
     */
    public void push(TipMsgBean msg);
    
    /**
     * 获取一组消息
     * @param orgId
     * @param orgType
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<TipMsgBean> getMsgs(long orgId,int orgType,Integer pageNo,Integer pageSize);
    
    /**
     * 弹出一条消息（获取到的消息会被删除）
     * @param orgId
     * @param orgType
     * @return
     */
    public TipMsgBean popMsg(long orgId,int orgType);
    
    /**
     * 查看消息
     */
    public void readMsg(long orgId,int orgType,long msgId);
}

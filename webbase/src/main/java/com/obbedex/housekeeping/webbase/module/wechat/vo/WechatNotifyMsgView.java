/*
 * Carries a notify-message record between the web layer and WechatNotifyMsgEntity, optionally with
 * one level of child messages in msgList. Reading goes entity to view: the entity constructor
 * copies the stored fields and setSubMsgList wraps child entities as views. Writing goes the other
 * way: toEntity yields a top-level entity with pid forced to 0, and toSubMsgList yields one child
 * entity per child view, linked to this view's id and given this view's state and org fields.
 */
package com.obbedex.housekeeping.webbase.module.wechat.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.webbase.module.wechat.entity.WechatNotifyMsgEntity;

import java.util.List;

public class WechatNotifyMsgView extends BaseVO {

    private Long id;
    private Long pid;//0 为顶级  其他为子类

    private String weixinId;

    private Integer sort;

    private String name;

    private String className;

    private String content;

    private Integer nstate;

    private Long notifyTime;

    private String userLables;

    /**
     * Child views; stays null until setSubMsgList or setMsgList runs, and toSubMsgList treats null
     * as having no children.
     */
    List<WechatNotifyMsgView> msgList;

    public WechatNotifyMsgView() {
    }

    /**
     * Assumes a non-null entity. orgId and orgType are not copied here, so they stay as BaseVO
     * initialises them.
     */
    public WechatNotifyMsgView(WechatNotifyMsgEntity entity) {
        this.id=entity.getId();
        this.pid = entity.getPid();
        this.sort =entity.getSort();
        this.weixinId = entity.getWeixinId();
        this.name =entity.getName();
        this.className =entity.getClassName();
        this.content =entity.getContent();
        this.nstate =entity.getNstate();
        this.notifyTime =entity.getNotifyTime();
        this.userLables =entity.getUserLables();
    }


    public void setSubMsgList(List<WechatNotifyMsgEntity> subList){
        // A fresh list replaces msgList before the null check, so a null subList leaves an empty
        // list rather than null or the old children.
        msgList = Lists.newArrayList();
        if(subList == null){
            return ;
        }
        for (WechatNotifyMsgEntity entity : subList) {
            WechatNotifyMsgView view = new WechatNotifyMsgView(entity);
            msgList.add(view);
        }
    }

    /**
     * pid is written as 0 whatever the field holds, so a view made from a child entity comes out
     * top-level unless the caller resets pid afterwards, as toSubMsgList does.
     */
    public WechatNotifyMsgEntity toEntity() {
        WechatNotifyMsgEntity entity = new WechatNotifyMsgEntity();
        entity.setId(this.id);
        entity.setPid(0L);
        entity.setOrgId(this.orgId);
        entity.setOrgType(this.orgType);
        entity.setWeixinId(this.weixinId);
        entity.setName(this.name);
        entity.setSort(this.sort);
        entity.setClassName(this.className);
        entity.setContent(this.content);
        entity.setNotifyTime(this.notifyTime);
        entity.setUserLables(this.userLables);
        // A null state becomes 0; any other value is kept unchanged.
        entity.setNstate(this.nstate == null ? 0 : this.nstate);
        return entity;
    }


    /**
     * Each child takes this.id as its pid, so id must be set first or every child gets a null pid.
     * The child's own nstate and org fields are overwritten with the parent's; for example, a
     * parent with nstate null and a child with nstate 2 yields a child entity with nstate 0.
     */
    public List<WechatNotifyMsgEntity> toSubMsgList(){
        List<WechatNotifyMsgEntity> entityList = Lists.newArrayList();
        if(msgList == null){
            return entityList;
        }
        for (WechatNotifyMsgView view : msgList) {
            WechatNotifyMsgEntity entity = view.toEntity();
            // Overrides the 0 that toEntity just wrote, turning the entity into a child of this
            // message.
            entity.setPid(this.id);
            entity.setNstate(this.nstate == null ? 0 : this.nstate);
            entity.setOrgId(this.orgId);
            entity.setOrgType(this.orgType);

            entityList.add(entity);
        }

        return entityList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getNstate() {
        return nstate;
    }

    public void setNstate(Integer nstate) {
        this.nstate = nstate;
    }

    public Long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(Long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public String getUserLables() {
        return userLables;
    }

    public void setUserLables(String userLables) {
        this.userLables = userLables;
    }

    public List<WechatNotifyMsgView> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<WechatNotifyMsgView> msgList) {
        this.msgList = msgList;
    }
}

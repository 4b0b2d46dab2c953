/*
 * Row of t_wechat_notify_msg mapped through column annotations on the getters, with its id coming
 * from AutoIdEntity. Each field is a plain value with a same-typed getter and setter and no
 * checks. Every multi-word column uses underscores while the fields use camel case, so renaming a
 * field must not change the annotation, and renaming a column means changing the annotation.
 * WebBaseTest saves one with only name set, so the other fields may be null on save.
 */
package com.obbedex.housekeeping.webbase.module.wechat.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A WeChat notify message of an org; pid 0 is a top message, others are its sub messages.
 */
@Entity
@Table(name = "t_wechat_notify_msg")
public class WechatNotifyMsgEntity extends AutoIdEntity {

    private Long pid;
    private Long orgId;
    private Integer orgType;
    private String weixinId;
    /**
     * Holds the order value only; the entity enforces no order, so readers must sort by it
     * themselves.
     */
    private Integer sort;
    private String name;
    /**
     * A plain string stored in class_name; it is not resolved to a Java class here.
     */
    private String className;
    private String content;
    private Integer nstate;
    /**
     * Stored as a Long with no unit fixed by this class.
     */
    private Long notifyTime;
    /**
     * The same spelling, user_lables, is used for the field and the column, and the two must stay
     * matched.
     */
    private String userLables;

    @Column(name = "pid")
    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    @Column(name = "org_id")
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    @Column(name = "org_type")
    public Integer getOrgType() {
        return orgType;
    }

    public void setOrgType(Integer orgType) {
        this.orgType = orgType;
    }

    @Column(name = "weixin_id")
    public String getWeixinId() {
        return weixinId;
    }

    public void setWeixinId(String weixinId) {
        this.weixinId = weixinId;
    }

    @Column(name = "sort")
    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    @Column(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(name = "class_name")
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Column(name = "content")
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Column(name = "nstate")
    public Integer getNstate() {
        return nstate;
    }

    public void setNstate(Integer nstate) {
        this.nstate = nstate;
    }

    @Column(name = "notify_time")
    public Long getNotifyTime() {
        return notifyTime;
    }

    public void setNotifyTime(Long notifyTime) {
        this.notifyTime = notifyTime;
    }

    @Column(name = "user_lables")
    public String getUserLables() {
        return userLables;
    }

    public void setUserLables(String userLables) {
        this.userLables = userLables;
    }
}

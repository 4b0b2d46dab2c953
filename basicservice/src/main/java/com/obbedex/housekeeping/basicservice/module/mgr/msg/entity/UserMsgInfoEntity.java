/*
 * Maps the t_mgr_msg_user table field for field, with the same column names as
 * mgr.entity.UserMsgInfoEntity, so a schema change touches both classes. It is a plain JPA bean
 * with no logic, and its id comes from AutoIdEntity.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.msg.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One message sent to a user; times are stored as Long values.
 */
@Entity
@Table(name = "t_mgr_msg_user")
public class UserMsgInfoEntity extends AutoIdEntity {
    /**
     * Every field is a boxed type, so a missing column value reads back as null rather than zero,
     * and each setter stores what it is given without a check.
     */
    private Long userId;
    /**
     * Kind of personal user who receives the message.
     */
    private Integer useType;// 个人用户类型
    /**
     * msgType and msgSubType are stored as given in msg_type and msg_sub_type, and no range of
     * values is enforced here.
     */
    private Integer msgType;
    private Integer msgSubType;
    private String msgContent;//消息内容
    private String objClass;//消息对象类name
    /**
     * objClass and objId together identify the object the message is about.
     */
    private Long objId;//消息对象id
    /**
     * createTime is a plain Long, and this class sets no unit for it and no default, so the caller
     * must fill it.
     */
    private Long createTime;//消息创建时间
    /**
     * Stays null until the message is read.
     */
    private Long readTime;//消息阅读时间

    @Column(name = "user_id")
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Column(name = "use_type")
    public Integer getUseType() {
        return useType;
    }

    public void setUseType(Integer useType) {
        this.useType = useType;
    }

    @Column(name = "msg_type")
    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    @Column(name = "msg_sub_type")
    public Integer getMsgSubType() {
        return msgSubType;
    }

    public void setMsgSubType(Integer msgSubType) {
        this.msgSubType = msgSubType;
    }

    @Column(name = "msg_content")
    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    @Column(name = "obj_class")
    public String getObjClass() {
        return objClass;
    }

    public void setObjClass(String objClass) {
        this.objClass = objClass;
    }

    @Column(name = "obj_id")
    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    @Column(name = "create_time")
    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Column(name = "read_time")
    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }
}

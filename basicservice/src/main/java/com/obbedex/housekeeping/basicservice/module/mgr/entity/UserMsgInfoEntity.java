/*
 * Holds one row of t_mgr_msg_user as a plain JPA bean with no logic of its own. Each row is a
 * message addressed to a user and tied to an object by a class name and an id, and the id comes
 * from AutoIdEntity. The msg.entity UserMsgInfoEntity maps the same table and the same column
 * names, so a column change has to be made in both classes.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_mgr_msg_user")
public class UserMsgInfoEntity extends AutoIdEntity {


    /**
     * Every field is a boxed type, so any column can come back as null, and no setter checks the
     * value it is given.
     */
    private Long userId;
    private Integer useType;

    private Integer msgType;

    private Integer msgSubType;

    private String msgContent;

    private String objClass;

    private Long objId;

    private Long createTime;

    /**
     * createTime and readTime are plain Long values, and nothing in this class fixes their unit.
     */
    private Long readTime;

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

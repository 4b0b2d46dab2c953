package com.obbedex.housekeeping.basicservice.module.mgr.msg.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One message sent to a user; times are stored as Long values.
 */
@Entity
@Table(name = "t_mgr_msg_user")
public class UserMsgInfoEntity extends AutoIdEntity {
    private Long userId;
    /**
     * Kind of personal user who receives the message.
     */
    private Integer useType;// 个人用户类型
    private Integer msgType;
    private Integer msgSubType;
    private String msgContent;//消息内容
    private String objClass;//消息对象类name
    /**
     * objClass and objId together identify the object the message is about.
     */
    private Long objId;//消息对象id
    private Long createTime;//消息创建时间
    /**
     * Stays null until the message is read.
     */
    private Long readTime;//消息阅读时间

}

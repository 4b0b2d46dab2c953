package com.obbedex.housekeeping.basicservice.module.mgr.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_mgr_msg_user")
public class UserMsgInfoEntity extends AutoIdEntity {


    private Long userId;
    private Integer useType;

    private Integer msgType;

    private Integer msgSubType;

    private String msgContent;

    private String objClass;

    private Long objId;

    private Long createTime;

    /**
     * readTime is a Long, so null can mark a message that has not been read.
     */
    private Long readTime;

}

/*
 * Row of t_work_order_msg mapped through column annotations on the getters, with its id coming
 * from AutoIdEntity. Its create_* columns are reached through underscore-named accessors that
 * match the column names, while the fields use camel case. The class also defines three distinct
 * int constants, 0, 1 and 2.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.workorder.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A work order a shop sends to the platform (pid 0), or a reply to one (pid = the order's id).
 */
@Entity
@Table(name = "t_work_order_msg")
public class WorkOrderMsgEntity extends AutoIdEntity {

    /**
     * Any stored number compared with these must use the same values, so changing one changes what
     * existing rows mean to that code.
     */
    public static final int TYPE_STATE_NORMAL = 0;
    public static final int TYPE_STATE_FIXED = 1;
    public static final int TYPE_STATE_REOPEN = 2;

    private Long pid;
    private String title;
    private String content;
    /**
     * Stored as a plain Integer with no range check in this class.
     */
    private Integer nstate;
    private Long createShopId; // camel case: MyBatis (mapUnderscoreToCamelCase) fills them from the create_* columns
    private Long createUserId;
    private Long createTime;
    private String attachmentJson;

    @Column(name = "pid")
    public Long getPid() {
        return pid;
    }
    public void setPid(Long pid) {
        this.pid = pid;
    }

    @Column(name = "title")
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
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

    /**
     * The column mixes an underscore with camel case, so a plain camel-to-underscore rule would
     * yield create_shop_id instead; the annotation must stay exactly as written.
     */
    @Column(name = "create_shopId")
    public Long getCreate_shopId() {
        return createShopId;
    }
    public void setCreate_shopId(Long create_shopId) {
        this.createShopId = create_shopId;
    }

    @Column(name = "create_userId")
    public Long getCreate_userId() {
        return createUserId;
    }
    public void setCreate_userId(Long create_userId) {
        this.createUserId = create_userId;
    }

    /**
     * Holds the stored Long as is; this class fixes no unit for it.
     */
    @Column(name = "create_time")
    public Long getCreate_time() {
        return createTime;
    }
    public void setCreate_time(Long create_time) {
        this.createTime = create_time;
    }

    /**
     * The JSON text is stored and returned as a plain string and is never parsed here.
     */
    @Column(name = "attachment_json")
    public String getAttachmentJson() {
        return attachmentJson;
    }
    /**
     * Any string is accepted, including null or text that is not JSON.
     */
    public void setAttachmentJson(String attachmentJson) {
        this.attachmentJson = attachmentJson;
    }
}

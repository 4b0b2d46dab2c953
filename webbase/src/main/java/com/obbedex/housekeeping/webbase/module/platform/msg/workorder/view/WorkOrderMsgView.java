/*
 * Two-way converter between a work order message entity and the admin web's shape. Reading copies
 * every column and puts the creating shop's id into the orgId inherited from BaseVO. Writing
 * copies only id, pid, title, content and attachment JSON. nstate, the creator and the creation
 * time have no setters and are not copied by toEntity, so a posted view cannot change them and the
 * caller must set them on the returned entity.
 */
package com.obbedex.housekeeping.webbase.module.platform.msg.workorder.view;

import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.webbase.module.platform.msg.workorder.entity.WorkOrderMsgEntity;

/**
 * A work order message as the admin web reads and posts it; the org comes from BaseVO.
 */
public class WorkOrderMsgView extends BaseVO {

    private Long id;
    private Long pid;
    private String title;
    private String content;
    private Integer nstate;
    private Long createUserId;
    /**
     * Neither constructor fills it; the caller sets it with a looked-up user name.
     */
    private String createUserName;
    private Long createTime;
    private String attachmentJson;

    public WorkOrderMsgView() {
    }

    public WorkOrderMsgView(WorkOrderMsgEntity entity) {
        this.id = entity.getId();
        this.pid = entity.getPid();
        this.title = entity.getTitle();
        this.content = entity.getContent();
        this.nstate = entity.getNstate();
        // The creating shop id goes into the inherited org field instead of a field of its own.
        this.orgId = entity.getCreate_shopId();
        this.createUserId = entity.getCreate_userId();
        this.createTime = entity.getCreate_time();
        this.attachmentJson = entity.getAttachmentJson();
    }

    /**
     * Returns a new entity; the inherited orgId is not written to create_shopId here, so the
     * creator shop has to be set separately.
     */
    public WorkOrderMsgEntity toEntity() {
        WorkOrderMsgEntity entity = new WorkOrderMsgEntity();
        entity.setId(this.id);
        entity.setPid(this.pid);
        entity.setTitle(this.title);
        entity.setContent(this.content);
        entity.setAttachmentJson(this.attachmentJson);
        return entity;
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
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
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
    public Long getCreateUserId() {
        return createUserId;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
    public Long getCreateTime() {
        return createTime;
    }
    public String getAttachmentJson() {
        return attachmentJson;
    }
    public void setAttachmentJson(String attachmentJson) {
        this.attachmentJson = attachmentJson;
    }
}

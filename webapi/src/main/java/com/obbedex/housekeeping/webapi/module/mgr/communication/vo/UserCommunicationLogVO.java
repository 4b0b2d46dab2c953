/*
 * Carries one user communication log record between the web API and its stored entity. The entity
 * constructor copies stored fields in, `toEntity` builds a fresh entity for saving, and `update`
 * writes only the content into an entity that already exists.
 */
package com.obbedex.housekeeping.webapi.module.mgr.communication.vo;

import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.mgr.communication.entity.UserCommunicationLogEntity;

public class UserCommunicationLogVO {

    private Long id;

    private String content;

    private Long corpId;

    private Long userId;

    private Integer userType;

    private String userName;

    private Long logTime;

    private Long kfUserId;

    private String kfUserName;

    public UserCommunicationLogVO() {
    }

    /**
     * Copies every field except `userName`, which stays null until `setUserName` is called.
     */
    public UserCommunicationLogVO(UserCommunicationLogEntity entity) {
        this.id = entity.getId();
        this.content = entity.getContent();
        this.corpId = entity.getCorpId();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.logTime=entity.getLogTime();
        this.kfUserId=entity.getKfUserId();
        this.kfUserName=entity.getKfUserName();
    }

    /**
     * Sets only id, content, corpId, userId and userType on the new entity; logTime, kfUserId and
     * kfUserName are not carried here.
     */
    public UserCommunicationLogEntity toEntity() {
        UserCommunicationLogEntity entity = new UserCommunicationLogEntity();
        entity.setId(this.id);
        // Content goes through `HomeKeepingUtils.trimString` with limit 1024, the same call
        // `update` uses, so both write paths store content handled alike.
        entity.setContent(HomeKeepingUtils.trimString(this.content, 1024));
        entity.setCorpId(this.corpId);
        entity.setUserId(this.userId);
        entity.setUserType(this.userType);
        return entity;
    }

    /**
     * A null entity is ignored. Only the content is rewritten, so every other stored field on the
     * entity keeps its value.
     */
    public void update(UserCommunicationLogEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setContent(HomeKeepingUtils.trimString(this.content, 1024));
    }



    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getLogTime() {
        return logTime;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public Long getKfUserId() {
        return kfUserId;
    }

    public void setKfUserId(Long kfUserId) {
        this.kfUserId = kfUserId;
    }

    public String getKfUserName() {
        return kfUserName;
    }

    public void setKfUserName(String kfUserName) {
        this.kfUserName = kfUserName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

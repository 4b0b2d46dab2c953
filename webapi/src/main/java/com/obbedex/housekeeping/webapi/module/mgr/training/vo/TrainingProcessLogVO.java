/*
 * Carries one training process log entry between the entity layer and the API. The constructor
 * copies the entity's fields in, and toEntity copies them back out. copyLogUserInfo adds the
 * display name of the user who wrote the entry.
 */
package com.obbedex.housekeeping.webapi.module.mgr.training.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingProcessLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class TrainingProcessLogVO {

    private Long id;
    private Long logTime;
    private Long trainingId;
    private String imgUrl;
    private Long logUserId;
    private Integer logUserType;
    private String comment;
    /**
     * Display-only: set by copyLogUserInfo and never copied from or back to the entity, so a round
     * trip through toEntity loses it.
     */
    private String logUserName;

    public TrainingProcessLogVO() {}

    /**
     * Copies the seven stored fields; entity must be non-null, or this throws
     * NullPointerException. logUserName stays null until copyLogUserInfo is called.
     */
    public TrainingProcessLogVO(TrainingProcessLogEntity entity) {
        this.id = entity.getId();
        this.logTime = entity.getLogTime();
        this.trainingId = entity.getTrainingId();
        this.imgUrl = entity.getImgUrl();
        this.logUserId = entity.getLogUserId();
        this.logUserType = entity.getLogUserType();
        this.comment = entity.getComment();
    }

    /**
     * Builds a fresh entity from the seven stored fields each time, so any field left null on this
     * object is also null on the new entity.
     */
    public TrainingProcessLogEntity toEntity() {
        TrainingProcessLogEntity entity = new TrainingProcessLogEntity();
        entity.setId(this.id);
        entity.setLogTime(this.logTime);
        entity.setTrainingId(this.trainingId);
        entity.setImgUrl(this.imgUrl);
        entity.setLogUserId(this.logUserId);
        entity.setLogUserType(this.logUserType);
        entity.setComment(this.comment);
        return entity;
    }

    /**
     * A null user leaves logUserName as it was rather than clearing it, so a call with null after
     * a real user keeps the old name.
     */
    public void copyLogUserInfo(OrgUserEntity orgUser) {
        if(orgUser == null) {
            return;
        }
        this.setLogUserName(orgUser.getUserName());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getLogTime() {
        return logTime;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public Long getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(Long trainingId) {
        this.trainingId = trainingId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Long getLogUserId() {
        return logUserId;
    }

    public void setLogUserId(Long logUserId) {
        this.logUserId = logUserId;
    }

    public Integer getLogUserType() {
        return logUserType;
    }

    public void setLogUserType(Integer logUserType) {
        this.logUserType = logUserType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLogUserName() {
        return logUserName;
    }

    public void setLogUserName(String logUserName) {
        this.logUserName = logUserName;
    }
}

/*
 * Carries one user's record for a training between the entity layer and the API. It holds joining
 * status, sign-in time, position and address, and the user-side and training-side scores and
 * comments with their times. The entity constructor and toEntity copy the same fifteen fields in
 * both directions. userName and uservo are extra display fields that only their setters fill.
 */
package com.obbedex.housekeeping.webapi.module.mgr.training.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.UserTrainingLogEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class UserTrainingLogVO {
    private Long id;
    private Long trainingId;
    /**
     * Each score and comment pair has its own time field; the three are copied independently, so
     * nothing here keeps them consistent with each other.
     */
    private Integer userCommentScore;
    private String userComment;
    private Long userCommentTime;
    private Integer trainCommentScore;
    private String trainComment;
    private Long trainCommentTime;
    private Integer isJoin;
    private Long signTime;
    /**
     * Coordinates are held as Long rather than floating point, so whatever scale the entity stores
     * them in passes through unchanged, and callers must use that same scale.
     */
    private Long signLat;
    private Long signLng;
    private String signAddress;
    private Integer userType;
    private Long userId;

    /**
     * userName and uservo are never read from or written to the entity: toEntity drops them, and
     * the entity constructor leaves them null.
     */
    private String userName;
    /**
     * setUservo stores the given object itself, not a copy of its fields, so changes made through
     * it show on the caller's instance.
     */
    private OrgUserEntity uservo;

    public UserTrainingLogVO() {}

    /**
     * Copies all fifteen stored fields from entity, which must be non-null; any field the entity
     * leaves null stays null here.
     */
    public UserTrainingLogVO(UserTrainingLogEntity entity) {
        this.id = entity.getId();
        this.trainingId = entity.getTrainingId();
        this.userCommentScore = entity.getUserCommentScore();
        this.userComment = entity.getUserComment();
        this.userCommentTime = entity.getUserCommentTime();
        this.trainCommentScore = entity.getTrainCommentScore();
        this.trainComment = entity.getTrainComment();
        this.trainCommentTime = entity.getTrainCommentTime();
        this.isJoin = entity.getIsJoin();
        this.signTime = entity.getSignTime();
        this.signLat = entity.getSignLat();
        this.signLng = entity.getSignLng();
        this.signAddress = entity.getSignAddress();
        this.userType = entity.getUserType();
        this.userId = entity.getUserId();
    }

    /**
     * Returns a new entity on every call, built only from the fifteen stored fields, so the
     * display fields are never carried along. A field that is null here is also null on the
     * entity.
     */
    public UserTrainingLogEntity toEntity() {
        UserTrainingLogEntity entity = new UserTrainingLogEntity();
        entity.setId(this.id);
        entity.setTrainingId(this.trainingId);
        entity.setUserCommentScore(this.userCommentScore);
        entity.setUserComment(this.userComment);
        entity.setUserCommentTime(this.userCommentTime);
        entity.setTrainCommentScore(this.trainCommentScore);
        entity.setTrainComment(this.trainComment);
        entity.setTrainCommentTime(this.trainCommentTime);
        entity.setIsJoin(this.isJoin);
        entity.setSignTime(this.signTime);
        entity.setSignLat(this.signLat);
        entity.setSignLng(this.signLng);
        entity.setSignAddress(this.signAddress);
        entity.setUserType(this.userType);
        entity.setUserId(this.userId);
        return entity;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(Long trainingId) {
        this.trainingId = trainingId;
    }

    public Integer getUserCommentScore() {
        return userCommentScore;
    }

    public void setUserCommentScore(Integer userCommentScore) {
        this.userCommentScore = userCommentScore;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public Long getUserCommentTime() {
        return userCommentTime;
    }

    public void setUserCommentTime(Long userCommentTime) {
        this.userCommentTime = userCommentTime;
    }

    public Integer getTrainCommentScore() {
        return trainCommentScore;
    }

    public void setTrainCommentScore(Integer trainCommentScore) {
        this.trainCommentScore = trainCommentScore;
    }

    public String getTrainComment() {
        return trainComment;
    }

    public void setTrainComment(String trainComment) {
        this.trainComment = trainComment;
    }

    public Long getTrainCommentTime() {
        return trainCommentTime;
    }

    public void setTrainCommentTime(Long trainCommentTime) {
        this.trainCommentTime = trainCommentTime;
    }

    public Integer getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Integer isJoin) {
        this.isJoin = isJoin;
    }

    public Long getSignTime() {
        return signTime;
    }

    public void setSignTime(Long signTime) {
        this.signTime = signTime;
    }

    public Long getSignLat() {
        return signLat;
    }

    public void setSignLat(Long signLat) {
        this.signLat = signLat;
    }

    public Long getSignLng() {
        return signLng;
    }

    public void setSignLng(Long signLng) {
        this.signLng = signLng;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public OrgUserEntity getUservo() {
        return uservo;
    }

    public void setUservo(OrgUserEntity uservo) {
        this.uservo = uservo;
    }
}

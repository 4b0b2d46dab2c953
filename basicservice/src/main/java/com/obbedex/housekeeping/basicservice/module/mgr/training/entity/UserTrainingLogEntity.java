/*
 * JPA entity for one row of t_training_user_log, linking a user to a training with two comment
 * sets, a participation flag and sign-in details. Column names, nullability and string lengths are
 * declared on the getters.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.training.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_training_user_log")
public class UserTrainingLogEntity extends AutoIdEntity {
    private Long trainingId;
    private Long userId;
    private Integer userType;
    /**
     * Score, text and time form one set here and are repeated under the train prefix below, each
     * set stored in its own columns.
     */
    private Integer userCommentScore;
    private String userComment;
    private Long userCommentTime;
    private Integer trainCommentScore;
    private String trainComment;
    private Long trainCommentTime;
    private Integer isJoin;
    /**
     * All four sign fields map to nullable columns, so a row can exist before any sign-in is
     * recorded.
     */
    private Long signTime;
    /**
     * Coordinates are kept as Long rather than a decimal type in sign_lat and sign_lng; this class
     * applies no scaling.
     */
    private Long signLat;
    private Long signLng;
    private String signAddress;

    /**
     * training_id, user_id and user_type are the only non-nullable columns; every other value may
     * be null when a row is first written.
     */
    @Column(name = "training_id", nullable = false)
    public Long getTrainingId() {
        return trainingId;
    }

    public void setTrainingId(Long trainingId) {
        this.trainingId = trainingId;
    }

    @Column(name = "user_id", nullable = false)
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    @Column(name = "user_type", nullable = false)
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Column(name = "user_comment_score")
    public Integer getUserCommentScore() {
        return userCommentScore;
    }

    public void setUserCommentScore(Integer userCommentScore) {
        this.userCommentScore = userCommentScore;
    }

    /**
     * Limited to 255 characters, the same as train_comment, while sign_address allows only 127.
     */
    @Column(name = "user_comment", length = 255)
    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    @Column(name = "user_comment_time")
    public Long getUserCommentTime() {
        return userCommentTime;
    }

    public void setUserCommentTime(Long userCommentTime) {
        this.userCommentTime = userCommentTime;
    }

    @Column(name = "train_comment_score")
    public Integer getTrainCommentScore() {
        return trainCommentScore;
    }

    public void setTrainCommentScore(Integer trainCommentScore) {
        this.trainCommentScore = trainCommentScore;
    }

    @Column(name = "train_comment", length = 255)
    public String getTrainComment() {
        return trainComment;
    }

    public void setTrainComment(String trainComment) {
        this.trainComment = trainComment;
    }

    @Column(name = "train_comment_time")
    public Long getTrainCommentTime() {
        return trainCommentTime;
    }

    public void setTrainCommentTime(Long trainCommentTime) {
        this.trainCommentTime = trainCommentTime;
    }

    @Column(name = "is_join")
    public Integer getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(Integer isJoin) {
        this.isJoin = isJoin;
    }

    @Column(name = "sign_time")
    public Long getSignTime() {
        return signTime;
    }

    public void setSignTime(Long signTime) {
        this.signTime = signTime;
    }

    @Column(name = "sign_lat")
    public Long getSignLat() {
        return signLat;
    }

    public void setSignLat(Long signLat) {
        this.signLat = signLat;
    }

    @Column(name = "sign_lng")
    public Long getSignLng() {
        return signLng;
    }

    public void setSignLng(Long signLng) {
        this.signLng = signLng;
    }

    @Column(name = "sign_address", length = 127)
    public String getSignAddress() {
        return signAddress;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }
}

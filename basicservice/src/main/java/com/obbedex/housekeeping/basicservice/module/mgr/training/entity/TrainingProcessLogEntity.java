/*
 * Stores one timed note per row of t_mgr_training_process_log, with image URL, comment text and
 * the writing user's id and type, mapped through JPA getter annotations.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.training.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A progress note of a training, written by logUser.
 */
@Entity
@Table(name = "t_mgr_training_process_log")
public class TrainingProcessLogEntity extends AutoIdEntity {

	/**
	 * The training is named only by this id value, with no JPA relationship annotation, so listing
	 * a training's notes means querying on it and changes to a training do not cascade here.
	 */
	private Long trainingId;
	/**
	 * A Long number rather than a date type; its unit is whatever the writer uses.
	 */
	private Long logTime;
	private String imgUrl;
	private Long logUserId;
	private Integer logUserType;
	private String comment;

	@Column(name = "training_id")
	public Long getTrainingId() {
		return trainingId;
	}

	public void setTrainingId(Long trainingId) {
		this.trainingId = trainingId;
	}

	@Column(name = "log_time")
	public Long getLogTime() {
		return logTime;
	}

	public void setLogTime(Long logTime) {
		this.logTime = logTime;
	}

	@Column(name = "img_url")
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	@Column(name = "log_user_id")
	public Long getLogUserId() {
		return logUserId;
	}

	public void setLogUserId(Long logUserId) {
		this.logUserId = logUserId;
	}

	@Column(name = "log_user_type")
	public Integer getLogUserType() {
		return logUserType;
	}

	public void setLogUserType(Integer logUserType) {
		this.logUserType = logUserType;
	}

	@Column(name = "comment")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}

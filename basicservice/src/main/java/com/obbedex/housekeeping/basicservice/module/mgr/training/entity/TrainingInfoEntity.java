/*
 * Holds one training course per row of t_mgr_training_info, mapped through JPA annotations on the
 * getters. The owning org is stored as orgId plus orgType, and the trainer and the creator each as
 * a user id plus an Integer type. None of these is a JPA association, so loading a course loads
 * only these numbers and never the org or users themselves.
 */
package com.obbedex.housekeeping.basicservice.module.mgr.training.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A training course an org holds for its workers.
 */
@Entity
@Table(name = "t_mgr_training_info")
public class TrainingInfoEntity extends AutoIdEntity {

	private Long orgId;
	private Integer orgType;
	private String title;
	private String readme;
	/**
	 * startTime and endTime are plain Long values, not date types; nothing in this class checks
	 * that the start comes before the end, so any caller that sets them must keep that order.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * A Long, so it holds whole units only, with no fraction; the unit of the amount is not stated
	 * in this class.
	 */
	private Long trainPayment;
	private Long trainerUserId;
	private Integer trainerUserType;
	private Long creatorUserId;
	private Integer creatorUserType;

	@Column(name = "org_id")
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Column(name = "org_type")
	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	@Column(name = "title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "readme")
	public String getReadme() {
		return readme;
	}

	public void setReadme(String readme) {
		this.readme = readme;
	}

	@Column(name = "start_time")
	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	@Column(name = "end_time")
	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	@Column(name = "train_payment")
	public Long getTrainPayment() {
		return trainPayment;
	}

	public void setTrainPayment(Long trainPayment) {
		this.trainPayment = trainPayment;
	}

	@Column(name = "trainer_user_id")
	public Long getTrainerUserId() {
		return trainerUserId;
	}

	public void setTrainerUserId(Long trainerUserId) {
		this.trainerUserId = trainerUserId;
	}

	@Column(name = "trainer_user_type")
	public Integer getTrainerUserType() {
		return trainerUserType;
	}

	public void setTrainerUserType(Integer trainerUserType) {
		this.trainerUserType = trainerUserType;
	}

	@Column(name = "creator_user_id")
	public Long getCreatorUserId() {
		return creatorUserId;
	}

	public void setCreatorUserId(Long creatorUserId) {
		this.creatorUserId = creatorUserId;
	}

	@Column(name = "creator_user_type")
	public Integer getCreatorUserType() {
		return creatorUserType;
	}

	public void setCreatorUserType(Integer creatorUserType) {
		this.creatorUserType = creatorUserType;
	}
}

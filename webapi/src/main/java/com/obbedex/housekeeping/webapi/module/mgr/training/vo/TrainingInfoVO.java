/*
 * Carries a training session between requests and TrainingInfoEntity. The entity constructor and
 * toEntity map the same twelve fields in opposite directions; trainerUserName exists only here, is
 * filled by callers through its setter and is left out of toEntity, so it is never stored.
 */
package com.obbedex.housekeeping.webapi.module.mgr.training.vo;

import com.obbedex.housekeeping.basicservice.module.mgr.training.entity.TrainingInfoEntity;

public class TrainingInfoVO {
	private Long id;
	private Long orgId;
	private Integer orgType;
	private String title;
	private String readme;
	/**
	 * startTime and endTime pass through both directions as Long values; neither the constructor
	 * nor toEntity compares them, so their order is whatever the caller sends.
	 */
	private Long startTime;
	private Long endTime;
	/**
	 * trainPayment is copied unchanged in both directions, with no unit conversion in this class.
	 */
	private Long trainPayment;
	/**
	 * Trainer and creator are each identified by an id and a type together; both halves are copied
	 * in both directions, and either may be null independently.
	 */
	private Long trainerUserId;
	private Integer trainerUserType;
	private Long creatorUserId;
	private Integer creatorUserType;
	private String trainerUserName;

	public TrainingInfoVO() {
	}

	/**
	 * A null entity throws NullPointerException at the first getter; trainerUserName stays null
	 * here.
	 */
	public TrainingInfoVO(TrainingInfoEntity entity) {
		this.id = entity.getId();
		this.orgId = entity.getOrgId();
		this.orgType = entity.getOrgType();
		this.title = entity.getTitle();
		this.readme = entity.getReadme();
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
		this.trainPayment = entity.getTrainPayment();
		this.trainerUserId = entity.getTrainerUserId();
		this.trainerUserType = entity.getTrainerUserType();
		this.creatorUserId = entity.getCreatorUserId();
		this.creatorUserType = entity.getCreatorUserType();
	}

	/**
	 * Builds a new entity on each call, with id passed as sent, so a null id reaches the entity as
	 * null.
	 */
	public TrainingInfoEntity toEntity() {
		TrainingInfoEntity entity = new TrainingInfoEntity();
		entity.setId(this.id);
		entity.setOrgId(this.orgId);
		entity.setOrgType(this.orgType);
		entity.setTitle(this.title);
		entity.setReadme(this.readme);
		entity.setStartTime(this.startTime);
		entity.setEndTime(this.endTime);
		entity.setTrainPayment(this.trainPayment);
		entity.setTrainerUserId(this.trainerUserId);
		entity.setTrainerUserType(this.trainerUserType);
		entity.setCreatorUserId(this.creatorUserId);
		entity.setCreatorUserType(this.creatorUserType);
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public Integer getOrgType() {
		return orgType;
	}

	public void setOrgType(Integer orgType) {
		this.orgType = orgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReadme() {
		return readme;
	}

	public void setReadme(String readme) {
		this.readme = readme;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public Long getTrainPayment() {
		return trainPayment;
	}

	public void setTrainPayment(Long trainPayment) {
		this.trainPayment = trainPayment;
	}

	public Long getTrainerUserId() {
		return trainerUserId;
	}

	public void setTrainerUserId(Long trainerUserId) {
		this.trainerUserId = trainerUserId;
	}

	public Integer getTrainerUserType() {
		return trainerUserType;
	}

	public void setTrainerUserType(Integer trainerUserType) {
		this.trainerUserType = trainerUserType;
	}

	public Long getCreatorUserId() {
		return creatorUserId;
	}

	public void setCreatorUserId(Long creatorUserId) {
		this.creatorUserId = creatorUserId;
	}

	public Integer getCreatorUserType() {
		return creatorUserType;
	}

	public void setCreatorUserType(Integer creatorUserType) {
		this.creatorUserType = creatorUserType;
	}

	public String getTrainerUserName() {
		return trainerUserName;
	}

	public void setTrainerUserName(String trainerUserName) {
		this.trainerUserName = trainerUserName;
	}
}

/*
 * Maps t_user_points_used_log, one row per points event of a user, tied to a corpId rather than to
 * an org id and type. It stores the goods fields goodsId, goodsType, goodsName, perunit and specs
 * in the row together with the points amount, so a log row reads on its own without the offered
 * goods row; a logText and logTime complete it.
 */
package com.obbedex.housekeeping.basicservice.module.eshop.points.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Points a user spent on a goods item.
 */
@Entity
@Table(name = "t_user_points_used_log")
public class UserPointsUsedLogEntity extends AutoIdEntity {

	private Long corpId;
	private Long userId;
	private Integer userType;
	/**
	 * userDoType and eventName tag the kind of event; their values are not defined in this class.
	 */
	private Integer userDoType;
	private String eventName;
	private Long goodsId;
	private Integer goodsType;
	private String goodsName;
	private String perunit;
	private String specs;
	/**
	 * Points of this event as an Integer with no sign or range check here; whether a spend is
	 * stored as positive or negative is up to the writer.
	 */
	private Integer points;
	private String logText;
	/**
	 * logTime is a Long set by the caller; nothing here fills it on insert.
	 */
	private Long logTime;

	@Column(name = "corp_id")
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	@Column(name = "user_id")
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	@Column(name = "user_type")
	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	@Column(name = "user_do_type")
	public Integer getUserDoType() {
		return userDoType;
	}

	public void setUserDoType(Integer userDoType) {
		this.userDoType = userDoType;
	}

	@Column(name = "event_name")
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	@Column(name = "goods_id")
	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	@Column(name = "goods_type")
	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	@Column(name = "goods_name")
	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	@Column(name = "perunit")
	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	@Column(name = "specs")
	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	@Column(name = "points")
	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	@Column(name = "log_text")
	public String getLogText() {
		return logText;
	}

	public void setLogText(String logText) {
		this.logText = logText;
	}

	@Column(name = "log_time")
	public Long getLogTime() {
		return logTime;
	}

	public void setLogTime(Long logTime) {
		this.logTime = logTime;
	}
}

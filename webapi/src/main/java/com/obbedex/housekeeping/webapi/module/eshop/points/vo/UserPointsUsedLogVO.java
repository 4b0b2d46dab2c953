/*
 * Mirrors one record of points a user spent, tying the user and corp to the goods taken and the
 * points charged, for transfer between the entity and web layers. The constructor reads every
 * column from a UserPointsUsedLogEntity, and toEntity writes all twelve fields back into a new
 * one, so a round trip carries each value across unchanged. Unlike PointsGoodsLinkVO, it extends
 * no base class and has no partial update method.
 */
package com.obbedex.housekeeping.webapi.module.eshop.points.vo;

import com.obbedex.housekeeping.basicservice.module.eshop.points.entity.UserPointsUsedLogEntity;

public class UserPointsUsedLogVO {
	private Long id;
	private Long corpId;
	private Long userId;
	private Integer userType;
	/**
	 * The log holds the goods descriptors (name, perunit, specs) as its own fields rather than
	 * only referencing the goods through goodsId.
	 */
	private String goodsName;
	/**
	 * Held as a Long and passed through as is. The class applies no conversion or default.
	 */
	private Long logTime;
	private Long goodsId;
	private Integer goodsType;
	private String perunit;
	private String specs;
	private Integer points;
	private String logText;
	
	/**
	 * Leaves all fields null, so toEntity then yields an entity with every column null.
	 */
	public UserPointsUsedLogVO() {
		
	}
	
	/**
	 * Requires a non-null entity: otherwise the first getter call throws NullPointerException.
	 */
	public UserPointsUsedLogVO(UserPointsUsedLogEntity userPointsUsedLog) {
		id = userPointsUsedLog.getId();
		corpId = userPointsUsedLog.getCorpId();
		userId = userPointsUsedLog.getUserId();
		userType = userPointsUsedLog.getUserType();
		goodsName = userPointsUsedLog.getGoodsName();
		logTime = userPointsUsedLog.getLogTime();
		
		goodsId = userPointsUsedLog.getGoodsId();
		goodsType = userPointsUsedLog.getGoodsType();
		
		perunit = userPointsUsedLog.getPerunit();
		specs = userPointsUsedLog.getSpecs();
		points = userPointsUsedLog.getPoints();
		logText = userPointsUsedLog.getLogText();
	}
	
	/**
	 * Builds a fresh entity on every call, with all twelve fields copied, id included. The result
	 * carries whatever identity this VO holds, which is null for one made by the empty
	 * constructor.
	 */
	public UserPointsUsedLogEntity toEntity() {
		UserPointsUsedLogEntity userPointsUsedLog = new UserPointsUsedLogEntity();
		userPointsUsedLog.setId(id);
		userPointsUsedLog.setCorpId(corpId);
		userPointsUsedLog.setUserId(userId);
		userPointsUsedLog.setUserType(userType);
		userPointsUsedLog.setGoodsName(goodsName);
		userPointsUsedLog.setLogTime(logTime);
		
		userPointsUsedLog.setGoodsId(goodsId);
		userPointsUsedLog.setGoodsType(goodsType);
		userPointsUsedLog.setPerunit(perunit);
		userPointsUsedLog.setSpecs(specs);
		userPointsUsedLog.setPoints(points);
		userPointsUsedLog.setLogText(logText);
		return userPointsUsedLog;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public Long getLogTime() {
		return logTime;
	}

	public void setLogTime(Long logTime) {
		this.logTime = logTime;
	}

	public Long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(Long goodsId) {
		this.goodsId = goodsId;
	}

	public Integer getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(Integer goodsType) {
		this.goodsType = goodsType;
	}

	public String getPerunit() {
		return perunit;
	}

	public void setPerunit(String perunit) {
		this.perunit = perunit;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public Integer getPoints() {
		return points;
	}

	public void setPoints(Integer points) {
		this.points = points;
	}

	public String getLogText() {
		return logText;
	}

	public void setLogText(String logText) {
		this.logText = logText;
	}
}

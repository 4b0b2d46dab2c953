/*
 * Plain holder for one goods line of a contract, filled only through its setters, since it has no
 * entity constructor or conversion method.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.contract;

/**
 * A goods of a contract in the workers' app.
 */
public class ContractGoodsLink4AppVO {
	private Long id;
	private Long goodsId;
	/**
	 * An Integer code stored as given; no mapping to names happens here.
	 */
	private Integer goodsType;
	private String goodsName;
	private Integer totalWorkTimes;
	/**
	 * Nothing here checks finishedTimes against totalWorkTimes or against zero; both are stored
	 * exactly as set.
	 */
	private Integer finishedTimes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public Integer getTotalWorkTimes() {
		return totalWorkTimes;
	}

	public void setTotalWorkTimes(Integer totalWorkTimes) {
		this.totalWorkTimes = totalWorkTimes;
	}

	public Integer getFinishedTimes() {
		return finishedTimes;
	}

	public void setFinishedTimes(Integer finishedTimes) {
		this.finishedTimes = finishedTimes;
	}
}

/*
 * Read view of a ContractInfoEntity, built in two steps: the constructor copies the contract
 * fields and converts payment to yuan, then copyGoodsList attaches the contract's goods. orgName
 * is filled by neither step and stays null unless set through its setter. Everything else is
 * carried without checks or conversion.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.vo.contract;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import java.util.List;

/**
 * A customer's contract as shown in the shop; money in yuan.
 */
public class MyContractInfoVO {
	private Long id;
	private String code;
	private String title;
	/**
	 * Not copied from the entity by the constructor; only setOrgName fills it.
	 */
	private String orgName;
	private Integer contractState;
	private Integer signedState;
	/**
	 * A Double in yuan, unlike the entity's value, which is a count of hundredths.
	 */
	private Double payment;
	private Long startTime;
	private Long endTime;
	private String province;
	private String city;
	private String district;
	private String community;
	private String address;
	/**
	 * Copied as is together with finishedTimes; nothing here checks that finishedTimes stays at or
	 * below this total.
	 */
	private Integer totalWorkTimes;
	private Integer finishedTimes;
	private Long createTime;
	/**
	 * Holds the link entities themselves rather than view objects; null until copyGoodsList or
	 * setGoodsList is called.
	 */
	private List<ContractGoodsLinkEntity> goodsList;

	public MyContractInfoVO() {
	}

	public MyContractInfoVO(ContractInfoEntity entity) {
		this.id = entity.getId();
		this.code = entity.getCode();
		this.title = entity.getTitle();
		this.contractState = entity.getContractState();
		this.signedState = entity.getSignedState();
		// Dividing by 100d gives a fractional result, so 150000 becomes 1500.0 rather than being
		// cut to an integer; the null check keeps a missing payment null instead of throwing on
		// unboxing.
		this.payment = entity.getPayment() == null ? null : entity.getPayment() / 100d;
		this.startTime = entity.getStartTime();
		this.endTime = entity.getEndTime();
		this.province = entity.getProvince();
		this.city = entity.getCity();
		this.district = entity.getDistrict();
		this.community = entity.getCommunity();
		this.address = entity.getAddress();
		this.totalWorkTimes = entity.getTotalWorkTimes();
		this.finishedTimes = entity.getFinishedTimes();
		this.createTime = entity.getCreateTime();
	}

	/**
	 * Stores the given list reference itself, so later changes to that list show through this
	 * view; a null list is stored as null.
	 */
	public void copyGoodsList(List<ContractGoodsLinkEntity> list) {
		this.goodsList = list;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public Integer getContractState() {
		return contractState;
	}

	public void setContractState(Integer contractState) {
		this.contractState = contractState;
	}

	public Integer getSignedState() {
		return signedState;
	}

	public void setSignedState(Integer signedState) {
		this.signedState = signedState;
	}

	public Double getPayment() {
		return payment;
	}

	public void setPayment(Double payment) {
		this.payment = payment;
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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public List<ContractGoodsLinkEntity> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(List<ContractGoodsLinkEntity> goodsList) {
		this.goodsList = goodsList;
	}
}

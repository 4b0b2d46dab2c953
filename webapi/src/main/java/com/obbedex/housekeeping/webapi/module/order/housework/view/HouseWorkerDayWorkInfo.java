/*
 * Bundles one worker's profile, that worker's order entries as JSON objects, a shop name and a
 * money total into one response object. The worker part is set only through copyWorker, since the
 * field has no setter.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;

import java.util.List;

/**
 * One worker's orders and earnings on one day.
 */
public class HouseWorkerDayWorkInfo {
	private String shopName;
	private HouseWorkerVO worker;
	private List<JSONObject> orderList;
	private Double totalMoney;

	/**
	 * Wraps the user record in a new HouseWorkerVO and replaces any earlier worker. A null jobInfo
	 * leaves the skills name as the VO constructor left it.
	 */
	public void copyWorker(HouseWorkerUserEntity user, MyJobInfoEntity jobInfo) {
		this.worker = new HouseWorkerVO(user);
		if (jobInfo != null) {
			this.worker.setSkillsName(jobInfo.getName());
		}
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public HouseWorkerVO getWorker() {
		return worker;
	}

	public List<JSONObject> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<JSONObject> orderList) {
		this.orderList = orderList;
	}

	public Double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(Double totalMoney) {
		this.totalMoney = totalMoney;
	}
}

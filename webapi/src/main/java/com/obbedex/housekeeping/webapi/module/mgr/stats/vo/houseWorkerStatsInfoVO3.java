/*
 * Holds a worker summary for a list or map view: profile with organisation name, position, state
 * code, service count, total service time and overall score. Only the profile is built from
 * entities, through copyHouseWorkder; every other field is filled only by its setter and is null
 * until then.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;

/**
 * Fields are package-private, so code in the same package can read and write them directly.
 */
public class houseWorkerStatsInfoVO3 {
	HouseWorkerVO houswWorker;
	
	Double lat; //纬度
	Double lng;	//经度
	String address;	//地址
	Integer workerState; //保洁员状态: 工作、服务中、休假
	/**
	 * 服务次数
	 */
	Integer serviceCount;
	/**
	 * 保洁时长
	 */
	Long serviceTime;
	/**
	 * 综合评分
	 */
	Double score;

	/**
	 * 
	* @Description:设置保洁员简单信息
	* @param @param houseWorker
	* @param @param workerOrg    参数
	* @return void
	 */
	public void copyHouseWorkder(HouseWorkerUserEntity houseWorker,OrgInfoEntity workerOrg){
		// A null worker leaves any existing houswWorker in place, and the organisation name is
		// applied only when workerOrg is given.
		if(houseWorker == null){
			return;
		}
		this.houswWorker = new HouseWorkerVO(houseWorker);
		if(workerOrg != null){
			//赋值所属机构名称
			this.houswWorker.setOrgName(workerOrg.getName());
		}
	}
	
	public HouseWorkerVO getHouswWorker() {
		return houswWorker;
	}
	public void setHouswWorker(HouseWorkerVO houswWorker) {
		this.houswWorker = houswWorker;
	}
	public Double getLat() {
		return lat;
	}
	public void setLat(Double lat) {
		this.lat = lat;
	}
	public Double getLng() {
		return lng;
	}
	public void setLng(Double lng) {
		this.lng = lng;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public Integer getWorkerState() {
		return workerState;
	}
	public void setWorkerState(Integer workerState) {
		this.workerState = workerState;
	}

	/**
	 * serviceCount, serviceTime and score are independent values; nothing here computes one from
	 * another.
	 */
	public Integer getServiceCount() {
		return serviceCount;
	}

	public void setServiceCount(Integer serviceCount) {
		this.serviceCount = serviceCount;
	}

	/**
	 * serviceTime is a Long with no unit fixed by this class.
	 */
	public Long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(Long serviceTime) {
		this.serviceTime = serviceTime;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}
}

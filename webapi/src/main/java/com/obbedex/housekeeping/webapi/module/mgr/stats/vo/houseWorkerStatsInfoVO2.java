/*
 * Gathers what a detail view shows about one worker: basic profile with organisation name, the
 * latest tracked position, the linked orders, attendance and a state code. The copy methods turn
 * entities into view objects and can be called in any order, because each one fills only its own
 * fields. Each copy method returns early on null or empty input and leaves the earlier value in
 * place. workerState is filled only through its setter.
 */
package com.obbedex.housekeeping.webapi.module.mgr.stats.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.UserTracksEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;

import java.util.List;

/**
 * Fields without modifiers are package-private, so same-package code can bypass the setters.
 */
public class houseWorkerStatsInfoVO2 {
	HouseWorkerVO houswWorker;
	
	Double lat; //纬度
	Double lng;	//经度
	String address;	//地址
	Integer workerState; //保洁员状态
	/**
	 * 绑定保洁员已接工单
	 */
	List<OrderHouseWorkerLinkVO> orderList;
	/**
	 * 考勤信息
	 */
	private UserAttendanceInfoVO attendanceInfo;
	
	/**
	 * 
	* @Description:设置保洁员简单信息
	* @param @param houseWorker
	* @param @param workerOrg    参数
	* @return void
	 */
	public void copyHouseWorkder(HouseWorkerUserEntity houseWorker,OrgInfoEntity workerOrg){
		// A null worker leaves houswWorker unchanged, so an earlier value survives.
		if(houseWorker == null){
			return;
		}
		this.houswWorker = new HouseWorkerVO(houseWorker);
		// The organisation name is written only when an organisation is given; otherwise
		// HouseWorkerVO keeps whatever its constructor set.
		if(workerOrg != null){
			//赋值所属机构名称
			this.houswWorker.setOrgName(workerOrg.getName());
		}
	}
	/** 
	* @Description: 设置保洁员相关订单信息
	* @param @param linkLists    参数
	* @return void
	*/
	public void copyHouseWorkerOrderList(List<HouseWorkerOrderLinkEntity> linkLists){
		// Empty or null input returns early and leaves orderList unchanged, possibly null.
		if(linkLists == null || linkLists.isEmpty()){
			return;
		}
		// The list is created lazily and appended to, so calling this twice keeps both batches,
		// duplicates included.
		if(orderList == null){
			orderList = Lists.newArrayList();
		}
		for(HouseWorkerOrderLinkEntity link : linkLists){
			orderList.add(new OrderHouseWorkerLinkVO(link));
		}
	}
	
	/** 
	* @Description: 拷贝赋值轨迹信息
	* @param @param tracks    参数
	* @return void
	*/
	public void copyTrackInfo(List<UserTracksEntity> tracks){
		if(tracks == null || tracks.isEmpty()){
			return;
		}
		
		// Only the first element is read, so callers must pass the tracks newest first.
		UserTracksEntity track = tracks.get(0);	//最新的一条地址
		// A missing coordinate leaves lat, lng and address all unchanged rather than setting them
		// partly.
		if(track == null || track.getLat() == null || track.getLng() == null){
			return;
		}
		
		// The stored coordinate is an integer scaled by GeoUtils.SCALE. longValue drops any
		// fraction first, and the 1.0 factor makes the division floating point, so a stored value
		// of 3 × SCALE becomes 3.0.
		this.lat = track.getLat().longValue() *1.0 / GeoUtils.SCALE.longValue();
		this.lng = track.getLng().longValue()*1.0 / GeoUtils.SCALE.longValue();
		this.address = track.getAddress();
	}
	
	/**
	 * A null entity keeps the previous attendanceInfo; otherwise it is wrapped in a new view
	 * object.
	 */
	public void copyAttendanceInfo(UserAttendanceInfoEntity attendanceInfo){
		if(attendanceInfo == null){
			return;
		}
		this.attendanceInfo = new UserAttendanceInfoVO(attendanceInfo);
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
	/**
	 * No copy method sets workerState; it holds only what the setter was given.
	 */
	public Integer getWorkerState() {
		return workerState;
	}
	public void setWorkerState(Integer workerState) {
		this.workerState = workerState;
	}
	public List<OrderHouseWorkerLinkVO> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<OrderHouseWorkerLinkVO> orderList) {
		this.orderList = orderList;
	}
	public UserAttendanceInfoVO getAttendanceInfo() {
		return attendanceInfo;
	}
	public void setAttendanceInfo(UserAttendanceInfoVO attendanceInfo) {
		this.attendanceInfo = attendanceInfo;
	}
}

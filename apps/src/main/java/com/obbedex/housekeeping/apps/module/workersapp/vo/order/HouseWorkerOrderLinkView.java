/*
 * Presents one worker's assignment to a service order as a view object, mainly by copying fields
 * from HouseWorkerOrderLinkEntity in the second constructor. The stored split ratio, kept as the
 * percentage number, is turned into a fraction on the way in. The money fields, the attached order
 * view and the nested list of other worker links are never filled by that constructor, so they
 * stay null until a caller uses their setters. The nested list holds this same type, so one link
 * can carry further link views.
 */
package com.obbedex.housekeeping.apps.module.workersapp.vo.order;

import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;

import java.util.List;

public class HouseWorkerOrderLinkView {
	private Long id;
	private String orderCode;
	private Long houseWorkerId;
	private String houseWorkerName;
	private String houseWorkerMobile;
	private Integer workState;// 工人订单状态 1=被派单（排队中） 2=出发 3=到达 4=完成
	private Double dividedRatio;// 分成比例(如：50%),house_worker_order_link中存的是比例数乘100
	private Integer chief;//是否总指挥(1:是，2:不是）
	private Long	refusedTime;
	private Long cancleTime;

	//长时间
	private Long	acceptTime;
	private Long	startWorkTime;
	private Long	completeWorkTime;
	private Long	createTime;

	private Integer  orderProgress   ;//订单进度(1=已取消；2=待接单；3=待确认；4=待上门；5=到达；6=开始工作；7=待收款；8=已完成（评价未回)；9=已完成（评价已回)）

	private Long 	auditTime;
	private Long auditUser;
	private Integer auditState;

	private String	desc1;
	/**
	 * Unlike the Double totals in WorkerOrderStatsMoneyVO, these four amounts are Long, so copying
	 * between the two types needs an explicit conversion; none of them is set from the entity.
	 */
	private Long money;//工人可分得的总钱

	private Long commentMoney;//其中评价钱
	private Long distanceMoney;
	private Long skillsMoney;
	

	private HouseServiceOrderView orderView;
	private List<HouseWorkerOrderLinkView> houseworkerlist;
	
	/**
	 * Leaves every field null; all values must then come through the setters.
	 */
	public HouseWorkerOrderLinkView(){
		
	}
	/**
	 * The entity must not be null, since its getters are called at once. Fields are copied one to
	 * one except the ratio; money, commentMoney, distanceMoney, skillsMoney, orderView and
	 * houseworkerlist are left null.
	 */
	public HouseWorkerOrderLinkView(HouseWorkerOrderLinkEntity entity){
		this.id = entity.getId();
		
		this.chief = entity.getChief();
		this.orderCode = entity.getOrderCode();
		this.houseWorkerId = entity.getHouseWorkerId();
		this.houseWorkerName = entity.getHouseWorkerName();
		this.houseWorkerMobile = entity.getHouseWorkerMobile();
		this.workState = entity.getWorkState();
		// A null stored ratio leaves dividedRatio null instead of failing. Multiplying by 1.0
		// makes the division floating-point even if the stored value is an integer type: a stored
		// 50 becomes 50.0 / 100 = 0.5, where integer division would give 0.
		if(entity.getDividedRatio() != null){
			this.dividedRatio = entity.getDividedRatio()*1.0/100;
		}

		//长时间
		this.acceptTime = entity.getAcceptTime();
		this.startWorkTime = entity.getStartWorkTime();
		this.completeWorkTime = entity.getCompleteWorkTime();
		this.refusedTime = entity.getRefusedTime();
		this.createTime = entity.getCreateTime();

		this.auditTime = entity.getAuditTime();
		this.auditUser = entity.getAuditUser();
		this.auditState = entity.getAuditState();
		this.orderProgress=entity.getOrderProgress();
		this.cancleTime = entity.getCancleTime();
		this.desc1 = entity.getDesc1();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCancleTime() {
		return cancleTime;
	}

	public void setCancleTime(Long cancleTime) {
		this.cancleTime = cancleTime;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public Long getHouseWorkerId() {
		return houseWorkerId;
	}

	public void setHouseWorkerId(Long houseWorkerId) {
		this.houseWorkerId = houseWorkerId;
	}

	public String getHouseWorkerName() {
		return houseWorkerName;
	}

	public void setHouseWorkerName(String houseWorkerName) {
		this.houseWorkerName = houseWorkerName;
	}

	public String getHouseWorkerMobile() {
		return houseWorkerMobile;
	}

	public void setHouseWorkerMobile(String houseWorkerMobile) {
		this.houseWorkerMobile = houseWorkerMobile;
	}

	/**
	 * Returns the fraction produced by the constructor (0.5 for a stored 50); the setter stores
	 * its argument unchanged, so callers must pass a fraction too for both paths to agree.
	 */
	public Double getDividedRatio() {
		return dividedRatio;
	}

	public void setDividedRatio(Double dividedRatio) {
		this.dividedRatio = dividedRatio;
	}

	public Integer getChief() {
		return chief;
	}

	public void setChief(Integer chief) {
		this.chief = chief;
	}

	
	public Long getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(Long acceptTime) {
		this.acceptTime = acceptTime;
	}

	public Long getStartWorkTime() {
		return startWorkTime;
	}

	public void setStartWorkTime(Long startWorkTime) {
		this.startWorkTime = startWorkTime;
	}

	public Long getCompleteWorkTime() {
		return completeWorkTime;
	}

	public void setCompleteWorkTime(Long completeWorkTime) {
		this.completeWorkTime = completeWorkTime;
	}
	public HouseServiceOrderView getOrderView() {
		return orderView;
	}

	public void setOrderView(HouseServiceOrderView orderView) {
		this.orderView = orderView;
	}

	public Long getRefusedTime() {
		return refusedTime;
	}

	public void setRefusedTime(Long refusedTime) {
		this.refusedTime = refusedTime;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getAuditTime() {
		return auditTime;
	}

	public void setAuditTime(Long auditTime) {
		this.auditTime = auditTime;
	}

	public Long getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(Long auditUser) {
		this.auditUser = auditUser;
	}

	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	public Integer getOrderProgress() {
		return orderProgress;
	}

	public void setOrderProgress(Integer orderProgress) {
		this.orderProgress = orderProgress;
	}

	public Long getMoney() {
		return money;
	}

	public void setMoney(Long money) {
		this.money = money;
	}

	/**
	 * Null unless set by a caller; the elements are the same view type, and each of them may hold
	 * its own list.
	 */
	public List<HouseWorkerOrderLinkView> getHouseworkerlist() {
		return houseworkerlist;
	}

	public void setHouseworkerlist(List<HouseWorkerOrderLinkView> houseworkerlist) {
		this.houseworkerlist = houseworkerlist;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public Integer getWorkState() {
		return workState;
	}

	public void setWorkState(Integer workState) {
		this.workState = workState;
	}

	public Long getCommentMoney() {
		return commentMoney;
	}

	public void setCommentMoney(Long commentMoney) {
		this.commentMoney = commentMoney;
	}

	public Long getDistanceMoney() {
		return distanceMoney;
	}

	public void setDistanceMoney(Long distanceMoney) {
		this.distanceMoney = distanceMoney;
	}

	public Long getSkillsMoney() {
		return skillsMoney;
	}

	public void setSkillsMoney(Long skillsMoney) {
		this.skillsMoney = skillsMoney;
	}
}

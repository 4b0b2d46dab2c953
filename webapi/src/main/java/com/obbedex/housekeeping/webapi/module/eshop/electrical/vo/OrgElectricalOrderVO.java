/*
 * Carries one e-shop order to API clients. It is built either empty or from an
 * OrgElectricalOrderEntity, copying that entity's fields one to one except the three money
 * amounts, which it converts from fen into yuan. The superclass constructor runs first on the same
 * entity. Neither constructor fills the product lines in pdList or the sales guide in
 * salaceUserView: callers add lines afterwards through copyPdList or setPdList, and set the guide
 * through its setter. Everything else is plain getters and setters with no checks or conversion.
 */
package com.obbedex.housekeeping.webapi.module.eshop.electrical.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderProductLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrderInfoVO;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;

import java.util.List;

/**
 * 电商网站生成的订单
 */
public class OrgElectricalOrderVO extends OrderInfoVO {

	private String code;

	private Long corpId;
	
	private Long customerId;//顾客id 我们的系统的userid
	private Integer customerType;//顾客类型 AppUserTypeEnum
	private String weixinAppid;
	
	private String openid;// 微信openid
	
	private Long payTime;//支付时间
	private String outTrade;
	
	private Long customerAddressid;//顾客下单地址id
	private String customerCommunity;
	private String customerSurName;//联系人
	private String customerName;//联系人昵称
	private String customerCode;//联系人
	private Integer payType;//支付类型 AccountChangeTypeEnum
	private String customerTelephone;//顾客下单订单时候的联系人电话
	private String clientIp;
	private String customerProvince;//顾客下单地址
	private String customerCity;
	private String customerDistrict;
	private String customerAddress;//顾客下单地址
	private Long customerLat;
	private Long customerLng;
	
	private Integer payStatus;//AppPayStatusEnum
	/**
	 * Held in yuan. The entity-based constructor fills it from fen and stores 0 when the entity
	 * value is null, so a missing amount and a zero amount look the same here.
	 */
	private Double payment;//应付金额 单位 元
	private Double originPayment;//原订单付款 单位 元
	
	private Integer orderStatus;//AppuserOrderStatus
	private Long promotionUser;//推广人ID
	
	private Integer auditCancleState;//AppuserOrderAuditCancleStatus
		
	private Integer auditState;//AppuserOrderAuditStatus
	private String auditDesc;
	
	private Long fetchMoneyDocs;
	private Long bookDeliveryTime;//预约送货时间
	
	private String desc1;
	
	private Long createTime;
	
	private Long salesmanUserId;//销售人
	private Integer salesmanUserType;//销售人
	private String salesmanUserName;//销售人
	
	/**
	 * Left null by both constructors; only setSalaceUserView fills it.
	 */
	private OrgUserVO salaceUserView;//导购员
	
	/**
	 * Follows the same yuan conversion and null-to-0 rule as payment.
	 */
	private Double actualPayment;//最终支付金额 单位 元
	
	/**
	 * Order lines as VOs; null after either constructor until copyPdList or setPdList runs.
	 */
	private List<OrderProductLinkVO> pdList;
	
	/**
	 * Leaves every field of this class null, pdList included; only the superclass no-arg
	 * constructor runs.
	 */
	public OrgElectricalOrderVO() {
		super();
	}


	/**
	 * Copies the entity's order fields straight across without validation, and the entity must be
	 * non-null because its getters are called directly. Status, type and time values keep the
	 * entity's raw numbers; only payment, actualPayment and originPayment are rescaled.
	 */
	public OrgElectricalOrderVO(OrgElectricalOrderEntity entity) {
		super(entity);
		this.code = entity.getCode();
		this.corpId = entity.getCorpId();
		this.customerId = entity.getCustomerId();
		this.customerType = entity.getCustomerType();
		this.weixinAppid = entity.getWeixinAppid();
		this.openid = entity.getOpenid();
		this.payTime = entity.getPayTime();
		this.outTrade = entity.getOutTrade();
		this.customerAddressid = entity.getCustomerAddressid();
		this.customerCommunity = entity.getCustomerCommunity();
		this.customerSurName = entity.getCustomerSurName();
		this.customerName = entity.getCustomerName();
		this.customerCode = entity.getCustomerCode();
		this.payType = entity.getPayType();
		this.customerTelephone = entity.getCustomerTelephone();
		this.clientIp = entity.getClientIp();
		this.customerProvince = entity.getCustomerProvince();
		this.customerCity = entity.getCustomerCity();
		this.customerDistrict = entity.getCustomerDistrict();
		this.customerAddress = entity.getCustomerAddress();
		this.customerLat = entity.getCustomerLat();
		this.customerLng = entity.getCustomerLng();
		this.payStatus = entity.getPayStatus();
		// 分转元
		this.payment = entity.getPayment() == null ? 0 : entity.getPayment() * 1.0 / 100;
		// actualPayment and originPayment follow the same rule: for example, 250 gives 2.5, and
		// null gives 0.0.
		this.actualPayment = entity.getActualPayment() == null ? 0 : entity.getActualPayment() * 1.0 / 100;
		this.originPayment = entity.getOriginPayment() == null ? 0 : entity.getOriginPayment() * 1.0 / 100;
		this.orderStatus = entity.getOrderStatus();
		this.createTime = entity.getCreateTime();
		this.promotionUser = entity.getPromotionUser();
		this.auditCancleState = entity.getAuditCancleState();
		this.auditState = entity.getAuditState();
		this.auditDesc = entity.getAuditDesc();
		this.fetchMoneyDocs = entity.getFetchMoneyDocs();
		this.bookDeliveryTime = entity.getBookDeliveryTime();
		this.desc1 = entity.getDesc1();
		this.salesmanUserId = entity.getSalesmanUserId();
		this.salesmanUserType = entity.getSalesmanUserType();
		this.salesmanUserName = entity.getSalesmanUserName();
	}
	

	/**
	 * Appends one OrderProductLinkVO per entity to pdList, keeping the input order. It does not
	 * clear the list first, so calling it twice with the same entities duplicates every line.
	 */
	public void copyPdList(List<OrderProductLinkEntity> pdList) {
		// The list is created before the null check, so pdList is non-null after any call, even
		// with a null argument; the caller then sees an empty list rather than null.
		if(this.pdList == null) {
			this.pdList = Lists.newArrayList();
		}
		if(pdList == null) {
			return;
		}
		for(OrderProductLinkEntity pd:pdList) {
			this.pdList.add(new OrderProductLinkVO(pd));
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Integer getCustomerType() {
		return customerType;
	}

	public void setCustomerType(Integer customerType) {
		this.customerType = customerType;
	}

	public String getWeixinAppid() {
		return weixinAppid;
	}

	public void setWeixinAppid(String weixinAppid) {
		this.weixinAppid = weixinAppid;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public Long getPayTime() {
		return payTime;
	}

	public void setPayTime(Long payTime) {
		this.payTime = payTime;
	}

	public String getOutTrade() {
		return outTrade;
	}

	public void setOutTrade(String outTrade) {
		this.outTrade = outTrade;
	}

	public Long getCustomerAddressid() {
		return customerAddressid;
	}

	public void setCustomerAddressid(Long customerAddressid) {
		this.customerAddressid = customerAddressid;
	}

	public String getCustomerCommunity() {
		return customerCommunity;
	}

	public void setCustomerCommunity(String customerCommunity) {
		this.customerCommunity = customerCommunity;
	}

	public String getCustomerSurName() {
		return customerSurName;
	}

	public void setCustomerSurName(String customerSurName) {
		this.customerSurName = customerSurName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public String getCustomerTelephone() {
		return customerTelephone;
	}

	public void setCustomerTelephone(String customerTelephone) {
		this.customerTelephone = customerTelephone;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getCustomerProvince() {
		return customerProvince;
	}

	public void setCustomerProvince(String customerProvince) {
		this.customerProvince = customerProvince;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerDistrict() {
		return customerDistrict;
	}

	public void setCustomerDistrict(String customerDistrict) {
		this.customerDistrict = customerDistrict;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public Long getCustomerLat() {
		return customerLat;
	}

	public void setCustomerLat(Long customerLat) {
		this.customerLat = customerLat;
	}

	public Long getCustomerLng() {
		return customerLng;
	}

	public void setCustomerLng(Long customerLng) {
		this.customerLng = customerLng;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

	/**
	 * When built from an entity, this is the amount already converted to yuan, never fen.
	 */
	public Double getPayment() {
		return payment;
	}

	/**
	 * Stores the value as given with no fen-to-yuan conversion, so callers pass yuan.
	 */
	public void setPayment(Double payment) {
		this.payment = payment;
	}

	public Double getOriginPayment() {
		return originPayment;
	}

	public void setOriginPayment(Double originPayment) {
		this.originPayment = originPayment;
	}

	public Integer getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getPromotionUser() {
		return promotionUser;
	}

	public void setPromotionUser(Long promotionUser) {
		this.promotionUser = promotionUser;
	}

	public Integer getAuditCancleState() {
		return auditCancleState;
	}

	public void setAuditCancleState(Integer auditCancleState) {
		this.auditCancleState = auditCancleState;
	}

	public Integer getAuditState() {
		return auditState;
	}

	public void setAuditState(Integer auditState) {
		this.auditState = auditState;
	}

	public String getAuditDesc() {
		return auditDesc;
	}

	public void setAuditDesc(String auditDesc) {
		this.auditDesc = auditDesc;
	}

	public Long getFetchMoneyDocs() {
		return fetchMoneyDocs;
	}

	public void setFetchMoneyDocs(Long fetchMoneyDocs) {
		this.fetchMoneyDocs = fetchMoneyDocs;
	}

	public Long getBookDeliveryTime() {
		return bookDeliveryTime;
	}

	public void setBookDeliveryTime(Long bookDeliveryTime) {
		this.bookDeliveryTime = bookDeliveryTime;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	/**
	 * In yuan, like payment; it is null only if set to null or left so by the no-arg constructor.
	 */
	public Double getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(Double actualPayment) {
		this.actualPayment = actualPayment;
	}

	public Long getSalesmanUserId() {
		return salesmanUserId;
	}

	public void setSalesmanUserId(Long salesmanUserId) {
		this.salesmanUserId = salesmanUserId;
	}

	public Integer getSalesmanUserType() {
		return salesmanUserType;
	}

	public void setSalesmanUserType(Integer salesmanUserType) {
		this.salesmanUserType = salesmanUserType;
	}

	public String getSalesmanUserName() {
		return salesmanUserName;
	}

	public void setSalesmanUserName(String salesmanUserName) {
		this.salesmanUserName = salesmanUserName;
	}

	/**
	 * Returns the list object itself, so changes the caller makes show up in this VO.
	 */
	public List<OrderProductLinkVO> getPdList() {
		return pdList;
	}

	/**
	 * Replaces the list. A later copyPdList appends to whatever list is set here, so that list
	 * must accept add.
	 */
	public void setPdList(List<OrderProductLinkVO> pdList) {
		this.pdList = pdList;
	}

	public OrgUserVO getSalaceUserView() {
		return salaceUserView;
	}

	public void setSalaceUserView(OrgUserVO salaceUserView) {
		this.salaceUserView = salaceUserView;
	}
}

/*
 * Maps a contract header between its stored entity and the view sent to clients. Money is
 * hundredths of a yuan in the entity and yuan doubles here, and two description strings are
 * length-capped on the way back. The entity constructor copies scalar fields only. Callers then
 * attach the customer, address, goods lines, salespeople and the three reviewer names through the
 * setters and copy* methods, which take loaded user entities. toEntity returns a fresh entity with
 * a subset of fields. update instead patches only the description onto an existing entity.
 */
package com.obbedex.housekeeping.webapi.module.contract.view;

import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserView;

import java.util.List;

public class ContractInfoVO extends BaseVO {
	private Long id;

	private String country;

	private String code;

	private Integer userType;

	private Long userId;

	private Long userAddressId;

	private Integer contractState;

	private Integer commissionRatio;

	private String province;

	private String city;

	private String district;

	private String title;

	private String sniper;

	private String community;

	private String address;

	/**
	 * Payment, actualPayment and invoiceMoney hold yuan here and hundredths of a yuan in the
	 * entity.
	 */
	private Double payment;

	private Double actualPayment;

	private String settlementMethod;

	private Integer isInvoice;

	private Double invoiceMoney;

	private String invoiceDesc;

	// 跟进人
	private Long salesmanUserId;

	private Integer salesmanUserType;

	private String salesmanUserName;

	private Long startTime;

	private Long endTime;

	private String desc1;

	private Long createTime;

	// 审核信息
	private String auditReson;

	private Long auditTime;

	private Long auditUser;
	
	private String auditUserName;

	// 是否通过
	private Integer auditState;

	private Integer totalWorkTimes;

	private Integer finishedTimes;

	private String financialAuditReson;

	private Long financialAuditTime;

	private Long financialAuditUser;

	private String financialAuditUserName;

	private Integer financialAuditState;

	private Integer dataFromType;

	// 预约时间是否确认
	private Integer isBookTimeSure;

	// 签字状态
	private Integer signedState;

	private String infoAuditReson;

	private Long infoAuditTime;

	private Long infoAuditUser;

	private Integer infoAuditState;
	
	private String infoAuditUserName;
	

	/**
	 * This field and userAddress have package access. They are filled only through their setters,
	 * never from the entity constructor.
	 */
	OrgUser4TelVO orgUser;

	UserAddressVO userAddress;

	private List<ContractGoodsLinkVO> goodsLinkList;

	/**
	 * Only set through its setter and never written back by toEntity.
	 */
	private List<PlatformUserView> salaceUserList;

	public ContractInfoVO() {
		super();
	}

	/**
	 * Only scalar columns are copied. The three reviewer names, isBookTimeSure and all nested
	 * objects and lists stay null until the caller fills them.
	 */
	public ContractInfoVO(ContractInfoEntity en) {
		this.id = en.getId();
		this.address = en.getAddress();
		this.country = en.getCountry();
		this.code = en.getCode();
		// orgType and orgId are inherited from BaseVO, which is why they are not declared in this
		// class.
		this.orgType = en.getOrgType();
		this.orgId = en.getOrgId();
		this.userType = en.getUserType();
		this.userId = en.getUserId();
		this.userAddressId = en.getUserAddressId();
		this.contractState = en.getContractState();
		this.commissionRatio = en.getCommissionRatio();
		this.province = en.getProvince();
		this.city = en.getCity();
		this.district = en.getDistrict();
		this.title = en.getTitle();
		this.sniper = en.getSniper();
		this.community = en.getCommunity();
		// Null becomes 0.0, otherwise hundredths are divided by 100. For example, 199900 becomes
		// 1999.0. The int 0 in the ternary is widened to double, so the field never ends up null.
		this.payment = (en.getPayment() == null) ? 0 : en.getPayment() * 1.0 / 100;
		this.salesmanUserId = en.getSalesmanUserId();
		this.salesmanUserType = en.getSalesmanUserType();
		this.salesmanUserName = en.getSalesmanUserName();
		this.startTime = en.getStartTime();
		this.endTime = en.getEndTime();
		this.desc1 = en.getDesc1();
		this.createTime = en.getCreateTime();
		this.auditReson = en.getAuditReson();
		this.auditState = en.getAuditState();
		this.auditTime = en.getAuditTime();
		this.auditUser = en.getAuditUser();
		this.totalWorkTimes = en.getTotalWorkTimes();
		this.finishedTimes = en.getFinishedTimes();
		this.financialAuditReson = en.getFinancialAuditReson();
		this.financialAuditState = en.getFinancialAuditState();
		this.financialAuditTime = en.getFinancialAuditTime();
		this.financialAuditUser = en.getFinancialAuditUser();
		this.actualPayment = (en.getActualPayment() == null) ? 0 : en.getActualPayment() * 1.0 / 100;
		this.settlementMethod = en.getSettlementMethod();
		this.isInvoice = en.getIsInvoice();
		this.invoiceMoney = (en.getInvoiceMoney() == null) ? 0 : en.getInvoiceMoney() * 1.0 / 100;
		this.invoiceDesc = en.getInvoiceDesc();
		this.dataFromType = en.getDataFromType();
		this.signedState=en.getSignedState();
		this.infoAuditReson=en.getInfoAuditReson();
		this.infoAuditTime=en.getInfoAuditTime();
		this.infoAuditState=en.getInfoAuditState();
		this.infoAuditUser=en.getInfoAuditUser();
	}

	/**
	 * Produces a new entity for inserts or full saves. contractState, the first audit block
	 * (reason, state, time, user), totalWorkTimes, finishedTimes, dataFromType and signedState are
	 * not written and stay unset on the result.
	 */
	public ContractInfoEntity toEntity() {
		ContractInfoEntity en = new ContractInfoEntity();
		en.setId(this.id);
		en.setAddress(this.address);
		en.setCountry(this.country);
		en.setCode(this.code);
		en.setOrgType(this.orgType);
		en.setOrgId(this.orgId);
		en.setUserType(this.userType);
		en.setUserId(this.userId);
		en.setUserAddressId(this.userAddressId);
		en.setCommissionRatio(this.commissionRatio);
		en.setProvince(this.province);
		en.setCity(this.city);
		en.setDistrict(this.district);
		en.setTitle(this.title);
		en.setSniper(this.sniper);
		en.setCommunity(this.community);
		// Rounds rather than truncates, because yuan times 100 may fall just under a whole number.
		// 0.29 * 100 is 28.999999999999996, which rounds to 29, so amounts survive a
		// constructor-then-toEntity round trip.
		en.setPayment(this.payment == null ? 0 : Math.round(this.payment * 100));
		en.setSalesmanUserId(this.salesmanUserId);
		// A missing salesman type is stored as the index of UserTypeEnum.sys, so the entity always
		// gets a type.
		en.setSalesmanUserType(this.salesmanUserType == null ? UserTypeEnum.sys.getIndex() : this.salesmanUserType);
		en.setSalesmanUserName(this.salesmanUserName);
		en.setStartTime(this.startTime);
		en.setEndTime(this.endTime);
		// desc1 is capped at 250 through trimString here and in update, and invoiceDesc at 120
		// below. Keep both paths in step if the column size changes.
		en.setDesc1(HomeKeepingUtils.trimString(this.desc1, 250));
		en.setCreateTime(this.createTime);
		en.setFinancialAuditReson(this.financialAuditReson);
		en.setFinancialAuditState(this.financialAuditState);
		en.setFinancialAuditTime(this.financialAuditTime);
		en.setFinancialAuditUser(this.financialAuditUser);
		en.setActualPayment(this.actualPayment == null ? 0 : Math.round(this.actualPayment * 100));
		en.setSettlementMethod(this.settlementMethod);
		en.setIsInvoice(this.isInvoice);
		en.setInvoiceMoney(this.invoiceMoney == null ? 0 : Math.round(this.invoiceMoney * 100));
		en.setInvoiceDesc(HomeKeepingUtils.trimString(this.invoiceDesc, 120));
		en.setInfoAuditReson(this.infoAuditReson);
		en.setInfoAuditState(this.infoAuditState);
		en.setInfoAuditTime(this.infoAuditTime);
		en.setInfoAuditUser(this.infoAuditUser);
		return en;
	}

	/**
	 * Changes only desc1 on an entity that already exists, leaving every other column as loaded. A
	 * null entity is ignored.
	 */
	public void update(ContractInfoEntity en) {
		if (en == null) {
			return;
		}

		en.setDesc1(HomeKeepingUtils.trimString(this.desc1, 250));
	}

	/**
	 * Wraps the user only when it is an OrgUser4TelEntity. Any other subtype, and null, leave
	 * orgUser as it was. Calling setOrgUser with a bare null literal does not compile, because it
	 * matches both overloads, so cast it to the intended type.
	 */
	public void setOrgUser(OrgUserEntity en) {
		if (en == null) {
			return;
		}
		if (en instanceof OrgUser4TelEntity) {
			this.orgUser = new OrgUser4TelVO((OrgUser4TelEntity) en);
		}
	}

	/**
	 * Only the display name is taken. The auditUser id field comes from the entity constructor,
	 * and a null user leaves the name unchanged.
	 */
	public void copyAuditUser(OrgUserEntity auditUser) {
		if (auditUser==null)return;
		this.auditUserName=auditUser.getUserName();
	}

	/**
	 * Same pattern for the financial reviewer: a null argument leaves financialAuditUserName as it
	 * was.
	 */
	public void copyFinancialAuditUser(OrgUserEntity financialAuditUser) {
		if (financialAuditUser==null)return;
		this.financialAuditUserName=financialAuditUser.getUserName();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getUserAddressId() {
		return userAddressId;
	}

	public void setUserAddressId(Long userAddressId) {
		this.userAddressId = userAddressId;
	}

	public Integer getContractState() {
		return contractState;
	}

	public void setContractState(Integer contractState) {
		this.contractState = contractState;
	}

	public Integer getCommissionRatio() {
		return commissionRatio;
	}

	public void setCommissionRatio(Integer commissionRatio) {
		this.commissionRatio = commissionRatio;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSniper() {
		return sniper;
	}

	public void setSniper(String sniper) {
		this.sniper = sniper;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public Double getPayment() {
		return payment;
	}

	public void setPayment(Double payment) {
		this.payment = payment;
	}

	public Long getSalesmanUserId() {
		return salesmanUserId;
	}

	public void setSalesmanUserId(Long salesmanUserId) {
		this.salesmanUserId = salesmanUserId;
	}

	public String getSalesmanUserName() {
		return salesmanUserName;
	}

	public void setSalesmanUserName(String salesmanUserName) {
		this.salesmanUserName = salesmanUserName;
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

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public OrgUser4TelVO getOrgUser() {
		return orgUser;
	}

	/**
	 * This overload stores an already-built view as-is, with no type check.
	 */
	public void setOrgUser(OrgUser4TelVO orgUser) {
		this.orgUser = orgUser;
	}

	public UserAddressVO getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(UserAddressVO userAddress) {
		this.userAddress = userAddress;
	}

	public List<ContractGoodsLinkVO> getGoodsLinkList() {
		return goodsLinkList;
	}

	public void setGoodsLinkList(List<ContractGoodsLinkVO> goodsLinkList) {
		this.goodsLinkList = goodsLinkList;
	}

	public List<PlatformUserView> getSalaceUserList() {
		return salaceUserList;
	}

	public void setSalaceUserList(List<PlatformUserView> salaceUserList) {
		this.salaceUserList = salaceUserList;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public String getAuditReson() {
		return auditReson;
	}

	public void setAuditReson(String auditReson) {
		this.auditReson = auditReson;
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

	public Double getActualPayment() {
		return actualPayment;
	}

	public void setActualPayment(Double actualPayment) {
		this.actualPayment = actualPayment;
	}

	public String getSettlementMethod() {
		return settlementMethod;
	}

	public void setSettlementMethod(String settlementMethod) {
		this.settlementMethod = settlementMethod;
	}

	public Integer getIsInvoice() {
		return isInvoice;
	}

	public void setIsInvoice(Integer isInvoice) {
		this.isInvoice = isInvoice;
	}

	public Double getInvoiceMoney() {
		return invoiceMoney;
	}

	public void setInvoiceMoney(Double invoiceMoney) {
		this.invoiceMoney = invoiceMoney;
	}

	public String getInvoiceDesc() {
		return invoiceDesc;
	}

	public void setInvoiceDesc(String invoiceDesc) {
		this.invoiceDesc = invoiceDesc;
	}

	public String getFinancialAuditReson() {
		return financialAuditReson;
	}

	public void setFinancialAuditReson(String financialAuditReson) {
		this.financialAuditReson = financialAuditReson;
	}

	public Long getFinancialAuditTime() {
		return financialAuditTime;
	}

	public void setFinancialAuditTime(Long financialAuditTime) {
		this.financialAuditTime = financialAuditTime;
	}

	public Long getFinancialAuditUser() {
		return financialAuditUser;
	}

	public void setFinancialAuditUser(Long financialAuditUser) {
		this.financialAuditUser = financialAuditUser;
	}

	public Integer getFinancialAuditState() {
		return financialAuditState;
	}

	public void setFinancialAuditState(Integer financialAuditState) {
		this.financialAuditState = financialAuditState;
	}

	public Integer getDataFromType() {
		return dataFromType;
	}

	public void setDataFromType(Integer dataFromType) {
		this.dataFromType = dataFromType;
	}

	public Integer getSalesmanUserType() {
		return salesmanUserType;
	}

	public void setSalesmanUserType(Integer salesmanUserType) {
		this.salesmanUserType = salesmanUserType;
	}

	public Integer getIsBookTimeSure() {
		return isBookTimeSure;
	}

	public void setIsBookTimeSure(Integer isBookTimeSure) {
		this.isBookTimeSure = isBookTimeSure;
	}

	public String getAuditUserName() {
		return auditUserName;
	}

	public void setAuditUserName(String auditUserName) {
		this.auditUserName = auditUserName;
	}

	public String getFinancialAuditUserName() {
		return financialAuditUserName;
	}

	public void setFinancialAuditUserName(String financialAuditUserName) {
		this.financialAuditUserName = financialAuditUserName;
	}

	public Integer getSignedState() {
		return signedState;
	}

	public void setSignedState(Integer signedState) {
		this.signedState = signedState;
	}

	public String getInfoAuditReson() {
		return infoAuditReson;
	}

	public void setInfoAuditReson(String infoAuditReson) {
		this.infoAuditReson = infoAuditReson;
	}

	public Long getInfoAuditTime() {
		return infoAuditTime;
	}

	public void setInfoAuditTime(Long infoAuditTime) {
		this.infoAuditTime = infoAuditTime;
	}

	public Long getInfoAuditUser() {
		return infoAuditUser;
	}

	public void setInfoAuditUser(Long infoAuditUser) {
		this.infoAuditUser = infoAuditUser;
	}

	public Integer getInfoAuditState() {
		return infoAuditState;
	}

	public void setInfoAuditState(Integer infoAuditState) {
		this.infoAuditState = infoAuditState;
	}

	public String getInfoAuditUserName() {
		return infoAuditUserName;
	}

	public void setInfoAuditUserName(String infoAuditUserName) {
		this.infoAuditUserName = infoAuditUserName;
	}

	/**
	 * Fills the info reviewer's display name from a loaded user. Nothing else sets it apart from
	 * its setter, and a null user leaves it unchanged.
	 */
	public void copyInfoAuditUserName(OrgUserEntity orgUser) {
		if (orgUser==null)return;
		this.infoAuditUserName=orgUser.getUserName();		
	}

}

/*
 * Maps one row of table SRV_EMP_BOOKING to a JPA entity: an employee's booking tied to a sheet, an
 * order, a billing item, a service provider and an organization, with its status, work timestamps,
 * fees and salary figures. The mapping annotations sit on the getters, and because @Id is on
 * getBookingId, JPA uses property access. Each getter/setter pair, not the field behind it,
 * therefore defines a persistent attribute and its column. The numeric key methods required by
 * IEntity carry no key; the row is keyed by the string bookingId. No logic runs beyond storing
 * values, so callers must fill every non-null column before persisting.
 */
package com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity;

import com.obbedex.mycommon.orm.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 *   SrvEmpBooking 数据库实体
 */
@Entity
@Table(name = "SRV_EMP_BOOKING")
public class SrvEmpBookingEntity implements IEntity
{
	//columns START
	private String bookingId;//主键ID

	private String empId;

	private String empNo;

	private String empName;

	private String ptId;//计费项目ID

	private String ptNo;

	private String ptName;

	private String sheetId;

	private String sheetNo;

	private String orderId;

	private String orderNo;

	private Integer status;//状态：0-拒绝 1-待下载 2-已下载 3-已上工 4-已结单 5-暂停（不能为空）

	private Date downDatetime;

	/**
	 * Under property access this field is reached only through getUpWorkDatetime and
	 * setUpWorkDatetime, so JPA knows the attribute as upWorkDatetime. Renaming this field leaves
	 * the JPA mapping unchanged, while renaming the getter changes the attribute name used in
	 * queries.
	 */
	private Date upDatetime; // named as its column: MyBatis (mapUnderscoreToCamelCase) fills it from UP_DATETIME

	private Date actualStartDatetime;

	private Date actualCloseDatetime;

	private String changeOptor;

	private Date changeOptDatetime;

	private String sysAccount;

	private Integer version;//版本号

	private Date updatetime;

	private Integer disabled;

	private Integer sheetDuty;

	private String mobile;

	private Double empSrvFee;

	private Double oldSrvFee;

	private String remark;

	private Integer insure;//1:有保险 0:没保险

	private Integer isAgent;//是否代签

	private Double contFee;//合同费用

	private Integer rankNo;

	private Integer isPasted;//是否已粘贴

	private String confirmPaster;//粘贴确认人

	private String contFeeUnit;//合同费用单位

	private Date planUpDate;//预上班日期

	private String srvRemark;//备注信息

	private Integer salaryType;//0:正常薪资，1：追加薪资

	private Integer wageType;//薪资类型

	/**
	 * Days are held as Double, so part days such as 1.5 can be stored; the same holds for
	 * leavedays and workdays.
	 */
	private Double updays;//出勤天数

	private Double leavedays;//已请天数

	private Double workdays;//限定工作天数

	private Double salaryAmount;//服务商所需支付的工资

	private Double wageAmount;//服务商所需支付的追加工资

	private Date salaryStartdt;//工资开始日期

	private Date salaryClosedt;//工资结束日期

	private Double alreadypay;

	private String srvId;

	private String srvNo;

	private String srvName;
	
	private String mobileimsi;//手机IMSI

	private String orgId;

	private String orgNo;//工单所属组织机构——代码

	private String orgName;//工单所属组织机构——名称

	//columns END

	
	//重写主键
	@Override
	public Long getId() {
		// Always returns null. The entity has no numeric identifier; its key is bookingId.
		return null;
	}
	/**
	 * The argument is discarded, so an id set through IEntity is not stored, and getId still
	 * returns null afterwards.
	 */
	@Override
	public void setId(Long id) {
	}
	@Override
	public String[] getSubKeys() {
		// Returns a new empty array on every call, so changing the returned array has no effect on
		// the entity.
		return new String[0];
	}
	@Override
	public String getMainKey() {
		// Always returns null, whatever bookingId holds.
		return null;
	}	
	
	@Id
	@Column(name="BOOKING_ID", unique = true, nullable = false, length = 50)
	public String getBookingId()
	{
		return this.bookingId;
	}
	
	public void setBookingId(String value)
	{
		this.bookingId = value;
	}
	
	@Column(name="EMP_ID", length = 50)
	public String getEmpId()
	{
		return this.empId;
	}
	
	public void setEmpId(String value)
	{
		this.empId = value;
	}
	
	@Column(name="EMP_NO", length = 50)
	public String getEmpNo()
	{
		return this.empNo;
	}
	
	public void setEmpNo(String value)
	{
		this.empNo = value;
	}
	
	@Column(name="EMP_NAME", length = 50)
	public String getEmpName()
	{
		return this.empName;
	}
	
	public void setEmpName(String value)
	{
		this.empName = value;
	}
	
	@Column(name="PT_ID", length = 50)
	public String getPtId()
	{
		return this.ptId;
	}
	
	public void setPtId(String value)
	{
		this.ptId = value;
	}
	
	@Column(name="PT_NO", length = 50)
	public String getPtNo()
	{
		return this.ptNo;
	}
	
	public void setPtNo(String value)
	{
		this.ptNo = value;
	}
	
	@Column(name="PT_NAME", length = 50)
	public String getPtName()
	{
		return this.ptName;
	}
	
	public void setPtName(String value)
	{
		this.ptName = value;
	}
	
	@Column(name="SHEET_ID", length = 50)
	public String getSheetId()
	{
		return this.sheetId;
	}
	
	public void setSheetId(String value)
	{
		this.sheetId = value;
	}
	
	@Column(name="SHEET_NO", length = 50)
	public String getSheetNo()
	{
		return this.sheetNo;
	}
	
	public void setSheetNo(String value)
	{
		this.sheetNo = value;
	}
	
	@Column(name="ORDER_ID", length = 50)
	public String getOrderId()
	{
		return this.orderId;
	}
	
	public void setOrderId(String value)
	{
		this.orderId = value;
	}
	
	@Column(name="ORDER_NO", length = 50)
	public String getOrderNo()
	{
		return this.orderNo;
	}
	
	public void setOrderNo(String value)
	{
		this.orderNo = value;
	}
	
	/**
	 * Stored as an Integer, so the Java value can be null even though the field comment lists
	 * fixed codes.
	 */
	@Column(name="STATUS", precision = 5)
	public Integer getStatus()
	{
		return this.status;
	}
	
	public void setStatus(Integer value)
	{
		this.status = value;
	}
	/**
	 * TIMESTAMP keeps both the date and the time of day, down to what the column type allows. The
	 * Date setters in this class store the reference they receive, so changing that Date object
	 * later also changes this entity.
	 */
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="DOWN_DATETIME", length = 7)
	public Date getDownDatetime()
	{
		return this.downDatetime;
	}
	
	public void setDownDatetime(Date value)
	{
		this.downDatetime = value;
	}
	/**
	 * The getter name, not the field name, fixes the property as upWorkDatetime and binds it to
	 * column UP_DATETIME.
	 */
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="UP_DATETIME", length = 7)
	public Date getUpWorkDatetime()
	{
		return this.upDatetime;
	}
	
	public void setUpWorkDatetime(Date value)
	{
		this.upDatetime = value;
	}
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="ACTUAL_START_DATETIME", length = 7)
	public Date getActualStartDatetime()
	{
		return this.actualStartDatetime;
	}
	
	public void setActualStartDatetime(Date value)
	{
		this.actualStartDatetime = value;
	}
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="ACTUAL_CLOSE_DATETIME", length = 7)
	public Date getActualCloseDatetime()
	{
		return this.actualCloseDatetime;
	}
	
	public void setActualCloseDatetime(Date value)
	{
		this.actualCloseDatetime = value;
	}
	
	@Column(name="CHANGE_OPTOR", length = 50)
	public String getChangeOptor()
	{
		return this.changeOptor;
	}
	
	public void setChangeOptor(String value)
	{
		this.changeOptor = value;
	}
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="CHANGE_OPT_DATETIME", length = 7)
	public Date getChangeOptDatetime()
	{
		return this.changeOptDatetime;
	}
	
	public void setChangeOptDatetime(Date value)
	{
		this.changeOptDatetime = value;
	}
	
	/**
	 * Declared not null, so persisting with sysAccount unset fails at the database when the column
	 * has that constraint.
	 */
	@Column(name="SYS_ACCOUNT",nullable = false, length = 50)
	public String getSysAccount()
	{
		return this.sysAccount;
	}
	
	public void setSysAccount(String value)
	{
		this.sysAccount = value;
	}
	
	/**
	 * Not nullable, so a fresh entity needs an explicit starting value, for example 0, before the
	 * first insert.
	 */
	@Column(name="VERSION",nullable = false, precision = 5)
	public Integer getVersion()
	{
		return this.version;
	}
	
	public void setVersion(Integer value)
	{
		this.version = value;
	}
	/**
	 * Not nullable and not filled automatically here; the caller sets it, typically to the current
	 * time, before each insert or update.
	 */
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="UPDATETIME",nullable = false, length = 7)
	public Date getUpdatetime()
	{
		return this.updatetime;
	}
	
	public void setUpdatetime(Date value)
	{
		this.updatetime = value;
	}
	
	/**
	 * Not nullable, and as an Integer it starts out null, so it must be set before saving.
	 */
	@Column(name="DISABLED",nullable = false, precision = 5)
	public Integer getDisabled()
	{
		return this.disabled;
	}
	
	public void setDisabled(Integer value)
	{
		this.disabled = value;
	}
	
	@Column(name="SHEET_DUTY", precision = 5)
	public Integer getSheetDuty()
	{
		return this.sheetDuty;
	}
	
	public void setSheetDuty(Integer value)
	{
		this.sheetDuty = value;
	}
	
	@Column(name="MOBILE", length = 50)
	public String getMobile()
	{
		return this.mobile;
	}
	
	public void setMobile(String value)
	{
		this.mobile = value;
	}
	
	/**
	 * The fee columns use Double with precision 8; the value is a binary floating-point number, so
	 * a fee such as 0.1 is held only approximately.
	 */
	@Column(name="EMP_SRV_FEE", precision = 8)
	public Double getEmpSrvFee()
	{
		return this.empSrvFee;
	}
	
	public void setEmpSrvFee(Double value)
	{
		this.empSrvFee = value;
	}
	
	/**
	 * Stored alongside empSrvFee, so a row can hold an earlier fee next to the current one.
	 */
	@Column(name="OLD_SRV_FEE", precision = 8)
	public Double getOldSrvFee()
	{
		return this.oldSrvFee;
	}
	
	public void setOldSrvFee(Double value)
	{
		this.oldSrvFee = value;
	}
	
	@Column(name="REMARK", length = 600)
	public String getRemark()
	{
		return this.remark;
	}
	
	public void setRemark(String value)
	{
		this.remark = value;
	}
	
	/**
	 * Precision 1 limits the column to a single digit, matching the 0/1 values named in the field
	 * comment.
	 */
	@Column(name="INSURE", precision = 1)
	public Integer getInsure()
	{
		return this.insure;
	}
	
	public void setInsure(Integer value)
	{
		this.insure = value;
	}
	
	/**
	 * Same single-digit column as insure.
	 */
	@Column(name="IS_AGENT", precision = 1)
	public Integer getIsAgent()
	{
		return this.isAgent;
	}
	
	public void setIsAgent(Integer value)
	{
		this.isAgent = value;
	}
	
	@Column(name="CONT_FEE", precision = 8)
	public Double getContFee()
	{
		return this.contFee;
	}
	
	public void setContFee(Double value)
	{
		this.contFee = value;
	}
	
	@Column(name="RANK_NO", precision = 5)
	public Integer getRankNo()
	{
		return this.rankNo;
	}
	
	public void setRankNo(Integer value)
	{
		this.rankNo = value;
	}
	
	/**
	 * Single-digit column; confirmPaster names who confirmed it.
	 */
	@Column(name="IS_PASTED", precision = 1)
	public Integer getIsPasted()
	{
		return this.isPasted;
	}
	
	public void setIsPasted(Integer value)
	{
		this.isPasted = value;
	}
	
	@Column(name="CONFIRM_PASTER", length = 50)
	public String getConfirmPaster()
	{
		return this.confirmPaster;
	}
	
	public void setConfirmPaster(String value)
	{
		this.confirmPaster = value;
	}
	
	@Column(name="CONT_FEE_UNIT", length = 50)
	public String getContFeeUnit()
	{
		return this.contFeeUnit;
	}
	
	public void setContFeeUnit(String value)
	{
		this.contFeeUnit = value;
	}
	/**
	 * Although the value is a date, TIMESTAMP mapping keeps any time part the caller passes in.
	 */
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="PLAN_UP_DATE", length = 7)
	public Date getPlanUpDate()
	{
		return this.planUpDate;
	}
	
	public void setPlanUpDate(Date value)
	{
		this.planUpDate = value;
	}
	
	@Column(name="SRV_REMARK", length = 200)
	public String getSrvRemark()
	{
		return this.srvRemark;
	}
	
	public void setSrvRemark(String value)
	{
		this.srvRemark = value;
	}
	
	@Column(name="SALARY_TYPE", precision = 1)
	public Integer getSalaryType()
	{
		return this.salaryType;
	}
	
	public void setSalaryType(Integer value)
	{
		this.salaryType = value;
	}
	
	/**
	 * Single-digit column like salaryType.
	 */
	@Column(name="WAGE_TYPE", precision = 1)
	public Integer getWageType()
	{
		return this.wageType;
	}
	
	public void setWageType(Integer value)
	{
		this.wageType = value;
	}
	
	/**
	 * Precision 8 covers the total number of digits.
	 */
	@Column(name="UPDAYS", precision = 8)
	public Double getUpdays()
	{
		return this.updays;
	}
	
	public void setUpdays(Double value)
	{
		this.updays = value;
	}
	
	@Column(name="LEAVEDAYS", precision = 8)
	public Double getLeavedays()
	{
		return this.leavedays;
	}
	
	public void setLeavedays(Double value)
	{
		this.leavedays = value;
	}
	
	@Column(name="WORKDAYS", precision = 8)
	public Double getWorkdays()
	{
		return this.workdays;
	}
	
	public void setWorkdays(Double value)
	{
		this.workdays = value;
	}
	
	/**
	 * Amounts are Double with precision 8; with no scale given, the decimal places come from the
	 * column definition.
	 */
	@Column(name="SALARY_AMOUNT", precision = 8)
	public Double getSalaryAmount()
	{
		return this.salaryAmount;
	}
	
	public void setSalaryAmount(Double value)
	{
		this.salaryAmount = value;
	}
	
	@Column(name="WAGE_AMOUNT", precision = 8)
	public Double getWageAmount()
	{
		return this.wageAmount;
	}
	
	public void setWageAmount(Double value)
	{
		this.wageAmount = value;
	}
	/**
	 * Salary start and close dates are both TIMESTAMP, so a range includes whatever times of day
	 * the caller stores.
	 */
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="SALARY_STARTDT", length = 7)
	public Date getSalaryStartdt()
	{
		return this.salaryStartdt;
	}
	
	public void setSalaryStartdt(Date value)
	{
		this.salaryStartdt = value;
	}
	@Temporal( TemporalType.TIMESTAMP)
	@Column(name="SALARY_CLOSEDT", length = 7)
	public Date getSalaryClosedt()
	{
		return this.salaryClosedt;
	}
	
	public void setSalaryClosedt(Date value)
	{
		this.salaryClosedt = value;
	}
	
	/**
	 * Same Double mapping as the other amount columns.
	 */
	@Column(name="ALREADYPAY", precision = 8)
	public Double getAlreadypay()
	{
		return this.alreadypay;
	}
	
	public void setAlreadypay(Double value)
	{
		this.alreadypay = value;
	}
	
	/**
	 * Provider id, number and name are kept as separate columns on each booking row.
	 */
	@Column(name="SRV_ID", length = 50)
	public String getSrvId()
	{
		return this.srvId;
	}
	
	public void setSrvId(String value)
	{
		this.srvId = value;
	}
	
	@Column(name="SRV_NO", length = 50)
	public String getSrvNo()
	{
		return this.srvNo;
	}
	
	public void setSrvNo(String value)
	{
		this.srvNo = value;
	}
	
	@Column(name="SRV_NAME", length = 50)
	public String getSrvName()
	{
		return this.srvName;
	}
	
	public void setSrvName(String value)
	{
		this.srvName = value;
	}
	
	/**
	 * Free string of up to 50 characters, like mobile.
	 */
	@Column(name="MOBILEIMSI", length = 50)
	public String getMobileimsi()
	{
		return this.mobileimsi;
	}
	
	public void setMobileimsi(String value)
	{
		this.mobileimsi = value;
	}
	
	/**
	 * Organization id, number and name are stored on each booking row.
	 */
	@Column(name="ORG_ID", length = 50)
	public String getOrgId()
	{
		return this.orgId;
	}
	
	public void setOrgId(String value)
	{
		this.orgId = value;
	}
	
	@Column(name="ORG_NO", length = 50)
	public String getOrgNo()
	{
		return this.orgNo;
	}
	
	public void setOrgNo(String value)
	{
		this.orgNo = value;
	}
	
	/**
	 * The last mapped attribute; a new column needs both a field and an annotated getter/setter
	 * pair, because property access reads only the getters.
	 */
	@Column(name="ORG_NAME", length = 50)
	public String getOrgName()
	{
		return this.orgName;
	}
	
	public void setOrgName(String value)
	{
		this.orgName = value;
	}
	
}

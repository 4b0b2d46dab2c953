/*
 * Maps one row of the SRV_SHEET table to a JPA entity that holds customer, service, fee, employee,
 * organisation, status and timestamp columns as plain values. The @Id sits on getSheetId, so the
 * provider reads and writes every column through the getter/setter pairs, and the @Column,
 * @Temporal and @Id annotations on those getters set the column names. The private fields are only
 * backing storage. The IEntity methods do not expose this key: getId and getMainKey return null,
 * setId ignores its input, and getSubKeys returns an empty array. Setters store what they are
 * given, with no checks, conversion or copying.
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

@Entity
@Table(name="SRV_SHEET"
)
public class SrvSheetOrderEntity implements IEntity{
	// Fields    

     private String sheetId;
     /**
      * Backing field only. The provider reaches it through getSheetNo/setSheetNo, so the field
      * name can change freely, but the getter name defines the persistent property name used in
      * queries. The same holds for every field below.
      */
     private String sheetNo;
     private String orderId;
     private String orderNo;
     private String contractNo;
     /**
      * Customer details are ordinary columns with no relationship mapping. The row keeps whatever
      * values were set when it was saved, and later changes elsewhere are not reflected here.
      */
     private String custId;
     private String custNo;
     private String custName;
     private String custContactor;
     private String custTel;
     private String custMobile;
     private String custCity;
     private String custDistrict;
     private String custAddr;
     private String custType;
     private String custEmail;
     /**
      * Service identity, name and unit are copied onto the row as values, in the same way as the
      * customer fields, rather than being linked to another entity.
      */
     private String srvId;
     private String srvNo;
     private String srvName;
     private String srvUnit;
     /**
      * Amounts are Double, so arithmetic on them picks up binary rounding: 0.1 + 0.2 gives
      * 0.30000000000000004. Round or compare with a tolerance before totalling, checking equality
      * or displaying.
      */
     private Double srvPrice;
     private Double srvAmount;
     private Double custFee;
     private Double empFee;
     private Double arapagent;
     private Double receivable;
     private Double paidup;
     private Double extentFee;
     private String accountNo;
     private String payMode;
     private String busiType;
     /**
      * Integer rather than int, so a NULL column arrives as null. Unboxing it in arithmetic, in a
      * comparison with an int, or in a switch throws NullPointerException. The same holds for
      * every boxed field here.
      */
     private Integer orderType;
     /**
      * Date fields keep the caller's object. The setter stores the reference and the getter hands
      * the same one back, so calling setTime on a returned Date changes this entity's state
      * without any setter call.
      */
     private Date srvStartDate;
     private Date srvCloseDate;
     /**
      * hourByDay, dayByWeek and dayByMonth are stored independently. Nothing here derives one from
      * another or checks that they agree: 4 hours by 5 days stays 4.0 and 5.0, and no weekly
      * figure is kept.
      */
     private Double hourByDay;
     private Double dayByWeek;
     private Double dayByMonth;
     private Integer empNum;
     private Integer autoTrack;
     /**
      * empid, empno and empname are three separate columns. To change the employee, set all three;
      * setting only empid leaves the earlier number and name on the row.
      */
     private String empid;
     private String empno;
     private String empname;
     /**
      * The organisation id, number and name follow the same rule as the employee columns: each
      * must be set on its own.
      */
     private String orgId;
     private String orgNo;
     private String orgName;
     private String busiStatus;
     private String accStatus;
     private String remark;
     /**
      * Each *Opt string has a date column of the same stage (createOpt with createDate, closeOpt
      * with closeDate, and so on). The entity never fills either one, so callers set both when
      * that stage happens.
      */
     private String createOpt;
     private Date createDate;
     private String closeOpt;
     private Date closeDate;
     private String verifyOpt;
     private Date verifyDt;
     private String accOpt;
     private Date accDt;
     private String writeoffOpt;
     private Date writeoffDt;
     private String sysAccount;
     private Date updatetime;
     private Integer disabled;
     private Integer version;
     private Integer insure;
     private Double houseArea;
     private Integer personQty;
     private Integer iscontinu;
     private Date accDate;
     private String remark1;
     private String cntSheetno;
     /**
      * The payable/paid columns and the *Total, *Cust and *Emp amounts are independent. No method
      * here adds the customer and employee parts into a total, so keeping, say, zhtTotal equal to
      * zhtCust plus zhtEmp is up to the code that sets them.
      */
     private Double payable;
     private Double paid;
     private Double payArap;
     private Double zhtTotal;
     private Double refundTotal;
     private Double pledgeTotal;
     private Double zhtCust;
     private Double zhtEmp;
     private Double pledgeCust;
     private Double pledgeEmp;
     private Double refundCust;
     private Double refundEmp;
     /**
      * These stage dates are separate nullable timestamps. Nothing here orders them or requires
      * one before another, so a row may carry any combination of them, including none.
      */
     private Date planstdt;
     private Date pausedt;
     private Date signdt;
     private Date producedt;
     private Date executdt;
     private Date preproducedt;
     private Date reexecutdt;
     private String houseAreaApp;
     private String dspAccount;
     /**
      * The id, number and name of this group are three independent columns, in the same way as the
      * organisation fields.
      */
     private String belongCommercialId;
     private String belongCommercialNo; // named as their columns: MyBatis (mapUnderscoreToCamelCase) fills them
     private String belongCommercialName;
     private String categoryId;
     private String categoryNo;
     private String categoryName;

    // 订单状态 
    private String ordStatus;

    // 调度状态 
    private String dspStatus;

    // 业务阶段
    private Integer bizPhase;
    
    // 录入来源
    private String inputSource;
    
    // App终端手机IMSI号
    private String mobileimsi;
    
    private Date getsheetDt;
    private String getsheetOpt;
    private Date backDt;
    private String backOpt;
    private Date upDt;
    private String upOpt;
    private Date downDt;
    private String downOpt;
    
    // 客户定位相关字段 
    private String appCustClientid;
    
    // 阿姨定位相关字段 
    private String appEmpClientid;
    
    /**
     * Plain Double column, persisted through getUseTime with no unit conversion.
     */
    private Double useTime;
    
    /**
     * Nothing here keeps contTimesFinish at or below contTimesTotal. Both setters accept any
     * value, including negatives, so a total of 4 with 6 finished is stored as given.
     */
    private Integer contTimesTotal;
    private Integer contTimesFinish;
    
   //签到人
    private String signOpt;
    
    private Integer isComfirmTime;
    private Integer empCalcMode;
    private Double fixPrice;
    private Double outputValue;
	// Constructors

	/** default constructor */
	public SrvSheetOrderEntity() {
	}


	/**
	 * The identifier is the String sheetId, which IEntity's Long id cannot hold. Generic callers
	 * receive null here and must not unbox it.
	 */
	@Override
	public Long getId() {
		return null;
	}


	/**
	 * Discards its argument. Use setSheetId to set the key that is actually persisted.
	 */
	@Override
	public void setId(Long id) {
		
	}


	/**
	 * Returns a new empty array on every call. Callers that loop over sub keys find none, and
	 * changing the array has no effect on the entity.
	 */
	@Override
	public String[] getSubKeys() {
		return new String[0];
	}


	/**
	 * Returns null, so code that builds lookups from the main key gets no key name from this
	 * entity.
	 */
	@Override
	public String getMainKey() {
		return null;
	}

	
	@Id
     @Column(name="SHEET_ID", unique=true, nullable=false, length=50)
	public String getSheetId() {
		return sheetId;
	}


	/**
	 * Changing the id of an entity that is already managed changes its primary key, which
	 * providers do not allow for managed instances. Set it only on new, unsaved objects.
	 */
	public void setSheetId(String sheetId) {
		this.sheetId = sheetId;
	}

	   /**
	    * length=50 only shapes the generated DDL. The setter does not truncate, so a longer string
	    * reaches the database as is, and the database decides whether it fits.
	    */
	   @Column(name="SHEET_NO", length=50)
	public String getSheetNo() {
		return sheetNo;
	}


	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}

	   @Column(name="ORDER_ID", length=50)
	public String getOrderId() {
		return orderId;
	}


	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	   @Column(name="ORDER_NO", length=50)
	public String getOrderNo() {
		return orderNo;
	}


	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	   @Column(name="CONTRACT_NO", length=50)
	public String getContractNo() {
		return contractNo;
	}


	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	   @Column(name="CUST_ID", length=50)
	public String getCustId() {
		return custId;
	}


	public void setCustId(String custId) {
		this.custId = custId;
	}

	   @Column(name="CUST_NO", length=50)
	public String getCustNo() {
		return custNo;
	}


	public void setCustNo(String custNo) {
		this.custNo = custNo;
	}

	   /**
	    * Name and email columns allow 100 characters, and the address and remark columns 200. Most
	    * other string columns allow 50, so check the length of the specific column before widening
	    * input.
	    */
	   @Column(name="CUST_NAME", length=100)
	public String getCustName() {
		return custName;
	}


	public void setCustName(String custName) {
		this.custName = custName;
	}

	   @Column(name="CUST_CONTACTOR", length=50)
	public String getCustContactor() {
		return custContactor;
	}


	public void setCustContactor(String custContactor) {
		this.custContactor = custContactor;
	}

	   @Column(name="CUST_TEL", length=50)
	public String getCustTel() {
		return custTel;
	}


	public void setCustTel(String custTel) {
		this.custTel = custTel;
	}

	   @Column(name="CUST_MOBILE", length=50)
	public String getCustMobile() {
		return custMobile;
	}


	public void setCustMobile(String custMobile) {
		this.custMobile = custMobile;
	}

	   @Column(name="CUST_CITY", length=50)
	public String getCustCity() {
		return custCity;
	}


	public void setCustCity(String custCity) {
		this.custCity = custCity;
	}

	   @Column(name="CUST_DISTRICT", length=50)
	public String getCustDistrict() {
		return custDistrict;
	}


	public void setCustDistrict(String custDistrict) {
		this.custDistrict = custDistrict;
	}

	   @Column(name="CUST_ADDR", length=200)
	public String getCustAddr() {
		return custAddr;
	}


	public void setCustAddr(String custAddr) {
		this.custAddr = custAddr;
	}

	   @Column(name="CUST_TYPE", length=50)
	public String getCustType() {
		return custType;
	}


	public void setCustType(String custType) {
		this.custType = custType;
	}

	   @Column(name="CUST_EMAIL", length=100)
	public String getCustEmail() {
		return custEmail;
	}


	public void setCustEmail(String custEmail) {
		this.custEmail = custEmail;
	}

	   @Column(name="SRV_ID", length=50)
	public String getSrvId() {
		return srvId;
	}


	public void setSrvId(String srvId) {
		this.srvId = srvId;
	}

	   @Column(name="SRV_NO", length=50)
	public String getSrvNo() {
		return srvNo;
	}


	public void setSrvNo(String srvNo) {
		this.srvNo = srvNo;
	}

	   @Column(name="SRV_NAME", length=50)
	public String getSrvName() {
		return srvName;
	}


	public void setSrvName(String srvName) {
		this.srvName = srvName;
	}

	   @Column(name="SRV_UNIT", length=50)
	public String getSrvUnit() {
		return srvUnit;
	}


	public void setSrvUnit(String srvUnit) {
		this.srvUnit = srvUnit;
	}

	   /**
	    * Precision on a Double getter only influences schema generation. The Java value is never
	    * rounded to it, so 12.345678 is stored in the field with all its digits.
	    */
	   @Column(name="SRV_PRICE", precision=15)
	public Double getSrvPrice() {
		return srvPrice;
	}


	public void setSrvPrice(Double srvPrice) {
		this.srvPrice = srvPrice;
	}

	   @Column(name="SRV_AMOUNT", precision=15)
	public Double getSrvAmount() {
		return srvAmount;
	}


	public void setSrvAmount(Double srvAmount) {
		this.srvAmount = srvAmount;
	}

	   /**
	    * precision=8 is smaller than the 15 used by price and amount. If the schema follows these
	    * annotations, fee columns hold fewer digits than the service totals.
	    */
	   @Column(name="CUST_FEE", precision=8)
	public Double getCustFee() {
		return custFee;
	}


	public void setCustFee(Double custFee) {
		this.custFee = custFee;
	}

	   @Column(name="EMP_FEE", precision=8)
	public Double getEmpFee() {
		return empFee;
	}


	public void setEmpFee(Double empFee) {
		this.empFee = empFee;
	}

	   @Column(name="ARAPAGENT", precision=8)
	public Double getArapagent() {
		return arapagent;
	}


	public void setArapagent(Double arapagent) {
		this.arapagent = arapagent;
	}

	   @Column(name="RECEIVABLE", precision=15)
	public Double getReceivable() {
		return receivable;
	}


	public void setReceivable(Double receivable) {
		this.receivable = receivable;
	}

	   @Column(name="PAIDUP", precision=15)
	public Double getPaidup() {
		return paidup;
	}


	public void setPaidup(Double paidup) {
		this.paidup = paidup;
	}

	   @Column(name="ACCOUNT_NO", length=50)
	public String getAccountNo() {
		return accountNo;
	}


	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	   @Column(name="PAY_MODE", length=50)
	public String getPayMode() {
		return payMode;
	}


	public void setPayMode(String payMode) {
		this.payMode = payMode;
	}

	   @Column(name="BUSI_TYPE", length=50)
	public String getBusiType() {
		return busiType;
	}


	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	   /**
	    * precision=1, scale=0 describes a one-digit column. If the schema matches, a value of 10
	    * or more would be rejected by the database even though the Integer setter accepts it.
	    */
	   @Column(name="ORDER_TYPE", precision=1, scale=0)
	public Integer getOrderType() {
		return orderType;
	}


	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	   /**
	    * TIMESTAMP keeps the time of day, not just the date. The length=7 has no effect on a
	    * temporal column, because JPA applies length only to string columns.
	    */
	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="SRV_START_DATE", length=7)
	public Date getSrvStartDate() {
		return srvStartDate;
	}


	public void setSrvStartDate(Date srvStartDate) {
		this.srvStartDate = srvStartDate;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="SRV_CLOSE_DATE", length=7)
	public Date getSrvCloseDate() {
		return srvCloseDate;
	}


	public void setSrvCloseDate(Date srvCloseDate) {
		this.srvCloseDate = srvCloseDate;
	}

	   @Column(name="HOUR_BY_DAY", precision=15)
	public Double getHourByDay() {
		return hourByDay;
	}


	public void setHourByDay(Double hourByDay) {
		this.hourByDay = hourByDay;
	}

	   @Column(name="DAY_BY_WEEK", precision=15)
	public Double getDayByWeek() {
		return dayByWeek;
	}


	public void setDayByWeek(Double dayByWeek) {
		this.dayByWeek = dayByWeek;
	}

	   @Column(name="DAY_BY_MONTH", precision=15)
	public Double getDayByMonth() {
		return dayByMonth;
	}


	public void setDayByMonth(Double dayByMonth) {
		this.dayByMonth = dayByMonth;
	}

	   /**
	    * precision=5, scale=0 allows up to 99999 in a matching schema, and the setter accepts any
	    * Integer.
	    */
	   @Column(name="EMP_NUM", precision=5, scale=0)
	public Integer getEmpNum() {
		return empNum;
	}


	public void setEmpNum(Integer empNum) {
		this.empNum = empNum;
	}

	   @Column(name="AUTO_TRACK", precision=5, scale=0)
	public Integer getAutoTrack() {
		return autoTrack;
	}


	public void setAutoTrack(Integer autoTrack) {
		this.autoTrack = autoTrack;
	}

	   @Column(name="EMPID", length=50)
	public String getEmpid() {
		return empid;
	}


	public void setEmpid(String empid) {
		this.empid = empid;
	}

	   @Column(name="EMPNO", length=50)
	public String getEmpno() {
		return empno;
	}


	public void setEmpno(String empno) {
		this.empno = empno;
	}
	   
	   /**
	    * This accessor pair sits among the employee columns but maps SIGN_OPT. Its position in the
	    * class has no effect on column order or mapping.
	    */
	   @Column(name="SIGN_OPT", length=50)
	public String getSignOpt() {
		return signOpt;
	}
	public void setSignOpt(String signOpt) {
		this.signOpt = signOpt;
	}
	   @Column(name="EMPNAME", length=50)
	public String getEmpname() {
		return empname;
	}


	public void setEmpname(String empname) {
		this.empname = empname;
	}

	   @Column(name="ORG_ID", length=50)
	public String getOrgId() {
		return orgId;
	}


	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	   @Column(name="ORG_NO", length=50)
	public String getOrgNo() {
		return orgNo;
	}


	public void setOrgNo(String orgNo) {
		this.orgNo = orgNo;
	}

	   @Column(name="ORG_NAME", length=100)
	public String getOrgName() {
		return orgName;
	}


	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	   @Column(name="BUSI_STATUS", length=50)
	public String getBusiStatus() {
		return busiStatus;
	}


	public void setBusiStatus(String busiStatus) {
		this.busiStatus = busiStatus;
	}

	   @Column(name="ACC_STATUS", length=50)
	public String getAccStatus() {
		return accStatus;
	}


	public void setAccStatus(String accStatus) {
		this.accStatus = accStatus;
	}

	   @Column(name="REMARK", length=200)
	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}

	   @Column(name="CREATE_OPT", length=50)
	public String getCreateOpt() {
		return createOpt;
	}


	public void setCreateOpt(String createOpt) {
		this.createOpt = createOpt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="CREATE_DATE", length=7)
	public Date getCreateDate() {
		return createDate;
	}


	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	   @Column(name="CLOSE_OPT", length=50)
	public String getCloseOpt() {
		return closeOpt;
	}


	public void setCloseOpt(String closeOpt) {
		this.closeOpt = closeOpt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="CLOSE_DATE", length=7)
	public Date getCloseDate() {
		return closeDate;
	}


	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}

	   @Column(name="VERIFY_OPT", length=50)
	public String getVerifyOpt() {
		return verifyOpt;
	}


	public void setVerifyOpt(String verifyOpt) {
		this.verifyOpt = verifyOpt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="VERIFY_DT", length=7)
	public Date getVerifyDt() {
		return verifyDt;
	}


	public void setVerifyDt(Date verifyDt) {
		this.verifyDt = verifyDt;
	}

	   @Column(name="ACC_OPT", length=50)
	public String getAccOpt() {
		return accOpt;
	}


	public void setAccOpt(String accOpt) {
		this.accOpt = accOpt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ACC_DT", length=7)
	public Date getAccDt() {
		return accDt;
	}


	public void setAccDt(Date accDt) {
		this.accDt = accDt;
	}

	   @Column(name="WRITEOFF_OPT", length=50)
	public String getWriteoffOpt() {
		return writeoffOpt;
	}


	public void setWriteoffOpt(String writeoffOpt) {
		this.writeoffOpt = writeoffOpt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="WRITEOFF_DT", length=7)
	public Date getWriteoffDt() {
		return writeoffDt;
	}


	public void setWriteoffDt(Date writeoffDt) {
		this.writeoffDt = writeoffDt;
	}

	   @Column(name="SYS_ACCOUNT", length=50)
	public String getSysAccount() {
		return sysAccount;
	}


	public void setSysAccount(String sysAccount) {
		this.sysAccount = sysAccount;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="UPDATETIME", length=7)
	public Date getUpdatetime() {
		return updatetime;
	}


	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	   /**
	    * precision=8, scale=0 makes this a whole-number column. The setter does not restrict it to
	    * particular values.
	    */
	   @Column(name="DISABLED", precision=8, scale=0)
	public Integer getDisabled() {
		return disabled;
	}


	public void setDisabled(Integer disabled) {
		this.disabled = disabled;
	}

	   @Column(name="VERSION", precision=8, scale=0)
	public Integer getVersion() {
		return version;
	}


	public void setVersion(Integer version) {
		this.version = version;
	}

	   @Column(name="INSURE", precision=1, scale=0)
	public Integer getInsure() {
		return insure;
	}


	public void setInsure(Integer insure) {
		this.insure = insure;
	}

	   @Column(name="HOUSE_AREA", precision=8)
	public Double getHouseArea() {
		return houseArea;
	}


	public void setHouseArea(Double houseArea) {
		this.houseArea = houseArea;
	}

	   @Column(name="PERSON_QTY", precision=8, scale=0)
	public Integer getPersonQty() {
		return personQty;
	}


	public void setPersonQty(Integer personQty) {
		this.personQty = personQty;
	}

	   @Column(name="ISCONTINU", precision=1, scale=0)
	public Integer getIscontinu() {
		return iscontinu;
	}


	public void setIscontinu(Integer iscontinu) {
		this.iscontinu = iscontinu;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="ACC_DATE", length=7)
	public Date getAccDate() {
		return accDate;
	}


	public void setAccDate(Date accDate) {
		this.accDate = accDate;
	}

	   @Column(name="REMARK1", length=200)
	public String getRemark1() {
		return remark1;
	}


	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	   @Column(name="CNT_SHEETNO", length=50)
	public String getCntSheetno() {
		return cntSheetno;
	}


	public void setCntSheetno(String cntSheetno) {
		this.cntSheetno = cntSheetno;
	}

	   @Column(name="PAYABLE", precision=8)
	public Double getPayable() {
		return payable;
	}


	public void setPayable(Double payable) {
		this.payable = payable;
	}

	   @Column(name="PAID", precision=8)
	public Double getPaid() {
		return paid;
	}


	public void setPaid(Double paid) {
		this.paid = paid;
	}

	   @Column(name="PAY_ARAP", precision=8)
	public Double getPayArap() {
		return payArap;
	}


	public void setPayArap(Double payArap) {
		this.payArap = payArap;
	}

	   @Column(name="ZHT_TOTAL", precision=8)
	public Double getZhtTotal() {
		return zhtTotal;
	}


	public void setZhtTotal(Double zhtTotal) {
		this.zhtTotal = zhtTotal;
	}

	   @Column(name="REFUND_TOTAL", precision=8)
	public Double getRefundTotal() {
		return refundTotal;
	}


	public void setRefundTotal(Double refundTotal) {
		this.refundTotal = refundTotal;
	}

	   @Column(name="PLEDGE_TOTAL", precision=8)
	public Double getPledgeTotal() {
		return pledgeTotal;
	}


	public void setPledgeTotal(Double pledgeTotal) {
		this.pledgeTotal = pledgeTotal;
	}

	   @Column(name="ZHT_CUST", precision=8)
	public Double getZhtCust() {
		return zhtCust;
	}


	public void setZhtCust(Double zhtCust) {
		this.zhtCust = zhtCust;
	}

	   @Column(name="ZHT_EMP", precision=8)
	public Double getZhtEmp() {
		return zhtEmp;
	}


	public void setZhtEmp(Double zhtEmp) {
		this.zhtEmp = zhtEmp;
	}

	   @Column(name="PLEDGE_CUST", precision=8)
	public Double getPledgeCust() {
		return pledgeCust;
	}


	public void setPledgeCust(Double pledgeCust) {
		this.pledgeCust = pledgeCust;
	}

	   @Column(name="PLEDGE_EMP", precision=8)
	public Double getPledgeEmp() {
		return pledgeEmp;
	}


	public void setPledgeEmp(Double pledgeEmp) {
		this.pledgeEmp = pledgeEmp;
	}

	   @Column(name="REFUND_CUST", precision=8)
	public Double getRefundCust() {
		return refundCust;
	}


	public void setRefundCust(Double refundCust) {
		this.refundCust = refundCust;
	}

	   @Column(name="REFUND_EMP", precision=8)
	public Double getRefundEmp() {
		return refundEmp;
	}


	public void setRefundEmp(Double refundEmp) {
		this.refundEmp = refundEmp;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="PLANSTDT", length=7)
	public Date getPlanstdt() {
		return planstdt;
	}


	public void setPlanstdt(Date planstdt) {
		this.planstdt = planstdt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="PAUSEDT", length=7)
	public Date getPausedt() {
		return pausedt;
	}


	public void setPausedt(Date pausedt) {
		this.pausedt = pausedt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="SIGNDT", length=7)
	public Date getSigndt() {
		return signdt;
	}


	public void setSigndt(Date signdt) {
		this.signdt = signdt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="PRODUCEDT", length=7)
	public Date getProducedt() {
		return producedt;
	}


	public void setProducedt(Date producedt) {
		this.producedt = producedt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="EXECUTDT", length=7)
	public Date getExecutdt() {
		return executdt;
	}


	public void setExecutdt(Date executdt) {
		this.executdt = executdt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="PREPRODUCEDT", length=7)
	public Date getPreproducedt() {
		return preproducedt;
	}


	public void setPreproducedt(Date preproducedt) {
		this.preproducedt = preproducedt;
	}

	   @Temporal(TemporalType.TIMESTAMP)
    @Column(name="REEXECUTDT", length=7)
	public Date getReexecutdt() {
		return reexecutdt;
	}


	public void setReexecutdt(Date reexecutdt) {
		this.reexecutdt = reexecutdt;
	}

	   /**
	    * A 10-character string column, separate from the Double houseArea. Nothing here converts
	    * between the two or keeps them in step.
	    */
	   @Column(name="HOUSE_AREA_APP", length=10)
	public String getHouseAreaApp() {
		return houseAreaApp;
	}


	public void setHouseAreaApp(String houseAreaApp) {
		this.houseAreaApp = houseAreaApp;
	}

	   @Column(name="DSP_ACCOUNT", length=50)
	public String getDspAccount() {
		return dspAccount;
	}


	public void setDspAccount(String dspAccount) {
		this.dspAccount = dspAccount;
	}

	   @Column(name="BELONG_COMMERCIAL_ID", length=50)
	public String getBelongCommercialId() {
		return belongCommercialId;
	}


	public void setBelongCommercialId(String belongCommercialId) {
		this.belongCommercialId = belongCommercialId;
	}

	   /**
	    * Under property access, the persistent property name comes from this getter, so it is
	    * belongCommercial_no, not belongCommercialNo. JPQL and criteria queries must use
	    * belongCommercial_no.
	    */
	   @Column(name="BELONG_COMMERCIAL_NO", length=50)
	public String getBelongCommercial_no() {
		return belongCommercialNo;
	}


	public void setBelongCommercial_no(String belongCommercial_no) {
		this.belongCommercialNo = belongCommercial_no;
	}

	   /**
	    * Likewise, this property is named belongCommercial_name in JPQL and criteria queries.
	    */
	   @Column(name="BELONG_COMMERCIAL_NAME", length=50)
	public String getBelongCommercial_name() {
		return belongCommercialName;
	}


	public void setBelongCommercial_name(String belongCommercial_name) {
		this.belongCommercialName = belongCommercial_name;
	}

	   @Column(name="CATEGORY_ID", length=50)
	public String getCategoryId() {
		return categoryId;
	}


	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	   @Column(name="CATEGORY_NO", length=50)
	public String getCategoryNo() {
		return categoryNo;
	}


	public void setCategoryNo(String categoryNo) {
		this.categoryNo = categoryNo;
	}

	   @Column(name="CATEGORY_NAME", length=50)
	public String getCategoryName() {
		return categoryName;
	}


	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	   /**
	    * A status stored as a free string up to 50 characters. No enum or value check limits what
	    * can be set.
	    */
	   @Column(name="ORD_STATUS", length=50)
	public String getOrdStatus() {
		return ordStatus;
	}


	public void setOrdStatus(String ordStatus) {
		this.ordStatus = ordStatus;
	}

	   @Column(name="DSP_STATUS", length=50)
	public String getDspStatus() {
		return dspStatus;
	}


	public void setDspStatus(String dspStatus) {
		this.dspStatus = dspStatus;
	}

	   /**
	    * One-digit column, like orderType. In a matching schema, values from 0 to 9 fit.
	    */
	   @Column(name="BIZ_PHASE", precision=1, scale=0)
	public Integer getBizPhase() {
		return bizPhase;
	}


	public void setBizPhase(Integer bizPhase) {
		this.bizPhase = bizPhase;
	}


	@Column(name="INPUT_SOURCE", length=50)
	public String getInputSource() {
		return inputSource;
	}


	public void setInputSource(String inputSource) {
		this.inputSource = inputSource;
	}
	
	
	@Column(name="MOBILEIMSI", length=50)
	public String getMobileimsi() {
		return mobileimsi;
	}


	public void setMobileimsi(String mobileimsi) {
		this.mobileimsi = mobileimsi;
	}

	@Column(name="APP_CUST_CLIENTID", length=50)
	public String getAppCustClientid() {
		return appCustClientid;
	}


	public void setAppCustClientid(String appCustClientid) {
		this.appCustClientid = appCustClientid;
	}
	
	@Column(name="APP_EMP_CLIENTID", length=50)
	public String getAppEmpClientid() {
		return appEmpClientid;
	}


	public void setAppEmpClientid(String appEmpClientid) {
		this.appEmpClientid = appEmpClientid;
	}

	@Column(name="EXTENT_FEE", precision=8)
	public Double getExtentFee() {
		return extentFee;
	}


	public void setExtentFee(Double extentFee) {
		this.extentFee = extentFee;
	}


	@Column(name="USE_TIME", precision=8)
	public Double getUseTime() {
		return useTime;
	}


	public void setUseTime(Double useTime) {
		this.useTime = useTime;
	}
	
	   /**
	    * Mapped like empNum, with precision 5 and scale 0. The setter does not compare it against
	    * contTimesFinish.
	    */
	   @Column(name="CONT_TIMES_TOTAL", precision=5, scale=0)
		public Integer getContTimesTotal() {
			return contTimesTotal;
		}
		public void setContTimesTotal(Integer contTimesTotal) {
			this.contTimesTotal = contTimesTotal;
		}
		  @Column(name="CONT_TIMES_FINISH", precision=5, scale=0)
		public Integer getContTimesFinish() {
			return contTimesFinish;
		}
		public void setContTimesFinish(Integer contTimesFinish) {
			this.contTimesFinish = contTimesFinish;
		}


		@Temporal(TemporalType.TIMESTAMP)
		@Column(name="GETSHEET_DT", length=7)
		public Date getGetsheetDt() {
			return getsheetDt;
		}


		public void setGetsheetDt(Date getsheetDt) {
			this.getsheetDt = getsheetDt;
		}

		@Column(name="GETSHEET_OPT", length=50)
		public String getGetsheetOpt() {
			return getsheetOpt;
		}


		public void setGetsheetOpt(String getsheetOpt) {
			this.getsheetOpt = getsheetOpt;
		}

		@Temporal(TemporalType.TIMESTAMP)
		@Column(name="BACK_DT", length=7)
		public Date getBackDt() {
			return backDt;
		}


		public void setBackDt(Date backDt) {
			this.backDt = backDt;
		}

		@Column(name="BACK_OPT", length=50)
		public String getBackOpt() {
			return backOpt;
		}


		public void setBackOpt(String backOpt) {
			this.backOpt = backOpt;
		}
		
		@Temporal(TemporalType.TIMESTAMP)
		@Column(name="UP_DT", length=7)
		public Date getUpDt() {
			return upDt;
		}


		public void setUpDt(Date upDt) {
			this.upDt = upDt;
		}

		@Column(name="UP_OPT", length=50)
		public String getUpOpt() {
			return upOpt;
		}


		public void setUpOpt(String upOpt) {
			this.upOpt = upOpt;
		}
		
		@Temporal(TemporalType.TIMESTAMP)
		@Column(name="DOWN_DT", length=7)
		public Date getDownDt() {
			return downDt;
		}


		public void setDownDt(Date downDt) {
			this.downDt = downDt;
		}

		@Column(name="DOWN_OPT", length=50)
		public String getDownOpt() {
			return downOpt;
		}
		public void setDownOpt(String downOpt) {
			this.downOpt = downOpt;
		}
		/**
		 * With no length or precision, the provider's defaults decide this column's type size when
		 * the schema is generated.
		 */
		@Column(name="IS_COMFIRM_TIME")
		public Integer getIsComfirmTime() {
			return isComfirmTime;
		}
		public void setIsComfirmTime(Integer isComfirmTime) {
			this.isComfirmTime = isComfirmTime;
		}
		@Column(name="EMP_CALC_MODE")
		public Integer getEmpCalcMode() {
			return empCalcMode;
		}
		public void setEmpCalcMode(Integer empCalcMode) {
			this.empCalcMode = empCalcMode;
		}
		/**
		 * A Double with no precision set. It is stored apart from srvPrice, and nothing here
		 * chooses between the two.
		 */
		@Column(name="FIX_PRICE")
		public Double getFixPrice() {
			return fixPrice;
		}
		public void setFixPrice(Double fixPrice) {
			this.fixPrice = fixPrice;
		}
		/**
		 * The last mapped column. Like the others, it is read and written only through this
		 * getter/setter pair, with no derived value computed here.
		 */
		@Column(name="OUTPUT_VALUE")
		public Double getOutputValue() {
			return outputValue;
		}
		public void setOutputValue(Double outputValue) {
			this.outputValue = outputValue;
		}
}

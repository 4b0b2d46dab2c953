/*
 * Maps one row of BAS_SRV_CATELOGUE to a JPA entity keyed by the string SRV_ID. The row is a
 * service catalogue entry with codes and names, long descriptive text, several price, fee and wage
 * figures, date-only columns, organisation references, and text and decimal scheduling values. The
 * private fields only hold state; JPA reaches them through the annotated getters. The length,
 * precision, scale, unique and nullable attributes describe columns for schema generation and are
 * not checked when a setter runs. The IEntity methods are marked @Transient so they stay out of
 * the mapping, and they expose no numeric id and no keys.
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
import javax.persistence.Transient;

/**
 * Only the serial warning is silenced; this has no effect on the mapping.
 */
@SuppressWarnings({"serial"})
@Entity
@Table(name = "BAS_SRV_CATELOGUE")
public class BasSrvCatelogueEntity implements IEntity {

    // Every mapping annotation sits on a getter, and the @Id on getSrvId makes JPA use property
    // access. A new column therefore needs an annotated getter and setter pair, not just a field
    // here.
    private String srvId;
    private String srvNo;
    private String srvName;
    private String pyName;
    private String srvDesc;
    private String srvParent;
    private String category;
    // Prices, fees and rates are Double wrappers, so a NULL column comes back as null rather than
    // 0.0, and unboxing one throws NullPointerException.
    private Double listPrice;
    private Double leaguerPrice;
    private Double discount;
    private String unit;
    // Flag and code columns use Integer, so a NULL column stays distinguishable from 0.
    private Integer intFlag;
    private Date intSetDate;
    private Double intScore;
    private Date intStartDate;
    private Date intCloseDate;
    private Double intDiscount;
    private String intNote;
    private String sysAccount;
    // VERSION is an ordinary column. Without @Version, JPA does no optimistic locking with it, so
    // any change to its value comes from callers.
    private Integer version;
    private Date updatetime;
    private Integer disabled;
    private String categoryNo;
    private String categoryId;
    private Double discountPrice;
    private Double promotionPrice;
    private Double custFee;
    private Double empFee;
    private Double arapagent;
    private String srvPrcDesc;
    private Integer empPayType;
    private String contractName;
    private String orgId;
    private String orgNo;
    private String orgName;
    private Integer isjstype;
    private Integer accDirection;
    private Integer divideModel;
    private String filename;
    private Integer issharewebsite;
    private String websitepath;
    private Double basSalary;
    private Double basWage;
    // Byte holds -128 to 127, which covers the two-digit PERMONTHWORKDAYS column, whose largest
    // value is 99.
    private Byte permonthworkdays;
    private String srvBelong;
    private Double basHourlyWage;
    private String ptId;
    private String unitNo;
    private String unitName;
    // These four booking and order values are kept as text, not Date, so any parsing, comparison
    // or ordering of them is left to callers.
    private String estBookDt;
    private String lstBookDt;
    private Double minUsedDuration;
    private Double maxUsedDuration;
    private String estOrdDt;
    private String lstOrdDt;
    private Double minOrdBookInterval;
    private Integer empMode;
    private Double empRate;


    // @Transient keeps JPA from treating this getter as a persistent id property. Under property
    // access every getter would otherwise be mapped.
    @Override
    @Transient
    public Long getId() {
        return null;
    }

    // Only the getter needs @Transient, because property access reads annotations from getters;
    // this setter stores nothing.
    @Override
    public void setId(Long aLong) {

    }

    // Returns a new zero-length array on each call, so callers find no sub-keys.
    @Override
    @Transient
    public String[] getSubKeys() {
        return new String[0];
    }

    // No main key name is reported; callers get null.
    @Override
    @Transient
    public String getMainKey() {
        return null;
    }


    // Constructors

    /**
     * default constructor
     */
    public BasSrvCatelogueEntity() {
    }

    // Property accessors
    @Id
    @Column(name = "SRV_ID", unique = true, nullable = false, length = 50)
    public String getSrvId() {
        // Primary key, declared unique, non-null and at most 50 characters in generated DDL. No
        // generator is declared, so it must be set before persisting.
        return srvId;
    }

    public void setSrvId(String srvId) {
        this.srvId = srvId;
    }

    @Column(name = "SRV_NO", length = 50)
    public String getSrvNo() {
        return srvNo;
    }

    public void setSrvNo(String srvNo) {
        this.srvNo = srvNo;
    }

    @Column(name = "SRV_NAME", length = 50)
    public String getSrvName() {
        return srvName;
    }

    public void setSrvName(String srvName) {
        this.srvName = srvName;
    }

    @Column(name = "PY_NAME", length = 50)
    public String getPyName() {
        return pyName;
    }

    public void setPyName(String pyName) {
        this.pyName = pyName;
    }

    // Length 2000 only sizes the generated column; a longer string is not rejected by this class
    // and fails, if at all, only when the database writes it.
    @Column(name = "SRV_DESC", length = 2000)
    public String getSrvDesc() {
        return srvDesc;
    }

    public void setSrvDesc(String srvDesc) {
        this.srvDesc = srvDesc;
    }

    @Column(name = "SRV_PARENT", length = 50)
    public String getSrvParent() {
        return srvParent;
    }

    public void setSrvParent(String srvParent) {
        this.srvParent = srvParent;
    }

    @Column(name = "CATEGORY", length = 50)
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    // These Double price columns give only a precision of 8 and no scale, which affects generated
    // DDL only. The setters accept any Double, null included.
    @Column(name = "LIST_PRICE", precision = 8)
    public Double getListPrice() {
        return listPrice;
    }

    public void setListPrice(Double listPrice) {
        this.listPrice = listPrice;
    }

    @Column(name = "LEAGUER_PRICE", precision = 8)
    public Double getLeaguerPrice() {
        return leaguerPrice;
    }

    public void setLeaguerPrice(Double leaguerPrice) {
        this.leaguerPrice = leaguerPrice;
    }

    @Column(name = "DISCOUNT", precision = 8)
    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    @Column(name = "UNIT", length = 50)
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    // Precision 5 with scale 0 allows whole numbers of up to five digits, so 99999 is the largest
    // value in a generated column.
    @Column(name = "INT_FLAG", precision = 5, scale = 0)
    public Integer getIntFlag() {
        return intFlag;
    }

    public void setIntFlag(Integer intFlag) {
        this.intFlag = intFlag;
    }

    // @Temporal(DATE) keeps only the calendar day. A value set at 14:30 reads back with the time
    // of day dropped, once it has been stored and reloaded.
    @Temporal(TemporalType.DATE)
    @Column(name = "INT_SET_DATE", length = 7)
    public Date getIntSetDate() {
        return intSetDate;
    }

    public void setIntSetDate(Date intSetDate) {
        this.intSetDate = intSetDate;
    }

    @Column(name = "INT_SCORE", precision = 12)
    public Double getIntScore() {
        return intScore;
    }

    public void setIntScore(Double intScore) {
        this.intScore = intScore;
    }

    // The start and close columns are also date-only, so comparing them with a full timestamp
    // compares against the start of each stored day.
    @Temporal(TemporalType.DATE)
    @Column(name = "INT_START_DATE", length = 7)
    public Date getIntStartDate() {
        return intStartDate;
    }

    public void setIntStartDate(Date intStartDate) {
        this.intStartDate = intStartDate;
    }

    @Temporal(TemporalType.DATE)
    @Column(name = "INT_CLOSE_DATE", length = 7)
    public Date getIntCloseDate() {
        return intCloseDate;
    }

    public void setIntCloseDate(Date intCloseDate) {
        this.intCloseDate = intCloseDate;
    }

    @Column(name = "INT_DISCOUNT", precision = 8)
    public Double getIntDiscount() {
        return intDiscount;
    }

    public void setIntDiscount(Double intDiscount) {
        this.intDiscount = intDiscount;
    }

    @Column(name = "INT_NOTE", length = 200)
    public String getIntNote() {
        return intNote;
    }

    public void setIntNote(String intNote) {
        this.intNote = intNote;
    }

    @Column(name = "SYS_ACCOUNT", length = 50)
    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    @Column(name = "VERSION", precision = 5, scale = 0)
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    // UPDATETIME is date-only too, so two updates on the same day store the same value. No code
    // here fills it in; callers set it.
    @Temporal(TemporalType.DATE)
    @Column(name = "UPDATETIME", length = 7)
    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    @Column(name = "DISABLED", precision = 5, scale = 0)
    public Integer getDisabled() {
        return disabled;
    }

    public void setDisabled(Integer disabled) {
        this.disabled = disabled;
    }

    @Column(name = "CATEGORY_NO", length = 50)
    public String getCategoryNo() {
        return categoryNo;
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    @Column(name = "CATEGORY_ID", length = 50)
    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    @Column(name = "DISCOUNT_PRICE", precision = 8)
    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    @Column(name = "PROMOTION_PRICE", precision = 8)
    public Double getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(Double promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    @Column(name = "CUST_FEE", precision = 8)
    public Double getCustFee() {
        return custFee;
    }

    public void setCustFee(Double custFee) {
        this.custFee = custFee;
    }

    @Column(name = "EMP_FEE", precision = 8)
    public Double getEmpFee() {
        return empFee;
    }

    public void setEmpFee(Double empFee) {
        this.empFee = empFee;
    }

    @Column(name = "ARAPAGENT", precision = 8)
    public Double getArapagent() {
        return arapagent;
    }

    public void setArapagent(Double arapagent) {
        this.arapagent = arapagent;
    }

    @Column(name = "SRV_PRC_DESC", length = 2000)
    public String getSrvPrcDesc() {
        return srvPrcDesc;
    }

    public void setSrvPrcDesc(String srvPrcDesc) {
        this.srvPrcDesc = srvPrcDesc;
    }

    // Precision 1 with scale 0 limits a generated column to a single digit. The same applies to
    // ISJSTYPE, ACC_DIRECTION, DIVIDE_MODEL, ISSHAREWEBSITE and EMP_MODE below.
    @Column(name = "EMP_PAY_TYPE", precision = 1, scale = 0)
    public Integer getEmpPayType() {
        return empPayType;
    }

    public void setEmpPayType(Integer empPayType) {
        this.empPayType = empPayType;
    }

    @Column(name = "CONTRACT_NAME", length = 50)
    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    @Column(name = "ORG_ID", length = 50)
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Column(name = "ORG_NO", length = 50)
    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    @Column(name = "ORG_NAME", length = 50)
    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Column(name = "ISJSTYPE", precision = 1, scale = 0)
    public Integer getIsjstype() {
        return isjstype;
    }

    public void setIsjstype(Integer isjstype) {
        this.isjstype = isjstype;
    }

    @Column(name = "ACC_DIRECTION", precision = 1, scale = 0)
    public Integer getAccDirection() {
        return accDirection;
    }

    public void setAccDirection(Integer accDirection) {
        this.accDirection = accDirection;
    }

    @Column(name = "DIVIDE_MODEL", precision = 1, scale = 0)
    public Integer getDivideModel() {
        return divideModel;
    }

    public void setDivideModel(Integer divideModel) {
        this.divideModel = divideModel;
    }

    @Column(name = "FILENAME", length = 200)
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Column(name = "ISSHAREWEBSITE", precision = 1, scale = 0)
    public Integer getIssharewebsite() {
        return issharewebsite;
    }

    public void setIssharewebsite(Integer issharewebsite) {
        this.issharewebsite = issharewebsite;
    }

    // WEBSITEPATH allows 1000 characters, the widest text column here after the two 2000-character
    // descriptions.
    @Column(name = "WEBSITEPATH", length = 1000)
    public String getWebsitepath() {
        return websitepath;
    }

    public void setWebsitepath(String websitepath) {
        this.websitepath = websitepath;
    }

    @Column(name = "BAS_SALARY", precision = 8)
    public Double getBasSalary() {
        return basSalary;
    }

    public void setBasSalary(Double basSalary) {
        this.basSalary = basSalary;
    }

    @Column(name = "BAS_WAGE", precision = 8)
    public Double getBasWage() {
        return basWage;
    }

    public void setBasWage(Double basWage) {
        this.basWage = basWage;
    }

    // Precision 2 with scale 0 allows 0 to 99, which fits inside the Byte range.
    @Column(name = "PERMONTHWORKDAYS", precision = 2, scale = 0)
    public Byte getPermonthworkdays() {
        return permonthworkdays;
    }

    public void setPermonthworkdays(Byte permonthworkdays) {
        this.permonthworkdays = permonthworkdays;
    }

    @Column(name = "SRV_BELONG", length = 50)
    public String getSrvBelong() {
        return srvBelong;
    }

    public void setSrvBelong(String srvBelong) {
        this.srvBelong = srvBelong;
    }

    @Column(name = "BAS_HOURLY_WAGE", precision = 8)
    public Double getBasHourlyWage() {
        return basHourlyWage;
    }

    public void setBasHourlyWage(Double basHourlyWage) {
        this.basHourlyWage = basHourlyWage;
    }

    @Column(name = "PT_ID", length = 50)
    public String getPtId() {
        return ptId;
    }

    public void setPtId(String ptId) {
        this.ptId = ptId;
    }

    @Column(name = "UNIT_NO", length = 50)
    public String getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    @Column(name = "UNIT_NAME", length = 50)
    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    // Text columns of 50 characters; the values are stored as given, with no date format enforced
    // here.
    @Column(name = "EST_BOOK_DT", length = 50)
    public String getEstBookDt() {
        return estBookDt;
    }

    public void setEstBookDt(String estBookDt) {
        this.estBookDt = estBookDt;
    }

    @Column(name = "LST_BOOK_DT", length = 50)
    public String getLstBookDt() {
        return lstBookDt;
    }

    public void setLstBookDt(String lstBookDt) {
        this.lstBookDt = lstBookDt;
    }

    // Precision 5 with scale 1 gives four digits before the point and one after, so 9999.9 is the
    // largest value a generated column holds.
    @Column(name = "MIN_USED_DURATION", precision = 5, scale = 1)
    public Double getMinUsedDuration() {
        return minUsedDuration;
    }

    public void setMinUsedDuration(Double minUsedDuration) {
        this.minUsedDuration = minUsedDuration;
    }

    @Column(name = "MAX_USED_DURATION", precision = 5, scale = 1)
    public Double getMaxUsedDuration() {
        return maxUsedDuration;
    }

    public void setMaxUsedDuration(Double maxUsedDuration) {
        this.maxUsedDuration = maxUsedDuration;
    }

    @Column(name = "EST_ORD_DT", length = 50)
    public String getEstOrdDt() {
        return estOrdDt;
    }

    public void setEstOrdDt(String estOrdDt) {
        this.estOrdDt = estOrdDt;
    }

    @Column(name = "LST_ORD_DT", length = 50)
    public String getLstOrdDt() {
        return lstOrdDt;
    }

    public void setLstOrdDt(String lstOrdDt) {
        this.lstOrdDt = lstOrdDt;
    }

    // Same 5,1 shape as the durations, so the largest value is also 9999.9.
    @Column(name = "MIN_ORD_BOOK_INTERVAL", precision = 5, scale = 1)
    public Double getMinOrdBookInterval() {
        return minOrdBookInterval;
    }

    public void setMinOrdBookInterval(Double minOrdBookInterval) {
        this.minOrdBookInterval = minOrdBookInterval;
    }

    @Column(name = "EMP_MODE", precision = 1, scale = 0)
    public Integer getEmpMode() {
        return empMode;
    }

    public void setEmpMode(Integer empMode) {
        this.empMode = empMode;
    }

    // EMP_RATE has precision 5 but no scale, unlike the 5,1 duration columns above.
    @Column(name = "EMP_RATE", precision = 5)
    public Double getEmpRate() {
        return empRate;
    }

    public void setEmpRate(Double empRate) {
        this.empRate = empRate;
    }

}

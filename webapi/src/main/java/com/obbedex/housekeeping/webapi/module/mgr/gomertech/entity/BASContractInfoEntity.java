/*
 * Maps one row of the CONT_DETAIL table to a JPA entity keyed by the string column SSID. The row
 * holds a contract line: the service it refers to, counts, prices and amounts, and service dates.
 * Because @Id sits on getSsId, JPA uses property access, so each annotated getter names a column
 * and its matching setter fills it. The IEntity methods at the end are tied to no column.
 */
package com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity;

import com.obbedex.mycommon.orm.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * No schema or catalog is given, so CONT_DETAIL is resolved in the connection's default schema.
 */
@Entity
@Table(name = "CONT_DETAIL")
public class BASContractInfoEntity implements IEntity {
    private String ssId;

    /**
     * No generator is declared for this key, so callers must assign SSID before persisting; it is
     * a String, separate from the Long returned by getId.
     */
    @Id
    @Column(name = "SSID")
    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }


    private String contNO;

    @Column(name = "CONT_NO")
    public String getContNO() {
        return contNO;
    }

    public void setContNO(String contNO) {
        this.contNO = contNO;
    }

    private String srvId;

    @Column(name = "SRV_ID")
    public String getSrvId() {
        return srvId;
    }

    public void setSrvId(String srvId) {
        this.srvId = srvId;
    }

    private String srvNo;

    @Column(name = "SRV_NO")
    public String getSrvNo() {
        return srvNo;
    }

    public void setSrvNo(String srvNo) {
        this.srvNo = srvNo;
    }

    private String srvName;

    @Column(name = "SRV_NAME")
    public String getSrvName() {
        return srvName;
    }

    public void setSrvName(String srvName) {
        this.srvName = srvName;
    }

    private String period;

    @Column(name = "PERIOD")
    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Counts use Integer and money-like values use Double wrappers, so a NULL column reads back as
     * null rather than 0.
     */
    private Integer contTimes;

    @Column(name = "CONT_TIMES")
    public Integer getContTimes() {
        return contTimes;
    }

    public void setContTimes(Integer contTimes) {
        this.contTimes = contTimes;
    }

    private Integer finishTIMES;

    @Column(name = "FINISH_TIMES")
    public Integer getFinishTIMES() {
        return finishTIMES;
    }

    public void setFinishTIMES(Integer finishTIMES) {
        this.finishTIMES = finishTIMES;
    }

    /**
     * The getter returns the stored Date instance itself, so changing the returned object also
     * changes this entity's value.
     */
    private Date nextSRVTIME;

    @Column(name = "NEXT_SRVTIME")
    public Date getNextSRVTIME() {
        return nextSRVTIME;
    }

    public void setNextSRVTIME(Date nextSRVTIME) {
        this.nextSRVTIME = nextSRVTIME;
    }

    private String unit;

    @Column(name = "UNIT")
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Unboxing any of these Double values throws NullPointerException when the column was NULL,
     * for example when multiplying unit price by house area.
     */
    private Double unitPRICE;

    @Column(name = "UNIT_PRICE")
    public Double getUnitPRICE() {
        return unitPRICE;
    }

    public void setUnitPRICE(Double unitPRICE) {
        this.unitPRICE = unitPRICE;
    }

    private Double houseArea;

    @Column(name = "HOUSE_AREA")
    public Double getHouseArea() {
        return houseArea;
    }

    public void setHouseArea(Double houseArea) {
        this.houseArea = houseArea;
    }

    private Double srvAMOUNT;

    @Column(name = "SRV_AMOUNT")
    public Double getSrvAMOUNT() {
        return srvAMOUNT;
    }

    public void setSrvAMOUNT(Double srvAMOUNT) {
        this.srvAMOUNT = srvAMOUNT;
    }

    private Double oneSUM;

    @Column(name = "ONE_SUM")
    public Double getOneSUM() {
        return oneSUM;
    }

    public void setOneSUM(Double oneSUM) {
        this.oneSUM = oneSUM;
    }

    private Double allSUM;

    @Column(name = "ALL_SUM")
    public Double getAllSUM() {
        return allSUM;
    }

    public void setAllSUM(Double allSUM) {
        this.allSUM = allSUM;
    }

    private Integer isfix;

    @Column(name = "ISFIX")
    public Integer getIsfix() {
        return isfix;
    }

    public void setIsfix(Integer isfix) {
        this.isfix = isfix;
    }

    private Integer isjstype;

    @Column(name = "ISJSTYPE")
    public Integer getIsjstype() {
        return isjstype;
    }

    public void setIsjstype(Integer isjstype) {
        this.isjstype = isjstype;
    }

    private Date lastSrvTime;

    @Column(name = "LAST_SRVTIME")
    public Date getLastSrvTime() {
        return lastSrvTime;
    }

    public void setLastSrvTime(Date lastSrvTime) {
        this.lastSrvTime = lastSrvTime;
    }

    private Double fixPrice;

    @Column(name = "FIX_PRICE")
    public Double getFixPrice() {
        return fixPrice;
    }

    public void setFixPrice(Double fixPrice) {
        this.fixPrice = fixPrice;
    }

    private Date createDate;

    @Column(name = "CREATE_DATE")
    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    private String sysAccount;

    @Column(name = "SYS_ACCOUNT")
    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    private Double empNUM;

    @Column(name = "EMP_NUM")
    public Double getEmpNUM() {
        return empNUM;
    }

    public void setEmpNUM(Double empNUM) {
        this.empNUM = empNUM;
    }

    private Double receivable;

    @Column(name = "RECEIVABLE")
    public Double getReceivable() {
        return receivable;
    }

    public void setReceivable(Double receivable) {
        this.receivable = receivable;
    }


    private Double memberPrice;

    @Column(name = "MEMBER_PRICE")
    public Double getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(Double memberPrice) {
        this.memberPrice = memberPrice;
    }

    private Double standerPrice;

    @Column(name = "STANDER_PRICE")
    public Double getStanderPrice() {
        return standerPrice;
    }

    public void setStanderPrice(Double standerPrice) {
        this.standerPrice = standerPrice;
    }

    private String sheetId; // named as its column: MyBatis (mapUnderscoreToCamelCase) fills it from SHEET_ID

    /**
     * JPA takes the property name from this getter, so JPQL and criteria queries must say sheedId,
     * while the field is sheetId and the column is SHEET_ID.
     */
    @Column(name = "SHEET_ID")
    public String getSheedId() {
        return sheetId;
    }

    public void setSheedId(String sheedId) {
        this.sheetId = sheedId;
    }

    /**
     * The IEntity numeric id has no backing field: it always returns null, and setId below
     * discards its argument.
     */
    @Override
    public Long getId() {
        return null;
    }

    @Override
    public void setId(Long aLong) {

    }

    /**
     * Returns a new zero-length array on each call, so a caller that loops over the sub-keys finds
     * none.
     */
    @Override
    public String[] getSubKeys() {
        return new String[0];
    }

    /**
     * No main key name is reported, so callers get null here.
     */
    @Override
    public String getMainKey() {
        return null;
    }
}

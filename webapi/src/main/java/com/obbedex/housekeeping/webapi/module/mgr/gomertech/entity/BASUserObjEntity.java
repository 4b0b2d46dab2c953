/*
 * Maps rows of the BAS_USER_OBJ table, keyed by the string OBJECT_ID, using JPA property access:
 * the @Id and @Column annotations sit on the getters, so the provider reads and writes each column
 * through a getter and setter pair rather than through the fields. The members required by IEntity
 * are marked @Transient and carry no data: getId and getMainKey return null, getSubKeys returns an
 * empty array and setId discards its argument.
 */
package com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity;

import com.obbedex.mycommon.orm.IEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * JPA entity over Gomertech's user objects (customers and employees), with the members GomertechLogicImpl uses.
 */
@Entity
@Table(name = "BAS_USER_OBJ")
public class BASUserObjEntity implements IEntity {
    private String objectId;
    private String sysAccount;
    private String objectType;
    private String objectName;
    private Integer objectStatus;
    private String objectDetialType;
    private String mobile;
    private String idCard;
    private String sex;
    private String district;
    private String address;
    private String regAddress;
    private String departmentNo;
    private String departmentName;
    private Date createDt;

    /**
     * The primary key is this String, not the Long of IEntity, so lookups by key must use the
     * object id text.
     */
    @Id
    @Column(name = "OBJECT_ID")
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Column(name = "SYS_ACCOUNT")
    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    @Column(name = "OBJECT_TYPE")
    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Column(name = "OBJECT_NAME")
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Status is held as a nullable Integer, so a row with no status value loads as null rather
     * than 0.
     */
    @Column(name = "OBJECT_STATUS")
    public Integer getObjectStatus() {
        return objectStatus;
    }

    public void setObjectStatus(Integer objectStatus) {
        this.objectStatus = objectStatus;
    }

    @Column(name = "OBJECT_DETIAL_TYPE")
    public String getObjectDetialType() {
        return objectDetialType;
    }

    public void setObjectDetialType(String objectDetialType) {
        this.objectDetialType = objectDetialType;
    }

    @Column(name = "MOBILE")
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Column(name = "ID_CARD")
    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    @Column(name = "SEX")
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Column(name = "DISTRICT")
    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Column(name = "ADDRESS")
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Column(name = "REG_ADDRESS")
    public String getRegAddress() {
        return regAddress;
    }

    public void setRegAddress(String regAddress) {
        this.regAddress = regAddress;
    }

    @Column(name = "DEPARTMENT_NO")
    public String getDepartmentNo() {
        return departmentNo;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    @Column(name = "DEPARTMENT_NAME")
    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Column(name = "CREATE_DT")
    public Date getCreateDt() {
        return createDt;
    }

    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    @Transient
    @Override
    public Long getId() {
        return null;
    }

    @Override
    public void setId(Long aLong) {
    }

    /**
     * Returns a new empty array rather than null, so callers can loop over the result without a
     * null check.
     */
    @Transient
    @Override
    public String[] getSubKeys() {
        return new String[0];
    }

    @Transient
    @Override
    public String getMainKey() {
        return null;
    }
}

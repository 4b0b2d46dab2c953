/*
 * Maps the SYS_DICT table to a JPA entity with four string columns, keyed by DICTID, through its
 * annotated getters; the IEntity methods expose no numeric id or keys.
 */
package com.obbedex.housekeeping.webapi.module.mgr.gomertech.entity;

import com.obbedex.mycommon.orm.IEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@SuppressWarnings({"serial"})
@Entity
@Table(name = "SYS_DICT")
public class BasSysDicEntity implements IEntity {
    private String dictId;
    private String sysAccount;
    private String captionChn;
    private String captionEng;

    /**
     * default constructor
     */
    public BasSysDicEntity() {
    }

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public void setId(Long aLong) {

    }

    @Override
    public String[] getSubKeys() {
        return new String[0];
    }

    @Override
    public String getMainKey() {
        return null;
    }

    // DICTID must be assigned before persisting, because no generator is declared.
    @Id
    @Column(name = "DICTID", unique = true, nullable = false, length = 50)
    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    // unique=true here and on both caption columns adds a separate single-column unique constraint
    // to generated DDL. No two rows may then share a SYS_ACCOUNT, a CAPTIONCHN or a CAPTIONENG
    // value.
    @Column(name = "SYS_ACCOUNT", unique = true, nullable = false, length = 50)
    public String getSysAccount() {
        return sysAccount;
    }

    public void setSysAccount(String sysAccount) {
        this.sysAccount = sysAccount;
    }

    @Column(name = "CAPTIONCHN", unique = true, nullable = false, length = 50)
    public String getCaptionChn() {
        return captionChn;
    }

    public void setCaptionChn(String captionChn) {
        this.captionChn = captionChn;
    }

    @Column(name = "CAPTIONENG", unique = true, nullable = false, length = 50)
    public String getCaptionEng() {
        return captionEng;
    }

    public void setCaptionEng(String captionEng) {
        this.captionEng = captionEng;
    }

}

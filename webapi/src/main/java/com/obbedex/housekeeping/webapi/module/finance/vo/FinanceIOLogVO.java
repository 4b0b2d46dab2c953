/*
 * Shapes one finance income/expense log entry for the web layer, turning stored cents into a
 * decimal amount and adding names and reference numbers from related records. The entity
 * constructor copies the log's own columns. The copy methods then fill the contract number, order
 * code, description and user names that the constructor leaves null. A null argument to any copy
 * method leaves the object unchanged. copyContactInfo and copyHouseOrder write the same three
 * fields, so the one called last decides contractNo, code and ioDesc.
 */
package com.obbedex.housekeeping.webapi.module.finance.vo;

import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceIOLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;

public class FinanceIOLogVO {
    private Long  id;
    private Long  orderId;
    private Integer orderType;
    private String  code;
    private String  contractNo;

    private Integer ioType;    //收支类型
    /**
     * Amount after dividing the stored integer value by 100, so it carries two decimal places
     * rather than the raw stored unit.
     */
    private Double money;   //金额
    private String ioStyle;    //收支类别

    private String auditReson;  //审核原因
    private Long   auditTime;   //审核时间
    private Long   auditUser;
    /**
     * Only set through copyAuditUser or the setter; the entity constructor never fills it.
     */
    private String auditUserName;
    private Integer auditState;
    //线下操作
    private Long   doUserId;
    /**
     * Only set through copyDoUser or the setter, paired with the id that call writes.
     */
    private String doUserName;
    private Long   doTime;       //操作时间
    private Integer doResult;   //操作结果
    /**
     * Filled by copyContactInfo from the contract's audit reason or by copyHouseOrder from the
     * order's financial audit reason.
     */
    private String ioDesc;

    public FinanceIOLogVO(){}
    public FinanceIOLogVO(FinanceIOLogEntity info){
        this.id = info.getId();
        this.orderId = info.getOrderId();
        this.orderType = info.getOrderType();

        this.ioType = info.getIoType();
        // The stored amount is cut to a whole number with longValue, then divided by 100 as a
        // double: 12345 becomes 123.45. A null amount becomes 0.0 rather than null, so clients
        // always get a number.
        this.money = info.getMoney()==null?0: info.getMoney().longValue()*1.0/100;
        this.ioStyle = info.getIoStyle();

        this.auditReson = info.getAuditReson();
        this.auditTime = info.getAuditTime();
        this.auditUser = info.getAuditUser();
        this.auditState = info.getAuditState();

        this.doUserId = info.getDoUserId();
        this.doTime = info.getDoTime();
        this.doResult = info.getDoResult();
    }

    /**
     * Used when the log belongs to a contract: the contract's own code becomes contractNo.
     */
    public void copyContactInfo(ContractInfoEntity info){
        if(info == null)
            return ;
        this.contractNo = info.getCode();
        // A contract has no separate order code, so code is explicitly cleared here even if
        // copyHouseOrder set it earlier.
        this.code = null;

        this.ioDesc = info.getAuditReson();
    }
    /**
     * Used when the log belongs to a house service order: both the order's contract number and its
     * own code are kept.
     */
    public void copyHouseOrder(HouseServiceOrderEntity orderInfo){
        if(orderInfo == null){
            return ;
        }
        this.contractNo = orderInfo.getContractNo();
        this.code = orderInfo.getCode();

        this.ioDesc = orderInfo.getFinancialAuditReson();
    }
    /**
     * Overwrites doUserId from the constructor with the looked-up user's id and adds the display
     * name.
     */
    public void copyDoUser(OrgUserEntity orgUser){
        if(orgUser == null){
            return ;
        }
        this.doUserId = orgUser.getId();
        this.doUserName = orgUser.getUserName();
    }
    /**
     * Replaces the audit user id with the given user's id and adds the name the entity constructor
     * cannot provide.
     */
    public void copyAuditUser(OrgUserEntity auditUser){
        if(auditUser == null){
            return ;
        }
        this.auditUser = auditUser.getId();
        this.auditUserName = auditUser.getUserName();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getIoType() {
        return ioType;
    }

    public void setIoType(Integer ioType) {
        this.ioType = ioType;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getIoStyle() {
        return ioStyle;
    }

    public void setIoStyle(String ioStyle) {
        this.ioStyle = ioStyle;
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

    public Long getDoUserId() {
        return doUserId;
    }

    public void setDoUserId(Long doUserId) {
        this.doUserId = doUserId;
    }

    public Long getDoTime() {
        return doTime;
    }

    public void setDoTime(Long doTime) {
        this.doTime = doTime;
    }

    public Integer getDoResult() {
        return doResult;
    }

    public void setDoResult(Integer doResult) {
        this.doResult = doResult;
    }

    public String getAuditUserName() {
        return auditUserName;
    }

    public void setAuditUserName(String auditUserName) {
        this.auditUserName = auditUserName;
    }

    public String getDoUserName() {
        return doUserName;
    }

    public void setDoUserName(String doUserName) {
        this.doUserName = doUserName;
    }

    public String getIoDesc() {
        return ioDesc;
    }

    public void setIoDesc(String ioDesc) {
        this.ioDesc = ioDesc;
    }
}

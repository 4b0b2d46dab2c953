/*
 * Builds a view of one worker's assignment on a service order from a HouseWorkerOrderLinkEntity,
 * turning its stored integers into display values as it copies them. The constructor divides
 * coordinates by GeoUtils.SCALE and divides money amounts and the ratio by 100. It also maps
 * missing or non-positive start and complete times to null. The copy methods and
 * setHouseWorkerMoney then fill the goods, pay, attendance and product fields from other entities.
 * Each of those methods returns at once on null input and leaves its fields as they were.
 * copyServiceOrderInfo overwrites the orderId and orderCode set by the constructor, so whichever
 * runs last decides them.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.OrgPdServiceEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.webapi.module.product.view.OrgPdServiceVO;
import com.obbedex.housekeeping.webapi.module.user.times.vo.UserAttendanceInfoVO;
import com.obbedex.housekeeping.webbase.common.utils.WebBaseUtiles;

public class OrderHouseWorkerLinkVO extends BaseVO {

    private Long id ; //安排账单工人主键Id

    /**
     * Copied from the link entity as stored; no value range is checked here.
     */
    private Integer chief ;

    private Long orderId ; //订单表主键Id

    private String orderCode ; //订单编码

    private Long houseWorkerId ; //家政工人表主键Id

    private String houseWorkerName ;

    private String houseWorkerMobile ;

    private Long goodsId ; //商品Id

    private Integer goodsType; //商品类型

    private String goodsName; //商品名称

    private String perunit ; //单位

    /**
     * Filled only by copyServiceOrderInfo, as the stored value divided by 100, or 0.0 when the
     * order has none.
     */
    private Double goodsValue;

    private Integer workState ; //任务工状态 0=待接受 1=拒绝接受 2=已接受接受 3=已开始工作 4=已经服务完成

    /**
     * Filled only by setHouseWorkerMoney; it stays null when that method is never called or gets a
     * null argument.
     */
    private Double money; //服务工种工资

    private Double serviceOutputMoney; //服务产值

    /**
     * The constructor fills it from an integer percentage: stored 5 becomes 0.05, and a missing
     * value becomes 0.0.
     */
    private Double dividedRatio; //服务费占比 如：0.05 表示 5%

    private Long bookTime ;//预约时间

    private Long acceptTime ; //商家接受时间

    /**
     * Decimal coordinate from dividing the stored integer by GeoUtils.SCALE; null when the entity
     * has none, as with the start and complete coordinates.
     */
    private Double acceptLat;

    private Double acceptLng;

    private String acceptAddress;

    private Long startWorkTime ; //上门时间

    private Double startWorkLat;

    private Double startWorkLng;

    private String startWorkAddress;

    private Long completeWorkTime ; //完成时间

    private Double completeWorkLat;

    private Double completeWorkLng;

    private String completeWorkAddress;

    private Long refusedTime ; //拒绝、接受时间

    private Long createTime; //订单安排时间

    private Long auditTime; //订单确认时间

    private Long auditUser ; //订单确认人Id

    /**
     * No method here fills it, so it is only set through its setter.
     */
    private String auditUserName;

    private Integer auditState; //审核状态，0=不通过，1=通过，2=未审核

    private Integer financialAuditState; //审核状态，0=未审核, 1=已审核

    private Long financialAuditTime; //审核时间

    private Long financialAuditUser; //审核人

    private Integer orderProgress; //订单进度

    private Integer dataFromType; //0:app, 1:pc

    private String desc1 ; //无效订单原因

    private Long count; //编号

    private String comment;

    private Integer commentScore;

    private Long commentTime;

    /**
     * Copied as stored, without the scaling used for coordinates or money.
     */
    private Long serviceCustomerDistance;

    /**
     * Like distanceMoney and skillsMoney, the stored integer divided by 100, never null after
     * construction: stored 1250 gives 12.5.
     */
    private Double commentMoney;

    private Double distanceMoney;

    private Double skillsMoney;

    /**
     * Nested views stay null until copyAttendanceInfo, copyServiceOrderInfo or copyPdService gives
     * them a non-null entity.
     */
    private UserAttendanceInfoVO attendanceInfo;

    private HouseServiceOrderBaseVO serviceOrderVO;

    private OrgPdServiceVO pdServiceVO;



    public OrderHouseWorkerLinkVO(){}

    public OrderHouseWorkerLinkVO(HouseWorkerOrderLinkEntity instance){
        id = instance.getId();
        // orgId and orgType are fields inherited from BaseVO, filled here along with this class's
        // own fields.
        orgId = instance.getOrgId();
        orgType = instance.getOrgType();
        chief = instance.getChief();
        orderId = instance.getOrderId();
        orderCode = instance.getOrderCode();
        houseWorkerId = instance.getHouseWorkerId();
        houseWorkerName = instance.getHouseWorkerName();
        houseWorkerMobile = instance.getHouseWorkerMobile();
        // A missing ratio becomes 0.0 rather than null, so readers of dividedRatio need no null
        // check after construction.
        if(instance.getDividedRatio() == null){
            dividedRatio = 0d;
        }else{
            // intValue drops any fraction of the stored ratio before the division, and the 1.0
            // factor forces floating-point division: 5 gives 0.05, not integer 0.
            dividedRatio = instance.getDividedRatio().intValue() * 1.0 / 100;
        }
        refusedTime = instance.getRefusedTime();
        createTime = instance.getCreateTime();
        auditTime = instance.getAuditTime();
        auditUser = instance.getAuditUser();
        financialAuditState = instance.getFinancialAuditState();
        financialAuditTime = instance.getFinancialAuditTime();
        financialAuditUser = instance.getFinancialAuditUser();
        auditState = instance.getAuditState();
        count = instance.getCount();
        orderProgress = instance.getOrderProgress();
        desc1 = instance.getDesc1();
        workState = instance.getWorkState();

        // Copied as stored; unlike start and complete times below, a value of 0 is kept here and
        // not turned into null.
        acceptTime = instance.getAcceptTime();
        // Dividing by SCALE maps a stored integer to its decimal coordinate: a stored value of
        // three times SCALE gives 3.0. A null stays null instead of becoming 0, which would be a
        // real position.
        acceptLat = instance.getAcceptLat() == null ? null : instance.getAcceptLat() * 1.0 / (1.0F * GeoUtils.SCALE);
        acceptLng = instance.getAcceptLng() == null ? null : instance.getAcceptLng() * 1.0 / (1.0F * GeoUtils.SCALE);
        acceptAddress = instance.getAcceptAddress();
        // A start time that is null, zero or negative is reported as null, so a stored 0 shows as
        // not started rather than as time 0.
        startWorkTime = instance.getStartWorkTime() == null || instance.getStartWorkTime() < 1 ? null : instance.getStartWorkTime();
        startWorkAddress = instance.getStartWorkAddress();
        startWorkLat = instance.getStartWorkLat() == null ? null : instance.getStartWorkLat() * 1.0 / (1.0F * GeoUtils.SCALE);
        startWorkLng = instance.getStartWorkLng() == null ? null : instance.getStartWorkLng() * 1.0 / (1.0F * GeoUtils.SCALE);

        // Same rule as startWorkTime: values below 1 become null.
        completeWorkTime = instance.getCompleteWorkTime() == null || instance.getCompleteWorkTime() < 1 ? null : instance.getCompleteWorkTime();
        completeWorkAddress = instance.getCompleteWorkAddress();
        completeWorkLat = instance.getCompleteWorkLat() == null ? null : instance.getCompleteWorkLat() * 1.0 / (1.0F * GeoUtils.SCALE);
        completeWorkLng = instance.getCompleteWorkLng() == null ? null : instance.getCompleteWorkLng() * 1.0 / (1.0F * GeoUtils.SCALE);

        dataFromType = instance.getDataFromType();

        comment = instance.getComment();
        commentScore = instance.getCommentScore();
        commentTime = instance.getCommentTime();

        serviceCustomerDistance = instance.getServiceCustomerDistance();

        // Unlike the coordinates, a null amount here becomes 0.0, so these three fields are never
        // null after construction.
        commentMoney = instance.getCommentMoney() == null ? 0d : instance.getCommentMoney() * 1.0 / 100;
        distanceMoney = instance.getDistanceMoney() == null ? 0d : instance.getDistanceMoney() * 1.0 / 100;
        skillsMoney = instance.getSkillsMoney() == null ? 0d : instance.getSkillsMoney() * 1.0 / 100;
    }

    /**
     * Fills goods and booking details from the service order and wraps the whole order in a
     * HouseServiceOrderBaseVO. A null order changes nothing.
     */
    public void copyServiceOrderInfo(HouseServiceOrderEntity instance){
        if(instance == null) return;

        // Replaces the orderId and orderCode the constructor took from the link entity with the
        // order's own id and code.
        orderId = instance.getId();
        orderCode = instance.getCode();
        goodsId = instance.getGoodsId();
        goodsName = instance.getGoodsName();
        goodsType = instance.getGoodsType();
        // Divided by 100 as in the constructor: stored 9900 gives 99.0, and a missing value gives
        // 0.0.
        goodsValue = instance.getGoodsValue() == null ? 0d : instance.getGoodsValue() * 1.0 / 100;
        perunit = instance.getPerunit();
        bookTime = instance.getBookTime();

        serviceOrderVO = new HouseServiceOrderBaseVO(instance);

    }

    /**
     * Computes the worker's pay and the service output value from the two entities passed in, not
     * from fields of this object. The workerCategory argument is passed on unchanged to
     * WebBaseUtiles.computeOrderMoney. If either entity is null, both fields keep their earlier
     * values.
     */
    public void setHouseWorkerMoney(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity linkWorker, String workerCategory) {
        if(serviceOrder == null || linkWorker == null) return;

        // The helper returns a whole-number amount that is divided by 100 here: 15000 gives 150.0.
        long Money = WebBaseUtiles.computeOrderMoney(serviceOrder, linkWorker, workerCategory);
        money = Money * 1.0 / 100;

        // This local variable has the same name as the field, so the next line needs this. to
        // write the field instead of the local.
        long serviceOutputMoney = HomeKeepingUtils.computeOrderServiceOutputMoney(serviceOrder, linkWorker);
        this.serviceOutputMoney = serviceOutputMoney * 1.0 / 100;
    }

    /**
     * Wraps the attendance entity in its own view; a null entity leaves any earlier attendanceInfo
     * in place.
     */
    public void copyAttendanceInfo(UserAttendanceInfoEntity attendance){
        if(attendance == null) return;
        this.attendanceInfo = new UserAttendanceInfoVO(attendance);
    }

    /**
     * Wraps the product service entity; a null entity leaves any earlier pdServiceVO in place.
     */
    public void copyPdService(OrgPdServiceEntity pdService){
        if(pdService == null) return;
        this.pdServiceVO = new OrgPdServiceVO(pdService);
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getChief() {
        return chief;
    }

    public void setChief(Integer chief) {
        this.chief = chief;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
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

    public Double getDividedRatio() {
        return dividedRatio;
    }

    /**
     * Takes the fraction form the constructor produces, such as 0.05 for 5%, not the stored whole
     * percentage.
     */
    public void setDividedRatio(Double dividedRatio) {
        this.dividedRatio = dividedRatio;
    }

    public Long getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(Long acceptTime) {
        this.acceptTime = acceptTime;
    }

    /**
     * Returns null when the stored start time was missing or below 1.
     */
    public Long getStartWorkTime() {
        return startWorkTime;
    }

    public void setStartWorkTime(Long startWorkTime) {
        this.startWorkTime = startWorkTime;
    }

    /**
     * Returns null under the same rule as the start time.
     */
    public Long getCompleteWorkTime() {
        return completeWorkTime;
    }

    public void setCompleteWorkTime(Long completeWorkTime) {
        this.completeWorkTime = completeWorkTime;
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

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * Null until copyServiceOrderInfo runs with a non-null order.
     */
    public Long getBookTime() {
        return bookTime;
    }

    public void setBookTime(Long bookTime) {
        this.bookTime = bookTime;
    }

    public Integer getOrderProgress() {
        return orderProgress;
    }

    public void setOrderProgress(Integer orderProgress) {
        this.orderProgress = orderProgress;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    /**
     * Returns the scaled decimal value, not the stored integer.
     */
    public Double getStartWorkLat() {
        return startWorkLat;
    }

    public void setStartWorkLat(Double startWorkLat) {
        this.startWorkLat = startWorkLat;
    }

    public Double getStartWorkLng() {
        return startWorkLng;
    }

    public void setStartWorkLng(Double startWorkLng) {
        this.startWorkLng = startWorkLng;
    }

    public String getStartWorkAddress() {
        return startWorkAddress;
    }

    public void setStartWorkAddress(String startWorkAddress) {
        this.startWorkAddress = startWorkAddress;
    }

    public Double getCompleteWorkLat() {
        return completeWorkLat;
    }

    public void setCompleteWorkLat(Double completeWorkLat) {
        this.completeWorkLat = completeWorkLat;
    }

    public Double getCompleteWorkLng() {
        return completeWorkLng;
    }

    public void setCompleteWorkLng(Double completeWorkLng) {
        this.completeWorkLng = completeWorkLng;
    }

    public String getCompleteWorkAddress() {
        return completeWorkAddress;
    }

    public void setCompleteWorkAddress(String completeWorkAddress) {
        this.completeWorkAddress = completeWorkAddress;
    }

    /**
     * Returns null unless a caller has set it, since neither the constructor nor any copy method
     * fills it.
     */
    public String getAuditUserName() {
        return auditUserName;
    }

    public void setAuditUserName(String auditUserName) {
        this.auditUserName = auditUserName;
    }

    public Integer getDataFromType() {
        return dataFromType;
    }

    public void setDataFromType(Integer dataFromType) {
        this.dataFromType = dataFromType;
    }

    /**
     * Already divided by GeoUtils.SCALE; callers must not scale it again.
     */
    public Double getAcceptLat() {
        return acceptLat;
    }

    public void setAcceptLat(Double acceptLat) {
        this.acceptLat = acceptLat;
    }

    public Double getAcceptLng() {
        return acceptLng;
    }

    public void setAcceptLng(Double acceptLng) {
        this.acceptLng = acceptLng;
    }

    public String getAcceptAddress() {
        return acceptAddress;
    }

    public void setAcceptAddress(String acceptAddress) {
        this.acceptAddress = acceptAddress;
    }

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public Integer getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(Integer goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getPerunit() {
        return perunit;
    }

    public void setPerunit(String perunit) {
        this.perunit = perunit;
    }

    /**
     * Unlike the money fields filled by the constructor, this is null, not 0.0, until
     * copyServiceOrderInfo runs.
     */
    public Double getGoodsValue() {
        return goodsValue;
    }

    public void setGoodsValue(Double goodsValue) {
        this.goodsValue = goodsValue;
    }

    /**
     * Null until setHouseWorkerMoney runs with both entities present; after that, already divided
     * by 100.
     */
    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Integer getWorkState() {
        return workState;
    }

    public void setWorkState(Integer workState) {
        this.workState = workState;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(Integer commentScore) {
        this.commentScore = commentScore;
    }

    public Long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(Long commentTime) {
        this.commentTime = commentTime;
    }

    public UserAttendanceInfoVO getAttendanceInfo() {
        return attendanceInfo;
    }

    public void setAttendanceInfo(UserAttendanceInfoVO attendanceInfo) {
        this.attendanceInfo = attendanceInfo;
    }

    /**
     * Built from the same entity as goodsId and bookTime, so it is null exactly when
     * copyServiceOrderInfo has not run with a non-null order.
     */
    public HouseServiceOrderBaseVO getServiceOrderVO() {
        return serviceOrderVO;
    }

    public void setServiceOrderVO(HouseServiceOrderBaseVO serviceOrderVO) {
        this.serviceOrderVO = serviceOrderVO;
    }

    public Long getServiceCustomerDistance() {
        return serviceCustomerDistance;
    }

    public void setServiceCustomerDistance(Long serviceCustomerDistance) {
        this.serviceCustomerDistance = serviceCustomerDistance;
    }

    public Integer getFinancialAuditState() {
        return financialAuditState;
    }

    public void setFinancialAuditState(Integer financialAuditState) {
        this.financialAuditState = financialAuditState;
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

    /**
     * 0.0 rather than null when the entity had no amount, unless a caller later sets null.
     */
    public Double getCommentMoney() {
        return commentMoney;
    }

    public void setCommentMoney(Double commentMoney) {
        this.commentMoney = commentMoney;
    }

    /**
     * Already divided by 100 in the constructor.
     */
    public Double getDistanceMoney() {
        return distanceMoney;
    }

    public void setDistanceMoney(Double distanceMoney) {
        this.distanceMoney = distanceMoney;
    }

    public Double getSkillsMoney() {
        return skillsMoney;
    }

    public void setSkillsMoney(Double skillsMoney) {
        this.skillsMoney = skillsMoney;
    }

    /**
     * Null until copyPdService gets a non-null entity.
     */
    public OrgPdServiceVO getPdServiceVO() {
        return pdServiceVO;
    }

    public void setPdServiceVO(OrgPdServiceVO pdServiceVO) {
        this.pdServiceVO = pdServiceVO;
    }

    /**
     * Filled by setHouseWorkerMoney together with money, from the whole-number amount divided by
     * 100.
     */
    public Double getServiceOutputMoney() {
        return serviceOutputMoney;
    }

    public void setServiceOutputMoney(Double serviceOutputMoney) {
        this.serviceOutputMoney = serviceOutputMoney;
    }
}

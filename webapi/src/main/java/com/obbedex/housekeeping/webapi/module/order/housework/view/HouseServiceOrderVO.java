/*
 * Builds the detail view of a house-service order and turns edits back into
 * HouseServiceOrderEntity. The constructor takes the base fields through the superclass, adds
 * specs and bookSureTime and derives isBookSure; callers then attach linked records through the
 * copy methods and setters, each filling only its own field, so they can run in any order.
 * toEntity builds a new entity with unit conversions, while update changes only bookTime and desc1
 * on an existing order.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.view;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.utils.GeoUtils;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.finance.entity.OrderFinanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.module.order.comment.vo.OrderCommentLogVO;
import com.obbedex.housekeeping.webapi.module.product.view.OrgPdServiceVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webapi.module.user.logic.UserUtils;

import java.util.List;

/**
 * 居家服务订单接口返回对象（详情）: the list view plus the linked workers, finance, comment, users,
 * contract, product and address.
 */
public class HouseServiceOrderVO extends HouseServiceOrderBaseVO {
	private String specs;
	/**
	 * Derived in the constructor and never written back by toEntity; setIsBookSure can make it
	 * disagree with bookSureTime.
	 */
	private Integer isBookSure;
	private Long bookSureTime;
	private Integer orderCount;
	private List<OrderHouseWorkerLinkVO> workerOrderList;
	/**
	 * Kept as the entity object itself, unlike the other linked records, which are wrapped in view
	 * objects.
	 */
	private OrderFinanceInfoEntity financeInfo;
	private OrderCommentLogVO commentLog;
	private OrgUserVO createUserView;
	private OrgUserVO dispatchUserView;
	private OrgUserVO salaceUserView;
	private OrgUserVO orgUserVO;
	private ContractInfoVO contractInfoVO;
	private OrgPdServiceVO orgPdServiceVO;
	private OrgUser4TelVO orgUser4TelVO;
	private UserAddressVO userAddressVO;

	public HouseServiceOrderVO() {
	}

	public HouseServiceOrderVO(HouseServiceOrderEntity entity) {
		super(entity);
		this.specs = entity.getSpecs();
		this.bookSureTime = entity.getBookSureTime();
		// isBookSure is 1 only when bookSureTime is present and above 1: null, 0 or 1 give 0,
		// while 5000 gives 1.
		this.isBookSure = entity.getBookSureTime() != null && entity.getBookSureTime() > 1 ? 1 : 0;
	}

	/** Money is sent in yuan and stored in fen, coordinates in degrees and stored scaled. */
	public HouseServiceOrderEntity toEntity() {
		// A new entity on each call; isBookSure, orderCount and the attached linked views are not
		// carried over.
		HouseServiceOrderEntity en = new HouseServiceOrderEntity();
		en.setId(getId());
		en.setOrgId(getOrgId());
		en.setOrgType(getOrgType());
		en.setCode(getCode());
		// Several names differ between the two sides: getOrderCode feeds setEorderCode,
		// getBusinessPartnersId feeds setBpId and getExpirationTime feeds setGoodsExpirationTime.
		en.setEorderCode(getOrderCode());
		en.setContractNo(getContractNo());
		en.setSalesmanUserId(getSalesmanUserId());
		en.setSalesmanUserType(getSalesmanUserType());
		en.setSalesmanUserName(getSalesmanUserName());
		en.setBpId(getBusinessPartnersId());
		en.setGoodsId(getGoodsId());
		en.setGoodsType(getGoodsType());
		en.setGoodsName(getGoodsName());
		en.setPerunit(getPerunit());
		en.setSpecs(specs);
		// A missing goodsValue becomes 0, while a missing actualPrice or payment stays null.
		// Rounding rather than truncating matters: 19.99 times 100 comes out in floating point as
		// 1998.99…, which rounds to 1999 fen instead of dropping to 1998.
		en.setGoodsValue(getGoodsValue() == null ? 0 : Math.round(getGoodsValue() * 100));
		// The rounded amount is narrowed to int for this setter, unlike goodsValue and payment.
		en.setActualPrice(getActualPrice() == null ? null : (int) Math.round(getActualPrice() * 100));
		en.setCanModifyGoodsValue(getCanModifyGoodsValue());
		en.setPricePolicy(getPricePolicy());
		en.setCommissionRatio(getCommissionRatio());
		// desc1 goes through HomeKeepingUtils.trimString with limit 250, the same limit update
		// uses, so both paths store the description under the same bound.
		en.setDesc1(HomeKeepingUtils.trimString(getDesc1(), 250));
		en.setBookTime(getBookTime());
		en.setBookSureTime(bookSureTime);
		en.setIntentionTime(getIntentionTime());
		en.setGoodsExpirationTime(getExpirationTime());
		en.setServiceTime(getServiceTime());
		en.setCustomerUserId(getCustomerUserId());
		en.setCustomerUserType(getCustomerUserType());
		en.setCustomerProvince(getCustomerProvince());
		en.setCustomerCity(getCustomerCity());
		en.setCustomerDistrict(getCustomerDistrict());
		en.setCustomerAddress(getCustomerAddress());
		// Each coordinate is multiplied by GeoUtils.SCALE and rounded to a whole number; a missing
		// coordinate is stored as 0, which cannot be told apart from a real 0 degrees.
		en.setCustomerLat(getCustomerLat() == null ? 0 : Math.round(getCustomerLat() * GeoUtils.SCALE));
		en.setCustomerLng(getCustomerLng() == null ? 0 : Math.round(getCustomerLng() * GeoUtils.SCALE));
		en.setCustomerCommunity(getCustomerCommunity());
		en.setCustomerAddressid(getCustomerAddressid());
		en.setCustomerName(getCustomerName());
		en.setCustomerCode(getCustomerCode());
		en.setCustomerTelephone(getCustomerTelephone());
		en.setCustomerSurame(getCustomerSurame());
		en.setCustomerFormatAddress(getCustomerFormatAddress());
		en.setPayStatus(getPayStatus());
		en.setPayType(getPayType());
		en.setPayment(getPayment() == null ? null : Math.round(getPayment() * 100));
		en.setSettlementMethod(getSettlementMethod());
		return en;
	}

	/** Writes the editable fields sent with an edit onto the order. */
	public void update(HouseServiceOrderEntity en) {
		// A null order makes the call a no-op.
		if (en == null) {
			return;
		}
		// Only bookTime and desc1 are applied, each only when sent; every other field in this
		// object is ignored here.
		if (getBookTime() != null) {
			en.setBookTime(getBookTime());
		}
		if (getDesc1() != null) {
			en.setDesc1(HomeKeepingUtils.trimString(getDesc1(), 250));
		}
	}

	public void copyOrgInfo(OrgInfoEntity orgInfo) {
		// Only the organization name is taken; a null orgInfo leaves orgName unchanged.
		if (orgInfo == null) return;
		setOrgName(orgInfo.getName());
	}

	public void copyWorkerOrderList(List<HouseWorkerOrderLinkEntity> list) {
		// A null list keeps the current workerOrderList; otherwise each call replaces it with a
		// new list in the input's order, and an empty input gives an empty list.
		if (list == null) return;
		this.workerOrderList = Lists.newArrayList();
		for (HouseWorkerOrderLinkEntity link : list) {
			this.workerOrderList.add(new OrderHouseWorkerLinkVO(link));
		}
	}

	public void copyFinanceInfo(OrderFinanceInfoEntity financeInfo) {
		// No null check, so passing null clears financeInfo.
		this.financeInfo = financeInfo;
	}

	public void copyOrderCommentLog(OrderCommentLogEntity log) {
		// commentLog, createUserView and dispatchUserView each keep their current value when their
		// copy method is given null.
		if (log == null) return;
		this.commentLog = new OrderCommentLogVO(log);
	}

	public void copyCreateUserInfo(OrgUserEntity user) {
		if (user == null) return;
		this.createUserView = new OrgUserVO(user);
	}

	public void copyDispatchUser(OrgUserEntity user) {
		if (user == null) return;
		this.dispatchUserView = new OrgUserVO(user);
	}

	public void copyOrgUerInfo(OrgUserEntity user) {
		// Stores whatever UserUtils.genUserVO returns, without checking user for null here.
		this.orgUserVO = UserUtils.genUserVO(user);
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public Integer getIsBookSure() {
		return isBookSure;
	}

	public void setIsBookSure(Integer isBookSure) {
		this.isBookSure = isBookSure;
	}

	public Long getBookSureTime() {
		return bookSureTime;
	}

	public void setBookSureTime(Long bookSureTime) {
		this.bookSureTime = bookSureTime;
	}

	public Integer getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(Integer orderCount) {
		this.orderCount = orderCount;
	}

	/**
	 * workerOrderList, financeInfo, commentLog, createUserView, dispatchUserView and orgUserVO
	 * have getters but no setters; they change only through the copy methods.
	 */
	public List<OrderHouseWorkerLinkVO> getWorkerOrderList() {
		return workerOrderList;
	}

	public OrderFinanceInfoEntity getFinanceInfo() {
		return financeInfo;
	}

	public OrderCommentLogVO getCommentLog() {
		return commentLog;
	}

	public OrgUserVO getCreateUserView() {
		return createUserView;
	}

	public OrgUserVO getDispatchUserView() {
		return dispatchUserView;
	}

	public OrgUserVO getSalaceUserView() {
		return salaceUserView;
	}

	public void setSalaceUserView(OrgUserVO salaceUserView) {
		this.salaceUserView = salaceUserView;
	}

	public OrgUserVO getOrgUserVO() {
		return orgUserVO;
	}

	public ContractInfoVO getContractInfoVO() {
		return contractInfoVO;
	}

	public void setContractInfoVO(ContractInfoVO contractInfoVO) {
		this.contractInfoVO = contractInfoVO;
	}

	public OrgPdServiceVO getOrgPdServiceVO() {
		return orgPdServiceVO;
	}

	public void setOrgPdServiceVO(OrgPdServiceVO orgPdServiceVO) {
		this.orgPdServiceVO = orgPdServiceVO;
	}

	public OrgUser4TelVO getOrgUser4TelVO() {
		return orgUser4TelVO;
	}

	public void setOrgUser4TelVO(OrgUser4TelVO orgUser4TelVO) {
		this.orgUser4TelVO = orgUser4TelVO;
	}

	public UserAddressVO getUserAddressVO() {
		return userAddressVO;
	}

	public void setUserAddressVO(UserAddressVO userAddressVO) {
		this.userAddressVO = userAddressVO;
	}
}

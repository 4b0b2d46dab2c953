package com.obbedex.housekeeping.webbase.module.user.wealth.coupon.logic;

import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.CouponCodeLinkEntity;
import com.obbedex.housekeeping.basicservice.module.wealth.coupon.entity.OrgCouponEntity;
import com.obbedex.housekeeping.webbase.common.mybatis.IEntityLogic;
import com.obbedex.housekeeping.webbase.module.user.wealth.coupon.mapper.ICouponCodeLinkMapper;

import java.util.List;

/**
 * 
 * 优惠券数据接口操作
 * 
 * 
 */
public interface IOrgCouponDBLogic extends IEntityLogic<OrgCouponEntity> {

	/**
	 * 根据优惠券名称获取
	 * 
	 * @return
	 */
	public OrgCouponEntity getByName(Long orgId, Integer orgType, String name);

	/**
	 * Gives direct access to the code link mapper for operations these methods do not cover.
	 */
	public ICouponCodeLinkMapper getCouponCodeDao();

	/**
	 * 随机从优惠券数据库中获取一个可用的优惠券
	 * 
	 * @param orgId
	 * @param orgType
	 * @param couponId
	 * @return
	 */
	public CouponCodeLinkEntity randomCode(Long orgId, Integer orgType, Long couponId);

	/**
	 * 为某条优惠券添加编码
	 * 
	 * @param couponId
	 * @param code
	 * @return
	 */
	public CouponCodeLinkEntity addCouponCode(Long couponId, String code);

	/**
	 * 获取某条优惠券的所有编码
	 * 
	 * @param couponId
	 * @return
	 */
	public List<CouponCodeLinkEntity> getCouponCode(Long couponId);

	/**
	 * 生成某个优惠的随机优惠码。并存入数据库
	 * 
	 * @param couponId
	 */
	public void genCouponCodes(Long couponId);

	/**
	 * 删除某个优惠券的所有编码
	 * 
	 * @param couponId
	 */
	public long delCouponCodeByCoupon(Long couponId);

	/**
	 * 从库中删除某条优惠券的某个编码
	 * 
	 * @param couponId
	 * @param code
	 * @return
	 */
	public boolean delCouponCode(Long couponId, String code);
}
